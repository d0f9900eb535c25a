/*
 * Loads weather for the stored city and goes to the network only when the cached data is missing
 * or old. refresh chooses between reporting cached results, fetching the city list, or fetching
 * weather and dynamic info directly. The callbacks it creates read context and requester from this
 * object's package-private fields, and they call back into loadWeather and loadDynamicInfo.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public final class WeatherHandler {
	Context context = null;
	DataFetcher requester = null;
	WeatherListener listener = null;
	
	// listener can be null
	public WeatherHandler(Context context, DataFetcher requester, WeatherListener listener) {
		this.context = context;
		this.requester = requester;
		this.listener = listener;
	}

	/**
	 * force skips the cache check; even a cache hit still requests fresh dynamic info for the
	 * stored city.
	 */
	public final void refresh(boolean force) {
		final long now = System.currentTimeMillis();

		Log.e("WeatherHandler", "------refresh");
		
		WeatherInfo info = WeatherInfo.loadWeather(context.getContentResolver());
		// A cache hit needs a city code, a description and an age under 3600000 ms (one hour). For
		// example, weather saved 59 minutes ago is reused, while weather saved 61 minutes ago is
		// fetched again.
		if (!force
			&& info.cityCode != null 
			&& info.cityCode.length() > 0
			&& info.description != null 
			&& info.description.length() > 0
			&& now - info.timestamp < 3600000L) {
			Log.d("WeatherHandler", "no need to refresh weather");
			if (null != listener) {
				listener.onWeatherLoaded(info);
			}

			DynamicInfo dynamicInfo = DynamicInfo.load(context.getContentResolver());
			if (null != listener && dynamicInfo.calendar != null && dynamicInfo.calendar.length() > 0) {
				listener.onDynamicInfoLoaded(dynamicInfo);
			}
			loadDynamicInfo(info);
			return;
		}

		ArrayList<CityInfo> cities = CityInfo.loadCities(context); 
		context.getContentResolver();
		// A missing or unparsable stamp becomes 0, so the list counts as older than 86400000 ms
		// (one day) and is fetched.
		long citiesTimestamp = StringUtil.parseLongOr(PanguPrefs.getPrefString(context.getContentResolver(), "pangu_weather", "cities_ts", ""), 0L);
		if (cities == null || cities.size() <= 0 || now - citiesTimestamp > 86400000L) {
			String url = AppConfig.getInstance(context).getServiceEntry("weather_cities", "/portal/client/getcityinfolist.action");
			url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(context).serviceHost);
	        requester.fetch(url, new CitiesResponseHandler(this), null, null, true);
		} else {
			CityInfo sc;
			// When no mobee city code is stored, the first cached city becomes the default, and
			// the stored dynamic info is reset to a new empty object.
			if (info.mobeeCityCode == null || info.mobeeCityCode.length() <= 0) {
				sc = cities.get(0);
				info = new WeatherInfo();
				info.cityCode = sc.city;
				info.mobeeCityCode = sc.mobeeCode;
				info.cityName = sc.name;
				info.timestamp = 0;
				WeatherInfo.saveWeather(context.getContentResolver(), info);
				DynamicInfo di = new DynamicInfo();
				DynamicInfo.save(context.getContentResolver(), di);
			}
			loadWeather(info);
			loadDynamicInfo(info);
		}
	}
	
	final void loadWeather(WeatherInfo city) {
		// A non-empty mobeeCityCode is required. Anything else is logged and no request is made.
		if (city == null || city.mobeeCityCode == null || city.mobeeCityCode.length() <= 0) {
			Log.e("WeatherHandler", "Invalid city: " + (city == null ? null : city.mobeeCityCode));
			return;
		}

		// The weather URL gets citycode added and, unlike loadDynamicInfo, is not joined with
		// serviceHost, so the config entry is used as given.
		String url = AppConfig.getInstance(context).getServiceEntry("mobee_weatherinfo", "http://weather.example/mservices/weather/weather.action");
		url = StringUtil.setUrlParam(url, "citycode", city.mobeeCityCode);
        requester.fetch(url, new WeatherFetchCallback(this, city), null, null, true);
	}

	final void loadDynamicInfo(WeatherInfo city) {
		if (city == null || city.cityCode == null || city.cityCode.length() <= 0) {
			Log.e("WeatherHandler", "Invalid city: " + (city == null ? null : city.cityCode));
			return;
		}

		String url = AppConfig.getInstance(context).getServiceEntry("dynamic_info", "/portal/client/DynamicInfo.action");
		url = StringUtil.setUrlParam(url, "city", city.cityCode);
		url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(context).serviceHost);
        requester.fetch(url, new DynamicInfoFetchCallback(this), null, null, true);
	}
}
