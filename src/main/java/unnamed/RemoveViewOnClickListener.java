/*
 * Click listener that closes the news home option popup by removing it from the home view and
 * clearing the reference.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

public final class RemoveViewOnClickListener implements View.OnClickListener {
    private MainContentViewNewsHome home;

    public RemoveViewOnClickListener(MainContentViewNewsHome newshome) {
        home = newshome;
    }

    @Override
    public final void onClick(View view) {
        // The null check makes repeated clicks harmless once the popup is gone.
        if (home.optionPopup != null) {
            home.removeView(home.optionPopup);
            home.optionPopup = null;
        }
    }

}
