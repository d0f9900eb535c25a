/*
 * Closes any open option popup, then hands the captured subject to homeView.reportDetailView.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewSubjectHome;

public final class SubjectItemOpenListener implements View.OnClickListener {
	private MainContentViewSubjectHome homeView;
	private SubjectHomeContent subject;

	public SubjectItemOpenListener(MainContentViewSubjectHome home, SubjectHomeContent subject) {
		this.homeView = home;
		this.subject = subject;
	}

	@Override
	public final void onClick(View view) {
        if (homeView.optionPopup != null) {
        	homeView.removeView(homeView.optionPopup);
        	homeView.optionPopup = null;
        }
        homeView.reportDetailView(subject);
	}
	
}
