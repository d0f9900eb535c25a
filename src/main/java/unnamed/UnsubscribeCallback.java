/*
 * Handles the server's reply to an unsubscribe request for one category. It hides the progress
 * indicator and parses the status from the body. A status of "0" unchecks the row's background,
 * marks the category unsubscribed and shows a success toast. Any other outcome shows an error
 * toast.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewSubjectHome;

public final class UnsubscribeCallback extends FetchCallback {
	private MainContentViewSubjectHome homeView;
	private View itemView;
	private HomeContent category;
	
	public UnsubscribeCallback(MainContentViewSubjectHome home, View view, HomeContent content) {
		this.homeView = home;
		this.itemView = view;
		this.category = content;
	}

	@Override
	public final void onResult(int httpCode, String url, String bodyString, byte[] bodyBinary,
			Object customData) {
		Log.d("MainContentViewSubjectHome", "request new home category return. http: " + httpCode
				+ ", data:" + bodyBinary);
		homeView.showProgress(false, -1);

		boolean ok = false;
		String errMsg = "";

		if (200 == httpCode && bodyBinary != null && bodyBinary.length > 0) {
			StatusInfo status = StatusInfo.parseStatus(bodyBinary);

			// When the status can't be parsed or is empty, ok stays false and errMsg keeps its
			// initial empty value, which the toast at the end then shows.
			if (status != null && status.status != null && status.status.length() > 0) {
				if ("0".equals(status.status)) {
					ok = true;
					itemView.setBackgroundResource(R.drawable.list_item_checkoff);
					// Updating the model keeps it consistent with the unchecked background when
					// the row is redrawn.
					category.subscribed = "0";

					MessageToast.show(homeView.activity,
							homeView.activity.getString(R.string.sub_del_success)).show();

				} else {
					// A non-zero status gives a failure message built from the server's code and
					// message.
					errMsg = ErrorMessages.formatErrMsg(homeView.activity,
							R.string.sub_del_fail, status.status, status.msg);
				}
			}

		} else {
			// A non-200 code or an empty body is reported as a network failure.
			errMsg = ErrorMessages.formatErrMsg(homeView.activity,
					R.string.error_network_failed, null, null);
		}

		if (!ok) {
			MessageToast.show(homeView.activity, errMsg).show();
		}
	}
}
