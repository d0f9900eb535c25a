/*
 * Handles the server reply for one category's content in the subscription list. It hides the
 * progress indicator and checks the parsed status. On status "0" with at least one parsed item, it
 * stores the items on the activity, saves the raw reply under the category id, swaps a new
 * ContentGroup into the expanded group and redraws. Any other outcome is reported in a toast.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguSubListActivity;

import java.util.ArrayList;

public final class CategoryLoadCallback extends FetchCallback {
    private MyPanguSubListActivity activity;
    private String categoryId;

    public CategoryLoadCallback(MyPanguSubListActivity activity, String categoryId) {
        this.activity = activity;
        this.categoryId = categoryId;
    }

    @Override
    public final void onResult(int httpCode, String url, String info, byte[] data, Object tag) {
        Log.d("MyPanguSubListActivity", "request new home category return. http: " + httpCode + ", data:" + data);
        activity.showProgress(false, -1);
        String message = "";
        boolean handled = false;
        if (200 == httpCode && data != null && data.length > 0) {
            StatusInfo status = StatusInfo.parseStatus(data);
            if (status != null && status.status != null && status.status.length() > 0) {
                // Status "0" counts as handled even when no items parse, so an empty category
                // brings neither a change nor a toast.
                if ("0".equals(status.status)) {
                    handled = true;
                    ArrayList<SubjectHomeContent> contents = SubjectHomeContent.parseContents(data);
                    if (contents != null && contents.size() > 0) {
                        activity.expandedStates = contents;
                        SubjectHomeContent.saveContents(activity.context, categoryId, data);
                        activity.childDataList.set(activity.expandedGroup, new ContentGroup(activity, categoryId, activity.expandedStates));
                        MyPanguSubListActivity.reloadAdapter(activity);
                    }
                }
                if (!handled) {
                    message = ErrorMessages.formatErrMsg(activity.context, R.string.mainview_news_load_failed, status.status, status.msg);
                }
            } else {
                // A reply with no readable status still reaches the toast below, with an empty
                // message.
                message = "";
            }
        } else {
            message = ErrorMessages.formatErrMsg(activity.context, R.string.error_network_failed, null, null);
        }
        if (!handled) {
            MessageToast.show(activity.context, message).show();
        }
    }
}
