/*
 * Handles the reply to a book detail request. On any reply it sets the activity's request id to -1
 * and hides progress, then parses the status; status "0" with a parsed detail carrying a non-empty
 * contentId shows the detail and calls openGprs. Every other outcome toasts an error and finishes
 * the activity.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.BookDetailActivity;

public final class BookDetailCallback extends FetchCallback
{
	private BookDetailActivity activity;
	
	public BookDetailCallback(BookDetailActivity activity){
		this.activity = activity;
	}

	@Override
    public final void onResult(int http, String requestUrl, String realUrl, byte[] data, Object callbackArg)
    {
        Log.d("BookDetailActivity", "request bookDetail return. http: " + http + ", data:" + data);
        // Done before any checks, so the reset and the hidden progress happen on success and
        // failure alike.
        BookDetailActivity.resetRequestId(activity, -1);
        activity.showProgress(false, -1);
        boolean ok = false;
        String msg = "";
        if (200 == http && null != data && data.length > 0)
        {
            StatusInfo status = StatusInfo.parseStatus(data);
            if (status != null && status.status != null && status.status.length() > 0)
            {
                if ("0".equals(status.status))
                {
                	// The parsed detail is stored even when it lacks a contentId; such a result
                	// still falls through to the error path.
                	BookDetailActivity.setBookInfo(activity, BookDetail.parseBookDetail(data));
                    if (BookDetailActivity.getBookInfo(activity) != null && BookDetailActivity.getBookInfo(activity).contentId != null && !BookDetailActivity.getBookInfo(activity).contentId.equals(""))
                    {
                        ok = true;
                        activity.showBookDetail();
                        activity.openGprs();
                        Log.i("BookDetailActivity", "-------BookIcon url:" + BookDetailActivity.getBookInfo(activity).icon);
                    }
                    
                }
                // Error text carries the server status and msg; if status is null or blank, msg
                // stays empty.
                if (!ok)
                    msg = ErrorMessages.formatErrMsg(BookDetailActivity.getContext(activity), R.string.error_search_failed, status.status, status.msg);
            }
        }
        else
            msg = ErrorMessages.formatErrMsg(BookDetailActivity.getContext(activity), R.string.error_network_failed, null, null);
        // A failed load does not leave the detail screen open: the toast uses duration argument 1
        // and the activity then finishes.
        if (!ok)
        {
            MessageToast.show(BookDetailActivity.getContext(activity), msg, 1).show();;
            activity.finish();
        }
    }
}
