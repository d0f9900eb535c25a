/*
 * Receives page-selection events for the subscription list screen and ignores them, as the method
 * body is empty.
 */
package unnamed;

import com.welrerio.panguso.view.MyPanguSubListActivity;

public final class NoopIntCallback implements OnPageSelectedListener {
    public NoopIntCallback(MyPanguSubListActivity myPanguSubListActivity) {
    }

    @Override
    public final void onPageSelected(int position) {
    }
}
