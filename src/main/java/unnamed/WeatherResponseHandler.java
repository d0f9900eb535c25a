/*
 * Parses the weather for one city, stamps it with the current time and with the city's codes and
 * name, and saves it. It then requests the icon through IconResponseHandler. A parse result with
 * no description stops the chain without an error.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class WeatherResponseHandler extends AbstractHttpHandler {

    private WeatherInfo         city  = null;
    private RefreshWeatherTask  owner = null;

    WeatherResponseHandler(RefreshWeatherTask owner, WeatherInfo city){
        super();
        this.owner = owner;
        this.city = city;
    }

    @Override
    protected final void handleResponse(){

        if(owner.checkResponse(this)){
            return;
        }

        if (responseBody == null || responseBody.length <= 0){
            Log.e("RefreshWeatherTask", "Server return empty data");
            owner.setError(-6, 
                    owner.appContext.getString(R.string.error_server_return_illform) + " empty");
            return;
        }

        WeatherInfo wi = WeatherInfo.parseWeather(owner.appContext, responseBody);
        if (wi == null || wi.description == null || wi.description.length() <= 0){
            return;
        }

        wi.timestamp = System.currentTimeMillis();
        // city is the WeatherInfo passed in by loadWeather, so the saved record keeps the city it
        // was requested for.
        wi.cityCode = city.cityCode;
        wi.mobeeCityCode = city.mobeeCityCode;
        wi.cityName = city.cityName;

        WeatherInfo.saveWeather(owner.appContext.getContentResolver(), wi);

        // The stored icon is removed only when both icon URLs are known, the old one is non-empty,
        // and the two differ.
        if (wi.iconUrl != null && city.iconUrl != null && !wi.iconUrl.equals(city.iconUrl) && 
                city.iconUrl.length() > 0){
            WeatherInfo.deleteCurrentIcon(owner.appContext);
        }

        String url = wi.iconUrl;
        if (url == null || url.length() <= 0){
            Log.e("RefreshWeatherTask", "Invalid iconurl: " + url);
            return;
        }

        AbstractHttpHandler handler = new IconResponseHandler(owner);
        owner.client.sendRequest("GET", url, null, null, handler, null);
    }
}
