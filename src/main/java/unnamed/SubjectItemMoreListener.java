/*
 * Closes the subject option popup if one is open, then shares the subject captured when the
 * listener was made.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewSubjectHome;

public final class SubjectItemMoreListener implements View.OnClickListener {
	private MainContentViewSubjectHome homeView;
	private SubjectHomeContent subject;

	public SubjectItemMoreListener(MainContentViewSubjectHome home, SubjectHomeContent subject) {
		this.homeView = home;
		this.subject = subject;
	}

	@Override
	public final void onClick(View view) {
		if (homeView.optionPopup != null) {
			homeView.removeView(homeView.optionPopup);
			// Nulling the field after removing the view lets the next check see that no popup is
			// open.
			homeView.optionPopup = null;
		}
		homeView.shareItem(subject);
	}

}
