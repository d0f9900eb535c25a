/*
 * Opens a grid entry when its icon is tapped by passing a URL to the home view's listener. It
 * prefers url, falls back to link, and does nothing when both are empty or no listener is set.
 */
package unnamed;

import android.view.View;

final class GridItemClickListener implements View.OnClickListener {
	private WebHomeGridAdapter adapter;
	private HomeEntry entry;

	GridItemClickListener(WebHomeGridAdapter adapter, HomeEntry entry) {
		this.adapter = adapter;
		this.entry = entry;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.homeView.listener != null) {
			if (entry.url != null && entry.url.length() > 0) {
				adapter.homeView.listener.onUrlSelected(entry.url);
			} else if (entry.link != null && entry.link.length() > 0) {
				adapter.homeView.listener.onUrlSelected(entry.link);
			}
		}
	}
}
