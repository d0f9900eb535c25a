/*
 * Only an HTTP 200 with a non-empty body is parsed. Any other code, a null parse result or an
 * empty calendar ends the call without saving or reporting.
 */
package unnamed;

import android.util.Log;

/**
 * Saves and reports dynamic info only when the parsed calendar is non-empty. Otherwise the
 * listener is not called.
 */
final class DynamicInfoFetchCallback extends FetchCallback {
	private WeatherHandler handler;

	DynamicInfoFetchCallback(WeatherHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public final void onResult(int httpCode, String url, String contentType, byte[] data, Object tag) {
		Log.d("WeatherHandler", "request dynamic return. http: " + httpCode + ", data:" + data);
		if (200 == httpCode && data != null && data.length > 0) {
			DynamicInfo info = DynamicInfo.parse(data);
			if (info != null && info.calendar != null && info.calendar.length() > 0) {
				// The save call comes before the listener call, using the handler's context to get
				// the content resolver.
				DynamicInfo.save(handler.context.getContentResolver(), info);

				// The listener may be null. In that case the info is saved but nobody is told.
				if (handler.listener != null) {
					handler.listener.onDynamicInfoLoaded(info);
				}
			}
		}
	}
}
