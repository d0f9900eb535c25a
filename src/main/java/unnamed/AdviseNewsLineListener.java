/*
 * On a click, reads the title and description shown in the row and wraps the title in the
 * localized brackets. It then passes the built text, with the news item, to the adapter's
 * listener. Nothing happens when the adapter has no listener.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welrerio.panguso.R;

/**
 * Builds the same share text as AdviseLineListener for a news row. It ends with the result's link
 * instead of destUrl and is reported through onBlockViewAction.
 */
final class AdviseNewsLineListener implements View.OnClickListener {
	private AdviseListAdapter adapter;
	private TextView titleView;
	private TextView descView;
	private NewsSearchItem advise;
	private TextView optionView;

	AdviseNewsLineListener(AdviseListAdapter adapter, TextView titleView, TextView descView, NewsSearchItem contentAdvise, TextView optionView) {
		this.adapter = adapter;
		this.titleView = titleView;
		this.descView = descView;
		this.advise = contentAdvise;
		this.optionView = optionView;
	}

	@Override
	public final void onClick(View view) {
		Log.d("SearchResultWidthAdviseAdapter", "onClickOption");
		if (adapter.listener != null) {
			String itemText = adapter.context.getString(R.string.book_share_website_left_bracket) + AppUtils.getViewText(this.titleView) + adapter.context.getString(R.string.book_share_website_right_bracket);
			String content = AppUtils.getViewText(this.descView);
			String shareUrl = advise.link;
			// Example: title T, description D and link L give <left>T<right> D... L, where the
			// brackets come from the string resources.
			itemText += " " + content + "...";
			itemText += " " + shareUrl;
			adapter.listener.onBlockViewAction(optionView, advise, itemText);
		}

	}
}
