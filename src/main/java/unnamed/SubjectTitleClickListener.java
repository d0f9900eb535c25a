/*
 * Passes the captured subject URL to homeView's loginChecker.search when a row title is tapped.
 */
package unnamed;

import android.view.View;

final class SubjectTitleClickListener implements View.OnClickListener {
	private SubjectListAdapter adapter;
	private String url;

	SubjectTitleClickListener(SubjectListAdapter adapter, String url) {
		this.adapter = adapter;
		this.url = url;
	}

	@Override
	public final void onClick(View view) {
		adapter.homeView.loginChecker.search(url);
	}

}
