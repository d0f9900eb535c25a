/*
 * Handles the reply to a subscription delete request. On status "0" it sets selectMode and calls
 * openGprs, leaving the progress indicator up; SubListContentCallback later clears selectMode and
 * shows the success toast. Each failure path hides the progress and shows a toast: the server's
 * status and message, a generic delete-failed text, or the network error.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguSubListActivity;

public final class SubDeleteCallback extends FetchCallback {
    private MyPanguSubListActivity activity;

    public SubDeleteCallback(MyPanguSubListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int httpCode, String url, String info, byte[] data, Object tag) {
        Log.d("MyPanguSubListActivity", "request new home category return. http: " + httpCode + ", data:" + data);
        String message = "";
        boolean handled = false;
        if (200 == httpCode && data != null && data.length > 0) {
            StatusInfo status = StatusInfo.parseStatus(data);
            if (status != null && status.status != null && status.status.length() > 0) {
                if ("0".equals(status.status)) {
                    // selectMode tells the next list load to report that the deletion succeeded.
                    this.activity.selectMode = true;
                    this.activity.openGprs();
                    handled = true;
                }
                if (!handled) {
                    this.activity.showProgress(false, -1);
                    message = ErrorMessages.formatErrMsg(this.activity.context, R.string.sub_del_fail, status.status, status.msg);
                }
            } else {
                this.activity.showProgress(false, -1);
                message = this.activity.getString(R.string.sub_del_fail);
            }
        } else {
            this.activity.showProgress(false, -1);
            message = ErrorMessages.formatErrMsg(this.activity.context, R.string.error_network_failed, null, null);
        }
        if (!handled) {
            MessageToast.show(this.activity.context, message).show();
        }
    }
}
