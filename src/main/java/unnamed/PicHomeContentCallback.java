/*
 * Handles the response to a picture home content page request. Depending on isHotGroupMode it
 * parses either hot groups or categories. It caches the raw response keyed by request URL and page
 * number, stores the parsed list on home and refreshes the content. On every path it hides
 * progress, clears forceReload and sets loadedFlag. Server, status and network failures also roll
 * the page counter back through getAndDecrementPage, while an empty list is reported as the last
 * page with no rollback.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewPicHome;

import java.util.ArrayList;

public final class PicHomeContentCallback extends FetchCallback {
    private MainContentViewPicHome home;
    /**
     * Request URL used as the cache key; it is separate from the url argument of onResult.
     */
    private String url;
    /**
     * Page number this request fetched, saved as text alongside the cached response.
     */
    private int page;

    public PicHomeContentCallback(MainContentViewPicHome home, String url, int page) {
        super();
        this.home = home;
        this.url = url;
        this.page = page;
    }

    @Override
    public final void onResult(int code, String msg, String url, byte[] response, Object reserved) {
        Log.d("MainContentViewPicHome", "request news home content return. http: " + code + ", data:" + response);

        home.showProgress(false, -1);
        // Cleared before any parsing, so every outcome ends the forced reload.
        home.forceReload = false;

        boolean result = false;
        StatusInfo status = null;
        String errmsg = "";

        if (200 == code && response != null && response.length > 0) {
            status = StatusInfo.parseStatus(response);
            if (status != null && status.status != null && status.status.length() > 0) {
                if ("0".equals(status.status)) {
                    if (MainContentViewPicHome.isHotGroupMode(home)) {
                        ArrayList groups = PicHotGroup.parseGroups(response);
                        if (groups != null && groups.size() > 0) {
                            result = true;

                            // Save cache
                            PicHotGroup.saveGroups(home.activity, this.url, response, "" + page);

                            home.topTabs = groups;
                            MainContentViewPicHome.refreshContent(home);
                            home.loadedFlag = true;
                        } else {
                            // A successful status with no groups counts as the end of the list:
                            // the page counter is left unchanged and the last-page text is shown.
                            errmsg = home.activity.getString(R.string.already_last_page);
                            home.loadedFlag = true;
                        }
                    } else {
                        ArrayList categories = CategoryCache.parseCategories(response);
                        if (categories != null && categories.size() > 0) {
                            result = true;

                            // Save cache
                            CategoryCache.saveCategories(home.activity, this.url, response, "" + page);

                            home.categories = categories;
                            MainContentViewPicHome.refreshContent(home);
                            home.loadedFlag = true;
                        } else {
                            errmsg = home.activity.getString(R.string.already_last_page);
                            home.loadedFlag = true;
                        }
                    }
                } else {
                    // A status other than "0" steps the page counter back by one and reports the
                    // server's status and message.
                    home.loadedFlag = true;
                    MainContentViewPicHome.getAndDecrementPage(home);

                    errmsg = ErrorMessages.formatErrMsg(home.activity,
                            R.string.mainview_news_load_failed,
                            status.status, status.msg);
                }
            } else {
                // A status that could not be parsed also steps the page back; the conditional
                // arguments pass null details when parsing returned null.
                MainContentViewPicHome.getAndDecrementPage(home);
                home.loadedFlag = true;

                errmsg = ErrorMessages.formatErrMsg(home.activity,
                        R.string.mainview_news_load_failed,
                        status != null ? status.status : null,
                        status != null ? status.msg : null);
            }
        } else {
            // A non-200 code or an empty body steps the page back and shows the network error
            // text.
            MainContentViewPicHome.getAndDecrementPage(home);
            home.loadedFlag = true;

            errmsg = ErrorMessages.formatErrMsg(home.activity,
                    R.string.error_network_failed, null, null);
        }

        // Success shows no toast; each failure path has set errmsg before reaching here.
        if (!result) {
            MessageToast.show(home.activity, errmsg).show();
        }

    }
}
