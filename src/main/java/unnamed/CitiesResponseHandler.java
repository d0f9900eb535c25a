/*
 * Handles the city list reply that WeatherHandler.refresh requests. On a non-empty 200 reply it
 * parses the cities, records the time, and makes sure a stored city exists. It then asks the same
 * WeatherHandler for weather and dynamic info.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

final class CitiesResponseHandler extends FetchCallback {
	private WeatherHandler handler;
	
	CitiesResponseHandler(WeatherHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public final void onResult(int httpCode, String url, String contentType, byte[] data, Object tag) {
		Log.d("WeatherHandler", "request cities return. http: " + httpCode + ", data:" + data);
		if (200 == httpCode && data != null && data.length > 0) {
			// parse returned data
			ArrayList<CityInfo> cities = CityInfo.parseCities(data);
			if (cities != null && cities.size() > 0) {
				WeatherInfo city = null;
				// The time is recorded only after a non-empty parse, so a failed or empty reply
				// saves nothing and starts no weather load.
				CityInfo.saveCitiesTimestamp(this.handler.context.getContentResolver(), System.currentTimeMillis());
				city = WeatherInfo.loadWeather(this.handler.context.getContentResolver());
				// With no stored city code, the first city in the list becomes the default. Its
				// timestamp of 0 means refresh will always find it older than an hour and fetch
				// again.
				if (city == null || city.cityCode == null || city.cityCode.length() <= 0) {
					CityInfo sc = cities.get(0);
					city = new WeatherInfo();
					city.cityCode = sc.city;
					city.mobeeCityCode = sc.mobeeCode;
					city.cityName = sc.name;
					city.timestamp = 0;
					Log.d("WeatherHandler", "info.city: " + city.cityCode);
					WeatherInfo.saveWeather(this.handler.context.getContentResolver(), city);
				}
				handler.loadWeather(city);
				handler.loadDynamicInfo(city);
			}
		}
	}
}
