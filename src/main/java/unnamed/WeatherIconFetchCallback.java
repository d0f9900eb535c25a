/*
 * Second step of the weather load. WeatherFetchCallback creates it with the same WeatherHandler,
 * whose context and listener it uses.
 */
package unnamed;

import android.util.Log;

/**
 * Stores the downloaded bytes as the current icon, then notifies the listener. Failed or empty
 * replies are ignored.
 */
final class WeatherIconFetchCallback extends FetchCallback {
	private WeatherHandler handler;
	
	WeatherIconFetchCallback(WeatherHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public final void onResult(int httpCode, String url, String contentType, byte[] data, Object tag) {
		Log.d("WeatherHandler", "request icon return. http: " + httpCode + ", data:" + data);
		if (200 == httpCode && data != null && data.length > 0) {
			// The icon is stored before onIconLoaded fires, so the listener can read the new icon
			// from storage.
			WeatherInfo.saveCurrentIcon(handler.context, data);
			if (handler.listener != null) {
				handler.listener.onIconLoaded();
			}
		}
	}
}
