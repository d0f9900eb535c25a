/*
 * Handles a subscribe response for one HomeContent row. It clears requestId and the progress
 * indicator. On a 200 response with status "0" it sets the row's background to the checked
 * drawable, marks the item subscribed = "1" and toasts a success message chosen by the mode flag.
 * Other results toast the network-failure or subscribe-failed message.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

public final class SubscribeAddCallback extends FetchCallback {

    private MainContentViewNewsHome home;
    private View view;
    private HomeContent category;
    private boolean subscribeMode;

    public SubscribeAddCallback(MainContentViewNewsHome newshome,
            View view2, HomeContent content, boolean flag) {
        home = newshome;
        view = view2;
        category = content;
        subscribeMode = flag;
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
                    // Local state changes only after the server confirms, so a failed request
                    // leaves the row's look and the item's flag as they were.
                    view.setBackgroundResource(R.drawable.list_item_checkon);
                    category.subscribed = "1";
                    // A true subscribeMode selects the plain success text, false the mail variant.
                    if (subscribeMode)
                        MessageToast.show(home.activity,
                                home.activity.getString(R.string.sub_add_success))
                                .show();
                    else
                        MessageToast
                                .show(home.activity,
                                        home.activity
                                                .getString(R.string.sub_add_success_mail))
                                .show();
                }
                // success is set for any "0" status, so only a nonzero status, or a missing one
                // that leaves no message, reaches here.
                if (!success)
                    msg = ErrorMessages.formatErrMsg(home.activity,
                            R.string.sub_add_fail, statusInfo.status,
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
