/*
 * Forwards a tap on an advertisement row's phone number to the adapter's listener as
 * onPhoneClicked for the bound AdItem, if a listener is set.
 */
package unnamed;

import android.view.View;

final class AdviseCallListener implements View.OnClickListener {
	private AdviseListAdapter adapter;
	private AdItem advise;

	AdviseCallListener(AdviseListAdapter adapter, AdItem contentAdvise) {
		this.adapter = adapter;
		this.advise = contentAdvise;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.listener != null) {
			adapter.listener.onPhoneClicked(advise);
		}
	}
}
