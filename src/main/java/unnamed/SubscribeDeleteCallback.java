/*
 * Handles an unsubscribe response in the same way as SubscribeAddCallback. After clearing
 * requestId and the progress indicator, a 200 response with status "0" sets the row to the
 * unchecked drawable, marks the item subscribed = "0" and toasts success. Any other result toasts
 * the network-failure or delete-failed message.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

public final class SubscribeDeleteCallback extends FetchCallback {

    private MainContentViewNewsHome home;
    private View view;
    private HomeContent category;

    public SubscribeDeleteCallback(MainContentViewNewsHome newshome,
            View view2, HomeContent content) {
        home = newshome;
        view = view2;
        category = content;
    }

    @Override
    public final void onResult(int code, String url, String s1, byte[] abyte0,
            Object obj) {
        String msg = "";
        boolean success = false;
        Log.d("MainContentViewNewsHome", "request new home category return. http: "
                + code + ", data:" + abyte0);
        // Cleared on every path, before the body is examined.
        home.requestId = -1;
        home.showProgress(false, -1);
        if (200 == code && abyte0 != null && abyte0.length > 0) {
            StatusInfo statusInfo = StatusInfo.parseStatus(abyte0);
            if (statusInfo != null && statusInfo.status != null
                    && statusInfo.status.length() > 0) {
                if ("0".equals(statusInfo.status)) {
                    success = true;
                    // The view and the item change together and only on server confirmation, which
                    // keeps the row's look in step with subscribed.
                    view.setBackgroundResource(R.drawable.list_item_checkoff);
                    category.subscribed = "0";
                    MessageToast.show(home.activity,
                            home.activity.getString(R.string.sub_del_success))
                            .show();
                }
                // Only a nonzero status reaches here, since any "0" sets success.
                if (!success)
                    msg = ErrorMessages.formatErrMsg(home.activity,
                            R.string.sub_del_fail, statusInfo.status,
                            statusInfo.msg);
            }
        } else {
            msg = ErrorMessages.formatErrMsg(home.activity,
                    R.string.error_network_failed, null, null);
        }
        if (!success)
            MessageToast.show(home.activity, msg).show();
    }
    
}
