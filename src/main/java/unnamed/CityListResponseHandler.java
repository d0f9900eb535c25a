/*
 * Handles the city list response for RefreshWeatherTask. It parses the cities and records the
 * fetch time. When no city is stored yet, it saves the first listed city as the current one with
 * timestamp 0, then asks the owner to load that city's weather. An empty body is error -6, while a
 * body that yields no cities ends the chain with no error set.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.welrerio.panguso.R;

import java.util.ArrayList;

final class CityListResponseHandler extends AbstractHttpHandler {

    private RefreshWeatherTask owner = null;

    CityListResponseHandler(RefreshWeatherTask owner){
        super();
        this.owner = owner;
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

        ArrayList cities = CityInfo.parseCities(responseBody);
        if (cities == null || cities.size() <= 0){
            return;
        }

        Context context = owner.appContext;
        byte[] data = responseBody;

        CityInfo.saveCitiesTimestamp(owner.appContext.getContentResolver(), System.currentTimeMillis());

        WeatherInfo info = WeatherInfo.loadWeather(owner.appContext.getContentResolver());

        // A city already stored wins over the list; the list's first entry is only a default.
        if (info == null || info.cityCode == null || info.cityCode.length() <= 0){
            CityInfo city = (CityInfo)cities.get(0);
            info = new WeatherInfo();
            info.cityCode = city.city;
            info.mobeeCityCode = city.mobeeCode;
            info.cityName = city.name;
            info.timestamp = 0;
            Log.d("RefreshWeatherTask", "info.city: " + info.cityCode);
            WeatherInfo.saveWeather(owner.appContext.getContentResolver(), info);
        }

        owner.loadWeather(info);
    }
}
