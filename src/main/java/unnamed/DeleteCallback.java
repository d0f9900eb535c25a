/*
 * Handles the result of a delete-history request. It clears the screen's request id and progress,
 * shows the failure message in a dialog, or on success calls the activity's openGprs().
 */
package unnamed;

final class DeleteCallback extends HistoryCallback {
	DeleteCallback(DeleteConfirmListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onResult(boolean success, String message, Object data) {
		this.owner.owner.activity.requestId = -1;
		this.owner.owner.activity.showProgress(false, -1);
		if (!success) {
			DialogUtils.showInfoDlg(this.owner.context, message, null);
		} else {
			this.owner.owner.activity.openGprs();
		}
	}
	
	private DeleteConfirmListener owner;
}
