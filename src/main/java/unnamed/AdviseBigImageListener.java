/*
 * Forwards a tap on the large advertisement picture to the adapter's listener as an item selection
 * of the bound AdItem, and does nothing when no listener is set.
 */
package unnamed;

import android.util.Log;
import android.view.View;

final class AdviseBigImageListener implements View.OnClickListener {
	private AdviseListAdapter adapter;
	private AdItem advise;

	AdviseBigImageListener(AdviseListAdapter adapter, AdItem contentAdvise) {
		this.adapter = adapter;
		this.advise = contentAdvise;
	}

	@Override
	public final void onClick(View view) {
		Log.d("SearchResultWidthAdviseAdapter", "onClickPhone");
		if (adapter.listener != null) {
			adapter.listener.onItemSelected(advise);
		}
	}
}
