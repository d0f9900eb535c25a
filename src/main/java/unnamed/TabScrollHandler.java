/*
 * Delayed follow-up for TopTabBar.selectTab when the scroll view had no width yet. On message
 * 0x111 it scrolls the tab strip to a fixed 80 dp.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class TabScrollHandler extends Handler {
    private TopTabBar owner;

    TabScrollHandler(TopTabBar owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
             if (msg.what == 0x111) {
                 Log.e("TopTabHandler", "----------density:" + owner.displayMetrics.density);
                 // dp are converted to pixels, for example density 1.5 gives 120 px and 2.0 gives
                 // 160 px.
                 int xx = (int) (80 * owner.displayMetrics.density);

                  owner.tabScrollView.scrollTo(xx, 0);
                  owner.tabScrollView.requestLayout();
             }
        }

}
