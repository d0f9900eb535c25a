/*
 * Handles the result of a clear-history request. It first marks the history screen as having no
 * request in flight and hides the progress indicator. A failure message is shown in an info
 * dialog; on success the activity's openGprs() is called.
 */
package unnamed;

final class ClearCallback extends HistoryCallback {
	ClearCallback(ClearConfirmListener paramClearConfirmListener) {
		this.owner = paramClearConfirmListener;
	}

	@Override
	public final void onResult(boolean success, String message, Object data) {
		this.owner.owner.activity.requestId = -1;
		this.owner.owner.activity.showProgress(false, -1);
		if (!success) {
			DialogUtils.showInfoDlg(this.owner.context, message, null);
			return;
		} else {
			this.owner.owner.activity.openGprs();
		}
	}
	
	private ClearConfirmListener owner;
}
