/*
 * Requests the large picture for the first box, key 0, via onTabChanged(0, true), but only when
 * that picture's bytes are already cached.
 */
package unnamed;

import android.view.View;

final class FirstAdviseSmallImageListener implements View.OnClickListener {
	private AdviseListAdapter adapter;
	private AdItem advise;

	FirstAdviseSmallImageListener(AdviseListAdapter adapter, AdItem contentAdvise) {
		this.adapter = adapter;
		this.advise = contentAdvise;
	}

	@Override
	public final void onClick(View view) {
		byte[] smallBytes = adapter.loadCachedBytes(advise.bigPic);
		if(smallBytes!=null && adapter.listener!=null){
			adapter.listener.onTabChanged(Integer.valueOf(0), true);
		}
	}
}
