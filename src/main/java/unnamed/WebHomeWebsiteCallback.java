/*
 * Handles one website list response from the web home's request queue. If key is still in
 * loadingTasks, it lowers pendingCount, never below zero, and hides progress once none remain. On
 * success it caches the response under code and subCode and stores the list. For code "03" with
 * flag "2" it also records the category names and refreshes the grid; otherwise it only notifies
 * the adapter's observers. Every response ends with message 0 to home.handler.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

import java.util.ArrayList;

public final class WebHomeWebsiteCallback extends FetchCallback {
    private MainContentViewWebHome home;
    /**
     * Identifies this request in loadingTasks; only a key found there changes pendingCount.
     */
    private String key;
    private String code;
    private String subCode;
    /**
     * Together with code, decides whether the grid is rebuilt or only the adapter is notified.
     */
    private String flag;
    private String label;

    public WebHomeWebsiteCallback(MainContentViewWebHome home, String key, String code, String subCode, String flag, String label) {
        super();
        this.home = home;
        this.key = key;
        this.code = code;
        this.subCode = subCode;
        this.flag = flag;
        this.label = label;
    }

    @Override
    public final void onResult(int httpCode, String msg, String url, byte[] response, Object reserved) {
        Log.d("MainContentViewWebHome", "request web home website list return. http: " + httpCode + ", data:" + response);

        // Example: with pendingCount 1 and the key present, the count drops to 0 and progress is
        // hidden; with the count already at 0 it stays 0, and progress is hidden again.
        if (home.loadingTasks.containsKey(key)) {
            if (home.pendingCount > 0) {
                home.pendingCount--;
            }
            if (home.pendingCount <= 0) {
                home.showProgress(false, -1);
            }
        }

        boolean result = false;
        StatusInfo status = null;
        String errmsg = "";
        // Success needs HTTP 200, a non-empty body, status "0" and at least one parsed website.
        if (200 == httpCode && response != null && response.length > 0) {
            status = StatusInfo.parseStatus(response);
            if (status != null && status.status != null && status.status.length() > 0) {
                if ("0".equals(status.status)) {
                    ArrayList list = JsWebRequestManager.parseWebsites(response);
                    if (list != null && list.size() > 0) {
                        result = true;
                        JsWebRequestManager.saveWebsites(home.activity, response, code, subCode);
                        home.extraList = list;

                        // Only the combination of "03" and "2" records the names on home, with
                        // label stored as extraName1 and flag as extraName2.
                        if (code.equals("03") && flag.equals("2")) {
                            home.catOneName = code;
                            home.extraName1 = label;
                            home.catTwoName = subCode;
                            home.extraName2 = flag;
                            MainContentViewWebHome.refreshGrid(home);
                        } else {
                            if (home.adapter != null) {
                                home.adapter.notifyObservers();
                            }
                        }
                    }
                }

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

        // Sent after every response, success or not.
        home.handler.sendEmptyMessage(0);
    }
}
