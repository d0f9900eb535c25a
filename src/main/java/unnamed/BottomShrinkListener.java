/*
 * Expands the bottom toolbar on click, showing the full button panel and hiding the shrunken bar.
 */
package unnamed;

import android.view.View;

final class BottomShrinkListener implements View.OnClickListener {
    private BottomToolbar toolbar = null;
    
    BottomShrinkListener(BottomToolbar toolbar) {
        this.toolbar = toolbar;
    }
    
    @Override
    public void onClick(View v) {
        toolbar.showPop(true); 
    }
}
