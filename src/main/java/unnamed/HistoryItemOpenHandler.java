/*
 * Opens a selected history entry in WebviewActivity. It passes the entry's URL, its title with
 * HTML markup rendered to plain text, and a do_transcode flag set to true. Items with a null or
 * empty URL are ignored.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.welrerio.panguso.view.MyPanguHistoryActivity;
import com.welrerio.panguso.view.common.WebviewActivity;

public final class HistoryItemOpenHandler extends ItemSelectionListener {
	public HistoryItemOpenHandler(MyPanguHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemSelected(PanguHistoryItem item) {
		if ((item != null) && (item.url != null) && (item.url.length() > 0)) {
			Context context = this.activity;
			Intent intent = new Intent();
			intent.setClass(context, WebviewActivity.class);
			intent.putExtra("url", item.url);
			// Prefixing "" turns the Spanned returned by Html.fromHtml into a String extra.
			intent.putExtra("title", "" + Html.fromHtml(item.title));
			intent.putExtra("do_transcode", true);
			context.startActivity(intent);
		}
	}
	
	private MyPanguHistoryActivity activity;
}
