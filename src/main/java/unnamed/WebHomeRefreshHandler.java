/*
 * Handler that drains the web home's queue of pending site list requests. Each message starts at
 * most one queued request.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

public final class WebHomeRefreshHandler extends Handler {
    private MainContentViewWebHome home;

    public WebHomeRefreshHandler(MainContentViewWebHome home) {
        super();
        this.home = home;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Start the next queued request while fewer than 5 are running
        if (home.pendingCount < 5 && home.pendingTasks.size() > 0) {
            // Takes the oldest entry from the front of the list and issues it through loadWebSites
            // with its stored code, subCode, flag and label.
            PendingRequest pr = (PendingRequest) home.pendingTasks.remove(0);
            home.loadWebSites(pr.code, pr.subCode, pr.flag, pr.label);
        }
    }
}
