/*
 * Collapses the bottom toolbar on click, hiding the full button panel and showing the shrunken
 * bar.
 */
package unnamed;

import android.view.View;

final class BottomPopHideListener implements View.OnClickListener {
    private BottomToolbar toolbar = null;
    
    BottomPopHideListener(BottomToolbar toolbar) {
        this.toolbar = toolbar;
    }
    
    @Override
    public void onClick(View v) {
        toolbar.showPop(false);
    }

}
