/*
 * Handles the favourites share button. It gathers the checked items from the activity's favorites
 * list and rejects zero or several of them with an info dialog that uses the history screen's
 * strings. For a single item it hands the title and link to ErrorMessages.showShare with the
 * activity's request queue.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguFavActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Share button of the favourites screen. It shares exactly one checked favourite, as its
 * plain-text title followed by its link.
 */
public final class FavShareClickListener implements View.OnClickListener {
	public FavShareClickListener(MyPanguFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.d("MyPanguFavActivity", "m_onClickShare");
		if ((this.activity.favorites != null) && (this.activity.favorites.size() > 0)) {
			Context context = this.activity;
			ArrayList checked = new ArrayList(10);
			Iterator iterator = this.activity.favorites.iterator();
			while (iterator.hasNext()) {
				FavoriteItem item = (FavoriteItem) iterator.next();
				if (item.enabled) {
					checked.add(item);
				}
			}
			if (checked.size() <= 0) {
				DialogUtils.showInfoDlg(context, context.getString(R.string.mypangu_history_no_select_share_item), null);
			} else if (checked.size() > 1) {
				DialogUtils.showInfoDlg(context, context.getString(R.string.mypangu_history_multiple_select_share_item), null);
			} else {
				FavoriteItem item = (FavoriteItem) checked.get(0);
				String url = item.url;
				if (!url.toLowerCase().startsWith("http")) {
					url = "http://" + url;
				}
				// Html.fromHtml strips markup from the title, so "<b>News</b>" is shared as
				// "News", then a space, then the url.
				ErrorMessages.showShare(context, this.activity.getRequestQueue(), Html.fromHtml(item.title) + " " + url, false);
			}
		}
	}

	final MyPanguFavActivity activity;
}
