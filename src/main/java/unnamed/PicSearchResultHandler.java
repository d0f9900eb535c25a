/*
 * Handles the reply to a first-page picture search. A 200 reply with status "0" counts as success
 * even with no results: results are saved under the current page number and the view is refreshed,
 * or else a no-result toast is shown. A non-zero status gives a search-failed toast, and a failed
 * request gives a network toast. Unlike the load-more handler, this one leaves the page counter
 * and hasMore unchanged.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewPicSearchResult;

import java.util.ArrayList;

public final class PicSearchResultHandler extends FetchCallback {
    
    private MainContentViewPicSearchResult result;
    private Context context;
    
    public PicSearchResultHandler(MainContentViewPicSearchResult result, Context context) {
        this.result = result;
        this.context = context;
    }
    
    @Override
    public void onResult(int resultCode, String url, String method, byte[] resultBody, Object policy) {
        Log.d("MainContentViewPicSearchResult", "request search news return. http: " + resultCode + ", data:" + resultBody);
        result.taskId = -1;
        result.showProgress(false, -1);
        
        boolean success = false;
        String errorMsg = "";
        if ((200 == resultCode) && (resultBody != null) && (resultBody.length > 0)) {
            StatusInfo status = StatusInfo.parseStatus(resultBody);
            if (status != null && status.status != null && status.status.length() > 0) {
                if ("0".equals(status.status)) {
                    // Success is set before parsing, so an empty result shows only the no-result
                    // toast and no error toast.
                    success = true;
                    ArrayList<PicSearchResult> results = PicSearchResult.parseResults(resultBody);
                    if (results != null && results.size() > 0) {
                        // The raw body, not the parsed list, is stored, keyed by the page number
                        // as text.
                        PicSearchResult.saveResults(result.activity, resultBody, "" + MainContentViewPicSearchResult.getPage(result));
                        MainContentViewPicSearchResult.refreshResults(result);
                    } else {
                        MessageToast.show(result.activity, result.activity.getString(R.string.error_search_no_result)).show();
                    }
                }
                // When the status field is missing, errorMsg stays empty and the toast at the end
                // has no text.
                if (!success) {
                    errorMsg = ErrorMessages.formatErrMsg(context, R.string.error_search_failed, status.status, status.msg);
                }
            }
        } else {
            errorMsg = ErrorMessages.formatErrMsg(result.activity, R.string.error_network_failed, null, null);
        }
        
        if (!success) {
            MessageToast.show(result.activity, errorMsg).show();
        }
    }
}
