/*
 * Handles the weather reply for one city. It parses the body with WeatherInfo, saves the result
 * through the handler's context and notifies the handler's listener. It then starts the icon
 * download, whose reply goes to WeatherIconFetchCallback. city supplies the codes and name to
 * store and the older icon URL to compare against.
 */
package unnamed;

import android.util.Log;

/**
 * Saves weather parsed for the requested city, then fetches its icon.
 */
final class WeatherFetchCallback extends FetchCallback {
	private WeatherHandler handler;
	private WeatherInfo city;
	
	WeatherFetchCallback(WeatherHandler handler, WeatherInfo city) {
		super();
		this.handler = handler;
		this.city = city;
	}

	@Override
	public final void onResult(int httpCode, String url, String contentType, byte[] data, Object tag) {
		Log.d("WeatherHandler", "request weather return. http: " + httpCode + ", data:" + data);
		// Non-200, null or empty replies are dropped, leaving only the log line above.
		if (200 == httpCode && data != null && data.length > 0) {
			WeatherInfo info = WeatherInfo.parseWeather(handler.context, data);
			// A parsed reply with no description counts as unusable, so nothing is saved,
			// announced or fetched.
			if (info != null && info.description != null && info.description.length() > 0) {
				// Stamping the current time lets refresh reuse this data for the next hour.
				info.timestamp = System.currentTimeMillis();
				// The city fields are overwritten with the requested city's values before saving.
				info.cityCode = city.cityCode;
				info.mobeeCityCode = city.mobeeCityCode;
				info.cityName = city.cityName;
				WeatherInfo.saveWeather(handler.context.getContentResolver(), info);

				if (handler.listener != null) {
					handler.listener.onWeatherLoaded(info);
				}
				// The old icon is deleted only when the previous icon URL was non-empty and
				// differs from the new one.
				if (info.iconUrl != null
					&& city.iconUrl != null 
					&& !info.iconUrl.equals(city.iconUrl) 
					&& city.iconUrl.length() > 0) {
					WeatherInfo.deleteCurrentIcon(handler.context);
				}
				String iconUrl = info.iconUrl;
				if (iconUrl != null && iconUrl.length() > 0) {
					handler.requester.fetchWithFlag(iconUrl, new WeatherIconFetchCallback(handler), null, null, true, false);
				} else {
					Log.e("WeatherHandler", "Invalid iconUrl: " + iconUrl);
				}
			}
		}
	}
	
}
