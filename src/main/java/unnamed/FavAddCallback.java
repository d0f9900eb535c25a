/*
 * Receives the outcome of the delete started by FavAddClickListener and clears requestId. On
 * failure it hides the progress and toasts errMsg; on success it sets loading and calls openGprs.
 */
package unnamed;

final class FavAddCallback extends ResultCallback {

	private FavAddClickListener owner;
	
	FavAddCallback(FavAddClickListener owner) {
		this.owner = owner;
	}
	
	@Override public final void onResult(boolean ok, String errMsg, Object data) {
		owner.owner.activity.requestId = -1;
		if ( !ok ) {
			owner.owner.activity.showProgress(false, -1);
			MessageToast.show(owner.context, errMsg).show();
		} else {
			owner.owner.activity.loading = true;
			owner.owner.activity.openGprs();
		}
	}
}
