/*
 * Result callback that, whatever the result, clears the FavoriteHandler's current request id,
 * hides its progress and toasts the error message.
 */
package unnamed;

final class FavErrorCallback extends ResultCallback {
	
	FavErrorCallback(FavoriteHandler owner) {
		this.owner = owner;
	}
	
	@Override public final void onResult(boolean ok, String errMsg, Object data) {
		owner.currentRequestId = -1;
		owner.showProgress(false, -1);
		MessageToast.show(owner.context, errMsg).show();
	}

	private FavoriteHandler owner;
}
