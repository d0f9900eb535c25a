/*
 * Handles the reply to a profile update. It clears the activity's pending request id and progress,
 * then shows the server message. The attached SaveResultDialogListener closes the screen after the
 * dialog only when the update succeeded.
 */
package unnamed;

final class SaveProfileCallback extends UserInfoCallback {
	SaveProfileCallback(SaveProfileClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(boolean success, String message) {
		this.owner.activity.pendingRequestId = -1;
		this.owner.activity.showProgress(false, -1);
		DialogUtils.showInfoDlg(this.owner.activity, message, new SaveResultDialogListener(this, success));
	}
	
	final SaveProfileClickListener owner;
}
