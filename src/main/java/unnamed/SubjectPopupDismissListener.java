package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewSubjectHome;

/**
 * Removes the subject option popup if one is open and clears the field; it does nothing when none
 * is showing.
 */
public final class SubjectPopupDismissListener implements View.OnClickListener {
	private MainContentViewSubjectHome homeView;
	
	public SubjectPopupDismissListener(MainContentViewSubjectHome home) {
		this.homeView = home;
	}

	@Override
	public final void onClick(View view) {
        if (homeView.optionPopup != null) {
        	homeView.removeView(homeView.optionPopup);
        	homeView.optionPopup = null;
        }
	}

}
