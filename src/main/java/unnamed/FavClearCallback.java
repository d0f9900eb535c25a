/*
 * Handles the result of a clear request. It resets the activity's requestId to -1 and hides
 * progress, then either toasts the error text or marks the activity initialized, calls openGprs
 * and toasts the success string.
 */
package unnamed;

import com.welrerio.panguso.R;

final class FavClearCallback extends ResultCallback {
	private FavClearConfirmListener parent;

	FavClearCallback(FavClearConfirmListener parent) {
		this.parent = parent;
	}
	
	@Override
	public final void onResult(boolean success, String text, Object extra) {
		parent.owner.activity.requestId = -1;
		parent.owner.activity.showProgress(false, -1);
		if (!success) {
			MessageToast.show(parent.context, text).show();
		} else {
			parent.owner.activity.initialized = true;
			parent.owner.activity.openGprs();
			MessageToast.show(parent.context, 
					parent.context.getString(
							R.string.clear_success)).show();
		}
	}
}
