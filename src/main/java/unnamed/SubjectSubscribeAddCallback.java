/*
 * Handles the reply to a subject subscribe request made from the subject home view. The
 * constructor captures the row view and the HomeContent being subscribed, so the reply updates
 * exactly that row and model. inApp only chooses between two success texts. Every path ends with
 * one toast built from the view's activity.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewSubjectHome;

/**
 * Subscribe reply: server status "0" marks the row checked, sets subscribed to "1" and toasts
 * success; anything else toasts an error.
 */
public final class SubjectSubscribeAddCallback extends FetchCallback {
	private MainContentViewSubjectHome homeView;
	private HomeContent category;
	private View itemView;
	private boolean inApp;
	
	public SubjectSubscribeAddCallback(MainContentViewSubjectHome homeView, View itemView, HomeContent category, boolean inApp) {
		this.homeView = homeView;
		this.itemView = itemView;
		this.category = category;
		this.inApp = inApp;
	}

	@Override
	public final void onResult(int httpCode, String url, String bodyString, byte[] bodyBinary,
			Object customData) {
		Log.d("MainContentViewSubjectHome", "request new home category return. http: " + httpCode
				+ ", data:" + bodyBinary);
		// Progress is hidden on every outcome, before the reply is inspected.
		homeView.showProgress(false, -1);

		boolean ok = false;
		String errMsg = "";

		// A non-200 code, a null body and an empty body are all treated as a network failure and
		// get the network error text with no status.
		if (200 == httpCode && bodyBinary != null && bodyBinary.length > 0) {
			StatusInfo status = StatusInfo.parseStatus(bodyBinary);

			// With a 200 but no status text, errMsg stays empty and the toast below shows empty
			// text.
			if (status != null && status.status != null && status.status.length() > 0) {
				// The status is compared as a string. For example, "0" succeeds, while "1" or any
				// other value goes to sub_add_fail with the server's status and msg.
				if ("0".equals(status.status)) {
					ok = true;
					// Both the visible row and the model's subscribed field change, so the two
					// agree after success.
					itemView.setBackgroundResource(R.drawable.list_item_checkon);
					category.subscribed = "1";

					// inApp picks which of the two success strings is shown.
					if (inApp) {
						MessageToast.show(homeView.activity,
								homeView.activity.getString(R.string.sub_add_success)).show();

					} else {
						MessageToast.show(homeView.activity,
								homeView.activity.getString(R.string.sub_add_success_mail)).show();
					}

				} else {
					errMsg = ErrorMessages.formatErrMsg(homeView.activity,
							R.string.sub_add_fail, status.status, status.msg);
				}
			}

		} else {
			errMsg = ErrorMessages.formatErrMsg(homeView.activity,
					R.string.error_network_failed, null, null);
		}

		// Each reply produces exactly one toast: success above or this error.
		if (!ok) {
			MessageToast.show(homeView.activity, errMsg).show();
		}
	}
}
