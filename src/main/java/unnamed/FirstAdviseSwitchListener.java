/*
 * Returns the first box, key 0, to its small picture by calling onTabChanged(0, false) on the
 * adapter's listener, if one is set.
 */
package unnamed;

import android.view.View;

final class FirstAdviseSwitchListener implements View.OnClickListener {
	private AdviseListAdapter adapter;

	FirstAdviseSwitchListener(AdviseListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		if (adapter.listener != null) {
			adapter.listener.onTabChanged(Integer.valueOf(0), false);
		}
	}
}
