/*
 * Refreshes the weather for the stored city through a chain of requests. With no stored city, it
 * either uses the first locally loaded city or fetches the city list through
 * CityListResponseHandler. loadWeather() then requests the weather through WeatherResponseHandler,
 * which in turn requests the icon. Each handler works inside the same task and reports through its
 * error fields, and a handler that fails returns before starting the next request.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public final class RefreshWeatherTask extends AbstractTask {

    public RefreshWeatherTask(Context ctx, TaskFinishCallback callback){
        super(ctx, callback);
    }

    /**
     * @see unnamed.AbstractTask#work()
     */
    @Override
    public final void work() {

        WeatherInfo info = WeatherInfo.loadWeather(appContext.getContentResolver());

        if (info == null || info.mobeeCityCode == null || info.mobeeCityCode.length() <= 0){
            ArrayList cities = CityInfo.loadCities(appContext);
            if (cities == null || cities.size() <= 0){
                Log.d("RefreshWeatherTask", "load cities");
                AppConfig cfg = AppConfig.getInstance(appContext);
                String url = cfg.getServiceEntry("weather_cities", 
                        "/panguso/client/getcityinfolist.action");

                AbstractHttpHandler handler = new CityListResponseHandler(this);
                client.sendRequest("GET", url, null, null, handler, null);
            }
            else{
                // The first local city becomes the default and is saved with timestamp 0 before
                // its weather is requested.
                CityInfo city = (CityInfo)cities.get(0);
                info = new WeatherInfo();
                info.cityCode = city.city;
                info.mobeeCityCode = city.mobeeCode;
                info.cityName = city.name;
                info.timestamp = 0;
                WeatherInfo.saveWeather(appContext.getContentResolver(), info);
                loadWeather(info);
            }
        }
        else{

            loadWeather(info);
        }
    }

    /**
     * 加载天气
     * @param city
     */
    final void loadWeather(WeatherInfo city){

        // An invalid city is only logged and not passed to setError, so the task ends with no
        // error.
        if (city == null || city.mobeeCityCode == null || city.mobeeCityCode.length() <= 0){
            Log.e("RefreshWeatherTask", "Invalid city: " + (city == null ? null : city.mobeeCityCode));
            return;
        }

        AppConfig cfg = AppConfig.getInstance(appContext);
        String url = cfg.getServiceEntry("mobee_weatherinfo", "http://www.weather-service.example/mservices/weather/weather.action");
        url = StringUtil.setUrlParam(url, "citycode", city.mobeeCityCode);

        AbstractHttpHandler handler = new WeatherResponseHandler(this, city);
        client.sendRequest("GET", url, null, null, handler, null);
    }
}
