/*
 * Handles the reply to a request that adds a book for tracking. An HTTP 200 reply with a body is
 * parsed for a status; status "0" reloads the stored user into the activity and shows a success
 * toast, and any other result ends in one error toast.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.BookDetailActivity;

public final class AddBookCallback extends FetchCallback
{
	private BookDetailActivity activity;
	
	public AddBookCallback(BookDetailActivity activity){
		this.activity = activity;
	}

	@Override
    public final void onResult(int http, String requestUrl, String realUrl, byte[] data, Object callbackArg)
    {
        Log.d("BookDetailActivity", "request add book return. http: " + http + ", data:" + data);
        boolean ok = false;
        String msg = "";
        // Non-200 codes and a null or empty body all count as network failure, reported without a
        // status code.
        if (200 == http && null != data && data.length > 0)
        {
            StatusInfo status = StatusInfo.parseStatus(data);
            if (status != null && status.status != null && status.status.length() > 0)
            {
                if ("0".equals(status.status))
                {
                	// The account is reloaded first so the msisdn check sees the stored user; a
                	// non-empty msisdn picks the bound success text, otherwise the unbound text is
                	// shown with duration argument 1.
                	BookDetailActivity.setAccount(activity, UserInfo.loadUser(activity.getContentResolver()));
                	String msisdn = BookDetailActivity.getAccount(activity).msisdn;
                	if (msisdn != null && !msisdn.equals(""))
                	{
                		ok = true;
                		MessageToast.show(
                            BookDetailActivity.getContext(activity),
                            BookDetailActivity.getContext(activity).getString(R.string.book_track_success_bind)).show();
                	}
                	else
                	{
                		ok = true;
                    	MessageToast.show(
                                BookDetailActivity.getContext(activity),
                                BookDetailActivity.getContext(activity).getString(R.string.book_track_success_unbind), 1).show();
                	}
                	
                    
                }
                // Reached for a non-empty status other than "0", adding the server's msg; with a
                // null or blank status msg stays empty and that empty text is what gets toasted
                // below.
                if (!ok)
                    msg = ErrorMessages.formatErrMsg(activity, R.string.book_track_fail, null, status.msg);
            }
        }
        else
            msg = ErrorMessages.formatErrMsg(activity, R.string.error_network_failed, null, null);
        if (!ok)
        	MessageToast.show(BookDetailActivity.getContext(activity), msg).show();
    }
}
