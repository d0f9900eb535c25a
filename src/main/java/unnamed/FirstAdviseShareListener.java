/*
 * Forwards a tap on the first box's share icon to the adapter's listener as onItemDetail for the
 * bound AdItem, when a listener is set.
 */
package unnamed;

import android.view.View;

final class FirstAdviseShareListener implements View.OnClickListener {
	private AdviseListAdapter adapter;
	private AdItem advise;

	FirstAdviseShareListener(AdviseListAdapter adapter, AdItem contentAdvise) {
		this.adapter = adapter;
		this.advise = contentAdvise;
	}

	@Override
	public final void onClick(View view) {
		if (this.adapter.listener != null) {
			this.adapter.listener.onItemDetail(advise);
		}
	}
}
