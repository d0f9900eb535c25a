/*
 * Forwards a tap on an advertisement row's title line to the adapter's listener as onItemTagged.
 * It passes the title text read from the view at click time and the bound AdItem.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class AdviseTitleListener implements View.OnClickListener {
	private AdviseListAdapter adapter;
	private TextView titleView;
	private AdItem advise;

	AdviseTitleListener(AdviseListAdapter adapter, TextView titleView, AdItem contentAdvise) {
		this.adapter = adapter;
		this.titleView = titleView;
		this.advise = contentAdvise;
	}


	@Override
	public final void onClick(View view) {
		if (adapter.listener != null) {
			SearchResultListener localSearchResultListener = adapter.listener;
			TextView adviseTitleView = this.titleView;
			localSearchResultListener.onItemTagged(AppUtils.getViewText(this.titleView), this.advise);
		}

	}
}
