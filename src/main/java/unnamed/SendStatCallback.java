/*
 * Checks the reply to the statistics upload. When the server status is "0", it resets the stored
 * voice recognition count to "0" after that count has been sent.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class SendStatCallback extends AbstractHttpHandler {
	private SendStatTask task;
	SendStatCallback(SendStatTask task) {
		this.task = task;
	}
	
	@Override
	protected final void handleResponse() {
		if (task.checkResponse(this)) {
			return;
		} else if (responseBody == null || responseBody.length <= 0) {
			Log.e("SendStatToServerTask", "Server return empty data");
			task.setError(-6, task.appContext.getString(R.string.error_server_return_illform) + " empty");
		} else {
			StatusInfo status = StatusInfo.parseStatus(responseBody);
			// Any other status is only logged, and the local count is left unchanged.
			if (status == null || status.status == null || !"0".equals(status.status)) {
				Log.e("SendStatToServerTask", "Failed to post op stat info to server. info:" + status);
			} else {
				Log.d("SendStatToServerTask", "Post op stat info success, clear local");
				PanguPrefs.putPrefString(task.appContext.getContentResolver(), 
						"pangu_stat", "voice_recognized_cnt", "0");
			}
		}
	}
}
