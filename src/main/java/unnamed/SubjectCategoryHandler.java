/*
 * Handles the reply to a request for one subject category's contents. On a 200 reply with status
 * "0" and at least one entry, the parsed list replaces home.subjects, the raw body is saved under
 * categoryId, and the adapter is refreshed. Any other outcome leaves the current subjects in place
 * and shows a toast.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewSubjectHome;

import java.util.ArrayList;

public final class SubjectCategoryHandler extends FetchCallback {
    
    private MainContentViewSubjectHome home;
    private String categoryId;
    
    public SubjectCategoryHandler(MainContentViewSubjectHome home, String categoryId) {
        this.home = home;
        this.categoryId = categoryId;
    }
    
    @Override
    public void onResult(int resultCode, String url, String method, byte[] resultBody, Object policy) {
        Log.d("MainContentViewSubjectHome", "request new home category return. http: " + resultCode + ", data:" + resultBody);
        
        // Progress is hidden on every reply, before anything is parsed.
        home.showProgress(false, -1);
        
        boolean success = false;
        String errorMsg = "";
        if ((200 == resultCode) && (resultBody != null) && (resultBody.length > 0)) {
            StatusInfo status = StatusInfo.parseStatus(resultBody);
            if (status != null && status.status != null && status.status.length() > 0) {
                if ("0".equals(status.status)) {
                    ArrayList<SubjectHomeContent> contents = SubjectHomeContent.parseContents(resultBody);
                    if (contents != null && contents.size() > 0) {
                        // subjects is replaced before the save and the refresh, so the refresh
                        // sees the new list.
                        home.subjects = contents;
                        // The body is stored keyed by the category id, so each category keeps its
                        // own copy.
                        SubjectHomeContent.saveContents(home.activity, categoryId, resultBody);
                        success = true;
                        MainContentViewSubjectHome.refreshAdapterOf(home);
                    }
                }
                if (!success) {
                    // This is reached for a non-zero status and for a "0" status with no entries
                    // alike.
                    errorMsg = ErrorMessages.formatErrMsg(home.activity, R.string.mainview_news_load_failed, status.status, status.msg);
                }
            }
        } else {
            errorMsg = ErrorMessages.formatErrMsg(home.activity, R.string.error_network_failed, null, null);
        }
        
        if (!success) {
            MessageToast.show(home.activity, errorMsg).show();
        }
    
    }

}
