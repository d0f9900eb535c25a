/*
 * Handles the reply that loads the user's subscription list. It hides the progress indicator and
 * clears loading. On status "0" with items, it replaces activity.groups, writes the raw reply to a
 * cache file, resets the selections and redraws. An empty list or a network failure clears
 * enabledFlag, which turns off select-all and delete in ActionClickListener, and failures that
 * carry a status show the server message.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguSubListActivity;

import java.io.File;
import java.util.ArrayList;

public final class SubListContentCallback extends FetchCallback {
    private MyPanguSubListActivity activity;

    public SubListContentCallback(MyPanguSubListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int httpCode, String url, String info, byte[] data, Object tag) {
        Log.d("MyPanguSubListActivity", "request MyPanguSubList content return. http: " + httpCode + ", data:" + data);
        activity.showProgress(false, -1);
        activity.loading = false;
        String message = "";
        boolean handled = false;
        if (200 == httpCode && data != null && data.length > 0) {
            StatusInfo status = StatusInfo.parseStatus(data);
            if (status != null && status.status != null && status.status.length() > 0) {
                if ("0".equals(status.status)) {
                    handled = true;
                    ArrayList<SubscriptionItem> items = SubscriptionItem.parseSubscriptions(data);
                    if (items != null && items.size() > 0) {
                        activity.groups = items;
                        String cacheDir = activity.getCacheDir().toString();
                        // Joins the cache dir and the fixed subpath with exactly one separator: a
                        // cache dir of "c" or "c/" both give
                        // "c/my_sub_content/cat_list/my_sub_file" where the separator is "/".
                        FileStore.write((cacheDir.endsWith(File.separator) ? cacheDir : (new StringBuilder()).append(cacheDir).append(File.separator).toString()) + "my_sub_content" + File.separator + "cat_list" + File.separator + "my_sub_file", data);
                        // A new all-false array sized to the list keeps selectedStates aligned
                        // with groups by index.
                        activity.selectedStates = new boolean[items.size()];
                        MyPanguSubListActivity.reloadAdapter(activity);
                        // SubDeleteCallback sets selectMode after a successful delete, so this
                        // reload is where that success is reported.
                        if (activity.selectMode) {
                            activity.selectMode = false;
                            MessageToast.show(activity.context, activity.context.getString(R.string.sub_del_success)).show();
                        }
                        Log.e("MyPanguSubListActivity", "cat size:" + items.size());
                    } else {
                        // An empty list ends select mode and disables select-all and delete.
                        activity.selectMode = false;
                        activity.enabledFlag = false;
                        MessageToast.show(activity.context, activity.context.getString(R.string.sub_null)).show();
                    }
                }
                if (!handled) {
                    message = ErrorMessages.formatErrMsg(activity.context, R.string.mainview_news_load_failed, status.status, status.msg);
                }
            } else {
                // A reply without a readable status ends in an empty toast below.
                message = "";
            }
        } else {
            activity.enabledFlag = false;
            message = ErrorMessages.formatErrMsg(activity.context, R.string.error_network_failed, null, null);
        }
        if (!handled) {
            MessageToast.show(activity.context, message).show();
        }
    }
}
