/*
 * Handles the reply to a book search by uploaded image and adds the results to the book view. It
 * follows the same steps as the recommended-book callback, but resets uploadRequestId instead of
 * searchRequestId. Resetting that id and hiding progress come first, so a failed reply still lets
 * the next load start.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewBookSearchResult;

public final class SearchByImageCallback extends FetchCallback
{
    private MainContentViewBookSearchResult bookView;

    public SearchByImageCallback(MainContentViewBookSearchResult bookView)
    {
        this.bookView = bookView;
    }

    @Override
    public final void onResult(int code, String url, String param, byte[] resData, Object tag)
    {
        Log.d("MainContentViewBookSearchResult", (new StringBuilder()).append("request search book by image return. http: ").append(code).append(", data:").append(resData).toString());
        bookView.uploadRequestId = -1;
        bookView.showProgress(false, -1);
        // handled becomes true only when a book list is parsed; every other path ends in a toast.
        boolean handled = false;
        String errorMsg = "";
        if(200 == code && resData != null && resData.length > 0)
        {
            StatusInfo statusInfo = StatusInfo.parseStatus(resData);
            if(statusInfo != null && statusInfo.status != null && statusInfo.status.length() > 0)
            {
                if("0".equals(statusInfo.status))
                {
                    SearchBookResult result = SearchBook.parse(resData);
                    if(result != null && result.books != null)
                    {
                        bookView.totalCount = result.total;
                        bookView.loadedCount = result.number;
                        // Example: curPage 0, 10 loaded, 25 total gives 0 + 10 < 25, so more pages
                        // remain. curPage is raised only after this check.
                        bookView.hasMore =  (10 * bookView.curPage + bookView.loadedCount) < bookView.totalCount;
                        bookView.curPage++;
                        bookView.books.addAll(result.books);
                        bookView.refreshAdapter();
                        handled = true;
                        // An empty list is still handled: it shows a no-result toast and no error.
                        if(result.books.size() <= 0)
                            MessageToast.show(bookView.activity, bookView.activity.getString(R.string.error_search_no_result)).show();
                    }
                }
                // When the status is missing or empty, no message is built and the toast below
                // shows empty text.
                if(!handled)
                    errorMsg = ErrorMessages.formatErrMsg(bookView.activity, R.string.error_search_failed, statusInfo.status, statusInfo.msg);
            }
        } else
        {
            // Any code other than 200, or an empty body, is reported as a network failure.
            errorMsg = ErrorMessages.formatErrMsg(bookView.activity, R.string.error_network_failed, null, null);
        }
        if(!handled)
            MessageToast.show(bookView.activity, errorMsg).show();
    }
}
