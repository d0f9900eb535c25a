/*
 * Checks the reply to the market-info upload. When the server status is "0", it records in the
 * pangu_stat preferences that the info was posted.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class SendMarketInfoCallback extends AbstractHttpHandler {
	private SendMarketInfoTask task;
	SendMarketInfoCallback(SendMarketInfoTask task) {
		this.task = task;
	}
	
	@Override
	protected final void handleResponse() {
		if (task.checkResponse(this)) {
			return;
		} else if (responseBody == null || responseBody.length <= 0) {
			Log.e("SendMarketInfoToServerTask", "Server return empty data");
			task.setError(-6, task.appContext.getString(R.string.error_server_return_illform) + " empty");
		} else {
			StatusInfo status = StatusInfo.parseStatus(responseBody);
			// A missing or non-zero status is only logged. Unlike an empty body it sets no task
			// error, and the posted flag stays unset.
			if (status == null || status.status == null || !"0".equals(status.status)) {
				Log.e("SendMarketInfoToServerTask", "Failed to post market info to server. info:" + status);
			} else {
				Log.d("SendMarketInfoToServerTask", "Post market info success");
				PanguPrefs.putPrefString(task.appContext.getContentResolver(), 
						"pangu_stat", "posted_market_info_to_server", "1");
			}
		}
	}
}
