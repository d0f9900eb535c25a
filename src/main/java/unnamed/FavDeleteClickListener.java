/*
 * Handles the favourites delete button. It scans the activity's shared favorites list for checked
 * items and collects their ids. With none checked it opens an info dialog; otherwise it opens a
 * confirm dialog whose confirm listener is built from this listener, the context and those ids.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguFavActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Delete button of the favourites screen. It collects the ids of the checked favourites and asks
 * for confirmation before FavAddClickListener sends the delete request.
 */
public final class FavDeleteClickListener implements View.OnClickListener {
	public FavDeleteClickListener(MyPanguFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.d("MyPanguFavActivity", "m_onClickDelete");
		// A null or empty list ends the click silently, without any dialog.
		if ((this.activity.favorites != null) && (this.activity.favorites.size() > 0)) {
			Context context = this.activity;
			// The ids keep the order of the favorites list, and an id that appears twice is added
			// twice.
			ArrayList ids = new ArrayList(10);
			Iterator iterator = this.activity.favorites.iterator();
			while (iterator.hasNext()) {
				FavoriteItem item = (FavoriteItem) iterator.next();
				if (item.enabled) {
					ids.add(item.id);
				}
			}
			if (ids.size() <= 0) {
				DialogUtils.showInfoDlg(context, context.getString(R.string.mypangu_fav_no_select_delete_item), null);
			} else {
				DialogUtils.showConfirmDlg(context, context.getString(R.string.mypangu_fav_delete_item_confirm),
						new FavAddClickListener(this, context, ids), null);
			}
		}
	}

	final MyPanguFavActivity activity;
}
