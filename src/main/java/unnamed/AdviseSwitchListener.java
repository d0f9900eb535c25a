/*
 * Asks the adapter's listener to return the box at a given key to its small picture by calling
 * onTabChanged with that key and false.
 */
package unnamed;

import android.view.View;

final class AdviseSwitchListener implements View.OnClickListener {
	private AdviseListAdapter adapter;
	private int position;

	AdviseSwitchListener(AdviseListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.listener != null) {
			adapter.listener.onTabChanged(Integer.valueOf(position), false);
		}
	}
}
