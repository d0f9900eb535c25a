/*
 * Handles the first choice in the option popup of one result item. It closes the popup if it is
 * open, then reports a click on the item with the policy captured when the popup was built.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewSearchResultAdvise;

public final class AdviseOptionListener implements View.OnClickListener {
    
    private MainContentViewSearchResultAdvise advise;
    private NewsSearchItem item;
    private String policy;
    
    public AdviseOptionListener(MainContentViewSearchResultAdvise advise, NewsSearchItem item, String policy) {
        this.advise = advise;
        this.item = item;
        this.policy = policy;
    }
    
    @Override
    public void onClick(View v) {
        if (advise.optionPopup != null) {
            advise.removeView(advise.optionPopup);
            advise.optionPopup = null;
        }
        advise.reportClick(item, policy);
    }
}
