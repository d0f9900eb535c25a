/*
 * Row click handler created by NewsHomeListAdapter for one bound row, which forwards to the item
 * opener obtained from the adapter's home view.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

final class NewsHomeSubscribeClickListener implements View.OnClickListener {
	private NewsHomeListAdapter parent;
	private NewsItemViewHolder item;
	private HomeContent data;

	NewsHomeSubscribeClickListener(NewsHomeListAdapter parent, NewsItemViewHolder item, HomeContent data) {
		this.parent = parent;
		this.item = item;
		this.data = data;
	}

	@Override
	public final void onClick(View view) {
		// Passes the holder's icon view, not the clicked view, together with the item captured
		// when the row was bound.
		MainContentViewNewsHome.getItemOpener(parent.home).onItemClick(item.icon, data);
	}
}
