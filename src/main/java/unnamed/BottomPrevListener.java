/*
 * Passes a click on the toolbar previous button to the toolbar's listener, and does nothing when
 * no listener is set.
 */
package unnamed;

import android.view.View;

final class BottomPrevListener implements View.OnClickListener {
    private BottomToolbar host = null;
    
    BottomPrevListener(BottomToolbar toolbar) {
        host = toolbar;
    }

    @Override
    public void onClick(View v) {
        if (host.listener != null) {
            host.listener.onPrev();
        }
    }
}
