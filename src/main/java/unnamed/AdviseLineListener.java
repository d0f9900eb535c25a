/*
 * Builds share text for an advertisement row when its option line is tapped, and hands it to the
 * adapter's listener together with the option view and the AdItem. The title and description are
 * read from their views at click time, so the text matches what the row shows at that moment.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.welrerio.panguso.R;

final class AdviseLineListener implements View.OnClickListener {
	private AdviseListAdapter adapter;
	private TextView titleView;
	private TextView descView;
	private AdItem advise;
	private TextView optionView;

	AdviseLineListener(AdviseListAdapter adapter, TextView titleView, TextView descView, AdItem contentAdvise, TextView optionView) {
		this.adapter = adapter;
		this.titleView = titleView;
		this.descView = descView;
		this.advise = contentAdvise;
		this.optionView = optionView;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.listener != null) {
			SearchResultListener localSearchResultListener = adapter.listener;
			TextView optionView2 = this.optionView;
			AdItem contentAdvise2 = this.advise;
			// For title "Foo", description "Bar" and destUrl u, the result is the left bracket
			// string, then Foo, then the right bracket string, then " Bar... u".
			String shareText = adapter.context.getString(R.string.book_share_website_left_bracket) + AppUtils.getViewText(this.titleView) + adapter.context.getString(R.string.book_share_website_right_bracket);
			String content = AppUtils.getViewText(this.descView);
			String shareUrl = advise.destUrl;
			shareText += " " + content + "...";
			shareText += " " + shareUrl;
			localSearchResultListener.onItemViewAction(optionView2, contentAdvise2, shareText);
		}

	}
}
