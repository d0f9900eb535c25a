/*
 * Handles the response to a news category request. It clears requestId. On a 200 response with
 * status "0" and at least one parsed HomeCategory, it replaces home.categories, saves them
 * together with the current time through the ContentResolver, rebuilds the tabs and selects the
 * page fixed at construction. Any other result toasts the network-failure or load-failed message.
 * Unlike the content callbacks it leaves the progress indicator alone.
 */
package unnamed;

import android.content.ContentResolver;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

import java.util.ArrayList;

public final class NewsLoadCallback extends FetchCallback {

    private MainContentViewNewsHome home;
    private ContentResolver resolver;
    private int page;

    public NewsLoadCallback(MainContentViewNewsHome main,
            ContentResolver resolver2, int targetpage) {
        home = main;
        resolver = resolver2;
        page = targetpage;
    }

    @Override
    public final void onResult(int code, String url, String s1, byte[] abyte0,
            Object obj) {
        String msg = "";
        boolean success = false;
        Log.d("MainContentViewNewsHome", "request new home category return. http: "
                + code + ", data:" + abyte0);
        // Cleared on every path, before the body is examined.
        home.requestId = -1;
        if (200 == code && abyte0 != null && abyte0.length > 0) {
            StatusInfo statusInfo = StatusInfo.parseStatus(abyte0);
            if (statusInfo != null && statusInfo.status != null
                    && statusInfo.status.length() > 0) {
                if ("0".equals(statusInfo.status)) {
                    final ArrayList resultCategories = HomeCategory
                            .parseCategories(abyte0);
                    if (resultCategories != null && resultCategories.size() > 0) {
                        success = true;
                        home.categories = resultCategories;
                        HomeCategory.saveCategories(home.activity, resultCategories);
                        // The timestamp is the local clock when the response is handled, not a
                        // time from the server.
                        HomeCategory.saveCategoriesTimestamp(resolver,
                                System.currentTimeMillis());
                        // Refresh comes before selectCategory so the page index applies to the new
                        // categories.
                        home.updateTabs();
                        // page is the value fixed when this callback was created, not something
                        // read from the response.
                        home.selectCategory(page);
                    }
                }
                // Covers both a nonzero status and a "0" status whose body parsed to no
                // categories; in both cases the old categories stay.
                if (!success)
                    msg = ErrorMessages.formatErrMsg(home.activity,
                            R.string.mainview_news_load_failed,
                            statusInfo.status, statusInfo.msg);
            }
        } else {
            msg = ErrorMessages.formatErrMsg(home.activity,
                    R.string.error_network_failed, null, null);
        }
        if (!success)
            MessageToast.show(home.activity, msg).show();
    }
}
