/*
 * Closes the option popup of the advise view on click by removing the popup from the view and
 * clearing the field, so a second click does nothing.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewSearchResultAdvise;

public final class AdviseCloseListener implements View.OnClickListener {
    
    private MainContentViewSearchResultAdvise advise;
    
    public AdviseCloseListener(MainContentViewSearchResultAdvise advise) {
        this.advise = advise;
    }
    
    @Override
    public void onClick(View v) {
        if (advise.optionPopup != null) {
            advise.removeView(advise.optionPopup);
            advise.optionPopup = null;
        }
    }
}
