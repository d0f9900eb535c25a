/*
 * Handles the reply to a request for the next page of advise search results. It first marks the
 * request finished and hides progress. A 200 reply whose status is "0" and which holds at least
 * one item has those items appended, the page counter raised, totalCount updated and the list
 * refreshed without a reset. Any other outcome shows a toast.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewSearchResultAdvise;

public final class NewsSearchMoreHandler extends FetchCallback {
    
    private MainContentViewSearchResultAdvise advise;
    
    public NewsSearchMoreHandler(MainContentViewSearchResultAdvise advise) {
        this.advise = advise;
    }
    
    @Override
    public void onResult(int resultCode, String url, String method, byte[] resultBody, Object policy) {
        Log.d("MainContentViewNewsSearchResult", "request search news return. http: " + resultCode + ", data:" + resultBody);
        // -1 means no request is in flight, which lets the load-more button start another one.
        advise.requestId = -1;
        advise.showProgress(false, -1);
        
        boolean success = false;
        String errorMsg = "";
        if ((200 == resultCode) && (resultBody != null) && (resultBody.length > 0)) {
            StatusInfo status = StatusInfo.parseStatus(resultBody);
            if (status != null && status.status != null && status.status.length() > 0) {
                if ("0".equals(status.status)) {
                    NewsSearchResult result = NewsSearchItem.parseSearchResult(resultBody);
                    if (result != null && result.items != null && result.items.size() > 0) {
                        success = true;
                        advise.totalCount = result.total;
                        advise.page++;
                        advise.items.addAll(result.items);
                        advise.refreshList(false);
                    }                      
                }
                // This is reached both for a non-zero status and for a "0" status with no items,
                // and both cases use the search-more message.
                if (!success) {
                    errorMsg = ErrorMessages.formatErrMsg(advise.activity, R.string.error_search_more_failed, status.status, status.msg);
                }
            }
        } else {
            errorMsg = ErrorMessages.formatErrMsg(advise.activity, R.string.error_network_failed, null, null);
        }
        
        // When a 200 reply has no readable status, errorMsg is still empty at this point, so the
        // toast carries no text.
        if (!success) {
            MessageToast.show(advise.activity, errorMsg).show();
        }

    }

}
