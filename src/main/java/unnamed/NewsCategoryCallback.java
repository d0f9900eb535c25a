/*
 * Handles the response to a news home content request. It clears requestId and the progress
 * indicator. If the server status is "0" and the body parses into at least one HomeContent, it
 * stores the list on the home view, saves the raw body at the cache path for its key and refreshes
 * the list. Every other outcome ends in a toast: the network-failure message for non-200 or empty
 * responses, or the load-failed message with the server status.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;
import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

import java.util.ArrayList;

public final class NewsCategoryCallback extends FetchCallback {

    private MainContentViewNewsHome home;
    private String cacheKey;
    
    public NewsCategoryCallback(MainContentViewNewsHome main, String s) {
        home = main;
        cacheKey = s;
    }

    @Override
    public final void onResult(int code, String url, String s1, byte[] abyte0,
            Object obj) {
        String msg = "";
        boolean success = false;
        Log.d("MainContentViewNewsHome", "request news home content return. http: "
                + code + ", data:" + abyte0);
        // Cleared on every path, before any parsing.
        home.requestId = -1;
        home.showProgress(false, -1);
        if (200 == code && abyte0 != null && abyte0.length > 0) {
            StatusInfo statusInfo = StatusInfo.parseStatus(abyte0);
            // A missing or empty status leaves msg empty, and the toast below still shows.
            if (statusInfo != null && statusInfo.status != null
                    && statusInfo.status.length() > 0) {
                if ("0".equals(statusInfo.status)) {
                    String key = cacheKey;
                    ArrayList subItems = HomeContent.parseContents(abyte0);
                    if (subItems != null && subItems.size() > 0) {
                        success = true;
                        // Contents are replaced only when at least one item parsed, so an empty
                        // result keeps the previous items on screen.
                        home.contents = subItems;
                        BasicActivity activity = home.activity;
                        String key2 = cacheKey;
                        byte[] buff = abyte0;
                        // The raw response bytes, not the parsed list, are saved, at a path
                        // derived from the activity and cacheKey.
                        if (buff != null && activity != null && key2 != null) {
                            String path = HomeContent.getCachePath(activity, key2);
                            FileStore.save(path, buff);
                        }
                        home.updateList();
                    }
                }
                // Reached both for a nonzero status and for status "0" with no parsable items.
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
