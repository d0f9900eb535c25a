/*
 * Handles the reply to a next-page picture search. On a 200 reply with status "0" and at least one
 * result, the raw body is saved under the current page number and the results view is refreshed.
 * On every other path the page counter is stepped back, undoing the increment made before the
 * request, and a toast explains the failure. hasMore is set to true on all paths, so another load
 * can start.
 */
package unnamed;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewPicSearchResult;

import java.util.ArrayList;

public final class PicSearchMoreHandler extends FetchCallback {
    
    private MainContentViewPicSearchResult result;
    
    public PicSearchMoreHandler(MainContentViewPicSearchResult result) {
        this.result = result;
    }
    
    @Override
    public void onResult(int resultCode, String url, String method, byte[] resultBody, Object policy) {
        // -1 marks that no task is running.
        result.taskId = -1;
        result.showProgress(false, -1);
        
        boolean success = false;
        String errorMsg = "";
        if ((200 == resultCode) && (resultBody != null) && (resultBody.length > 0)) {
            StatusInfo status = StatusInfo.parseStatus(resultBody);
            if (status != null && status.status != null && status.status.length() > 0) {
                if ("0".equals(status.status)) {
                    ArrayList<PicSearchResult> results = PicSearchResult.parseResults(resultBody);
                    if (results != null && results != null && results.size() > 0) {
                        // The page number, as text, is the storage key, so page 3 is saved under
                        // "3".
                        PicSearchResult.saveResults(result.activity, resultBody, "" + MainContentViewPicSearchResult.getPage(result));
                        MainContentViewPicSearchResult.refreshResults(result);
                        success = true;
                        result.hasMore = true;
                    } else {
                        // A valid reply with no results means the last page was reached. The page
                        // is still stepped back, so the next attempt asks for the same page again.
                        errorMsg = result.activity.getString(R.string.already_last_page);
                    }                      
                } else {
                    errorMsg = ErrorMessages.formatErrMsg(result.activity, R.string.error_search_more_failed, status.status, status.msg);
                }
                
                if (!success) {
                    MainContentViewPicSearchResult.getAndDecrementPage(result);
                    result.hasMore = true;
                }
            } else {
                // When the status cannot be read, errorMsg stays empty, so the toast at the end
                // has no text.
                MainContentViewPicSearchResult.getAndDecrementPage(result);
                result.hasMore = true;
            }
        } else {
            // A failed request or an empty body also steps the page back and allows another
            // attempt.
            result.hasMore = true;
            MainContentViewPicSearchResult.getAndDecrementPage(result);
            errorMsg = ErrorMessages.formatErrMsg(result.activity, R.string.error_network_failed, null, null);
        }
        
        if (!success) {
            MessageToast.show(result.activity, errorMsg).show();
        }

    }

}
