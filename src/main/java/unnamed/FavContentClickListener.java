/*
 * Passes a tap on a row's content area to the adapter's item listener, with the entry at the
 * position captured when the row was bound; it does nothing if no listener is set.
 */
package unnamed;

import android.view.View;

final class FavContentClickListener implements View.OnClickListener {
	private FavListAdapter adapter;
	private int position;

	FavContentClickListener(FavListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		FavoriteItem item = (FavoriteItem) adapter.items.get(position);
		if (adapter.listener != null)
			adapter.listener.onItemChosen(item);
	}
}
