/*
 * Asks the adapter's listener to show the large picture for the box under a given key by calling
 * onTabChanged with that key and true.
 */
package unnamed;

import android.view.View;

final class AdviseSmallImageListener implements View.OnClickListener {
	private AdviseListAdapter adapter;
	private AdItem advise;
	private int position;

	AdviseSmallImageListener(AdviseListAdapter adapter, AdItem contentAdvise, int position) {
		this.adapter = adapter;
		this.advise = contentAdvise;
		this.position = position;
	}

	@Override
	public final void onClick(View view) {
		// Only switch to the large picture when it is already cached.
		byte[] smallBytes = adapter.loadCachedBytes(advise.bigPic);
		if(smallBytes!=null && adapter.listener!=null){
			adapter.listener.onTabChanged(Integer.valueOf(position), true);
		}
	}
}
