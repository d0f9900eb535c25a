/*
 * Handles the recommended-book response. It clears the pending request id and hides the loading
 * indicator. On HTTP 200 with status "0", it appends the parsed page to listBooks, advances
 * curPage, stores the total and refreshes the list. Every other outcome ends in a toast.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewBookHome;

public final class RecommendBookResponseCallback extends FetchCallback {
    private MainContentViewBookHome home;

    public RecommendBookResponseCallback(MainContentViewBookHome home) {
        super();
        this.home = home;
    }

    public void onResult(int httpStatus, String httpStatusText, String transactionId, byte[] httpResult, Object tag) {
        Log.d("MainContentViewBookHome", "request recommend book return. http: " + httpStatus + ", data:" + httpResult);

        // Starts empty, so a body whose status can't be parsed leads to a toast with empty text.
        String status = "";
        boolean bOK = false;
        home.recommendBookRequestId = -1;
        home.showLoading(false, -1);
        if (200 == httpStatus && httpResult != null && httpResult.length > 0) {
            StatusInfo statusInfo = StatusInfo.parseStatus(httpResult);
            if (statusInfo != null && statusInfo.status != null && statusInfo.status.length() > 0) {
                status = statusInfo.status;
                if ("0".equals(status)) {// 返回数据成功
                    RecommendBookList recommendBookList = RecommendBook.parseRecommendBooks(httpResult);
                    if (recommendBookList != null && recommendBookList.books != null) {
                        // curPage counts successfully loaded pages. After two good responses it is
                        // 2, the value later saved as PageDepth.
                        home.curPage++;
                        home.totalCount = recommendBookList.total;
                        // Pages are appended, not replaced, so listBooks grows in load order.
                        home.listBooks.addAll(recommendBookList.books);
                        home.updateBookList();
                        bOK = true;
                    }
                }
                if (!bOK) {
                    status = ErrorMessages.formatErrMsg(home.activity, R.string.error_search_failed, statusInfo.status, statusInfo.msg);
                }
            }
        }
        else {
            status = ErrorMessages.formatErrMsg(home.activity, R.string.error_network_failed, null, null);
        }
        if (!bOK) {
            MessageToast.show(home.activity, status).show();
        }
    }
}
