/*
 * Forwards a tap on the phone text of an advertisement box to the adapter's listener as
 * onPhoneClicked for the bound AdItem, if a listener is set.
 */
package unnamed;

import android.util.Log;
import android.view.View;

final class AdvisePhoneTextListener implements View.OnClickListener {
	private AdviseListAdapter adapter;
	private AdItem advise;

	AdvisePhoneTextListener(AdviseListAdapter adapter, AdItem contentAdvise) {
		this.adapter = adapter;
		this.advise = contentAdvise;
	}

	@Override
	public final void onClick(View view) {
		Log.d("SearchResultWidthAdviseAdapter", "onClickPhone");
		if (adapter.listener != null) {
			adapter.listener.onPhoneClicked(advise);
		}
	}
}
