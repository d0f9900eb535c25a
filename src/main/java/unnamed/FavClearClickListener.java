/*
 * Clear-all button of the favorites activity. With a non-empty favorites list it asks for
 * confirmation and passes the accepted case to FavClearConfirmListener; otherwise it toasts that
 * there are no favorites.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguFavActivity;

public final class FavClearClickListener implements View.OnClickListener {
	
	public FavClearClickListener(MyPanguFavActivity activity) {
		this.activity = activity;
	}

	@Override public final void onClick(final View v) {
		Log.d("MyPanguFavActivity", "m_onClickClear");
		// A null favorites list is treated the same as an empty one.
		if ( activity.favorites != null && activity.favorites.size() > 0) {
			DialogUtils.showConfirmDlg(
					activity, null, activity.getString(R.string.mypangu_fav_clear_confirm),
					new FavClearConfirmListener( this, activity ) , null);
		} else {
			MessageToast.show(activity.context, activity.context.getString(R.string.mypangu_fav_null)).show();
		}
	}
	
	final MyPanguFavActivity activity;
}
