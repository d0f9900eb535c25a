/*
 * Handles the back, select-all and delete buttons of the subscription list screen by reading and
 * changing shared state on the activity. Select-all and delete act only while the activity is not
 * loading, and both depend on enabledFlag, which SubListContentCallback clears when the list comes
 * back empty or the request fails. The selectedStates array is indexed like activity.groups, so
 * position i in one names the same subscription in the other.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguSubListActivity;

public final class ActionClickListener implements View.OnClickListener {
    final MyPanguSubListActivity activity;

    public ActionClickListener(MyPanguSubListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.nav_back_btn:
                activity.finish();
                return;
            case R.id.btn_all_select:
                // Select-all flips one flag and copies it into every entry, so a second tap clears
                // all selections; reloadAdapter then redraws the checkboxes.
                if (!activity.loading && activity.enabledFlag) {
                    activity.allSelected = !activity.allSelected;
                    if (activity.allSelected) {
                        activity.selectAllButton.setText(R.string.sub_cancel);
                    } else {
                        activity.selectAllButton.setText(R.string.sub_all_select);
                    }
                    int count = activity.selectedStates.length;
                    for (int i = 0; i < count; ++i) {
                        activity.selectedStates[i] = activity.allSelected;
                    }
                    MyPanguSubListActivity.reloadAdapter(activity);
                    return;
                }
                break;
            case R.id.btn_del_sub:
                if (!activity.loading) {
                    if (activity.enabledFlag) {
                        int count = activity.selectedStates.length;
                        // Collects the ids of checked subscriptions as a comma-terminated list,
                        // e.g. checked ids 4 and 9 give "4,9,"; the deletion itself waits for the
                        // confirm dialog.
                        StringBuffer ids = new StringBuffer();

                        for (int i = 0; i < count; ++i) {
                            if (activity.selectedStates[i]) {
                                ids.append(((SubscriptionItem) activity.groups.get(i)).id).append(",");
                            }
                        }

                        if (ids.length() > 0) {
                            DialogUtils.showConfirmDlg(activity.context, null, activity.context.getString(R.string.sub_delete_item_confirm), new SubDeleteConfirmListener(this, ids), null);
                            return;
                        }

                        MessageToast.show(activity.context, activity.context.getString(R.string.sub_no_select_delete_item)).show();
                    } else {
                        MessageToast.show(activity.context, activity.context.getString(R.string.sub_null)).show();
                        return;
                    }
                }
                break;
            default:
                return;
        }
    }
}
