/*
 * Handles a website list response for one category pair on the web home. On success it caches the
 * raw response under key and name, stores the parsed list and the category names on home, and
 * refreshes the grid. On failure it shows a toast. Whatever the outcome, it then sends an empty
 * message 0 to home.handler.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

import java.util.ArrayList;

public final class WebHomeSiteListCallback extends FetchCallback {
    private MainContentViewWebHome home;
    /**
     * First category key: passed to the cache save and stored as catOneName.
     */
    private String key;
    /**
     * Second category name: also passed to the cache save and stored as catTwoName.
     */
    private String name;
    /**
     * Section whose name fills extraName1 and whose type fills extraName2.
     */
    private CategoryItem section;

    public WebHomeSiteListCallback(MainContentViewWebHome home, String key, String name, CategoryItem section) {
        super();
        this.home = home;
        this.key = key;
        this.name = name;
        this.section = section;
    }

    @Override
    public final void onResult(int code, String msg, String url, byte[] response, Object reserved) {
        Log.d("MainContentViewWebHome", "request web home website list return. http: " + code + ", data:" + response);

        boolean result = false;
        StatusInfo status = null;
        String errmsg = "";

        if (200 == code && response != null && response.length > 0) {
            status = StatusInfo.parseStatus(response);
            if (status != null && status.status != null && status.status.length() > 0) {
                if ("0".equals(status.status)) {
                    ArrayList list = JsWebRequestManager.parseWebsites(response);
                    if (list != null && list.size() > 0) {
                        result = true;
                        JsWebRequestManager.saveWebsites(
                                home.activity, response, key, name);
                        home.extraList = list;
                        home.catOneName = key;
                        home.extraName1 = section.name;
                        home.catTwoName = name;
                        // The section type is stored as text, e.g. type 2 becomes "2".
                        home.extraName2 = "" + section.type;

                        MainContentViewWebHome.refreshGrid(home);
                    }
                }

                // A status other than "0", or an empty list, puts the server's status and message
                // into the load-failed text.
                if (!result) {
                    errmsg = ErrorMessages.formatErrMsg(home.activity,
                            R.string.mainview_webhome_load_failed,
                            status.status, status.msg);
                }
            }
        } else {
            errmsg = ErrorMessages.formatErrMsg(home.activity,
                    R.string.error_network_failed, null, null);
        }

        if (!result) {
            MessageToast.show(home.activity, errmsg).show();
        }

        // Sent after success and failure alike, so the handler gets one message per response.
        home.handler.sendEmptyMessage(0);
    }
}
