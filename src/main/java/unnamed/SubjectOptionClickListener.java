/*
 * Opens the subject option popup, passing the tapped view and the subject captured for that row.
 */
package unnamed;

import android.view.View;

final class SubjectOptionClickListener implements View.OnClickListener {
	private SubjectListAdapter adapter;
	private SubjectHomeContent subject;

	SubjectOptionClickListener(SubjectListAdapter adapter, SubjectHomeContent subject) {
		this.adapter = adapter;
		this.subject = subject;
	}

	@Override
	public final void onClick(View view) {
		adapter.homeView.showOptionPopup(view, subject);
	}
	
}
