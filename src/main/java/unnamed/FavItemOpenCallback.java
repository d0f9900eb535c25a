/*
 * Opens a chosen entry's url in the web view activity, passing along the url, the title with HTML
 * markup reduced to plain text, and a do_transcode flag set to true.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.welrerio.panguso.view.MyPanguFavActivity;
import com.welrerio.panguso.view.common.WebviewActivity;

public final class FavItemOpenCallback extends FavItemListener {
	private MyPanguFavActivity activity;

	public FavItemOpenCallback(MyPanguFavActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemChosen(FavoriteItem item) {
		// A null entry or a null or empty url is ignored, so no activity is started.
		if (item != null && item.url != null && item.url.length() > 0) {
			Context context = activity;
			Intent intent = new Intent();
			intent.setClass(context,
					WebviewActivity.class);
			intent.putExtra("url", item.url);
			intent.putExtra("title", "" + Html.fromHtml(item.title));
			intent.putExtra("do_transcode", true);
			context.startActivity(intent);
		}
	}
}
