/*
 * Handles the second choice in the option popup of one result item. It closes the popup if it is
 * open, then shares the item with the policy captured when the popup was created.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewSearchResultAdvise;

public final class AdviseSecondOptionListener implements View.OnClickListener {
    
    private MainContentViewSearchResultAdvise advise;
    private NewsSearchItem item;
    private String policy;
    
    public AdviseSecondOptionListener(MainContentViewSearchResultAdvise advise, NewsSearchItem item, String policy) {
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
        advise.shareItem(item, policy);
    }

}
