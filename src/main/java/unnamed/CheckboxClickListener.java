/*
 * Toggles one subscription's selection when its checkbox is tapped, writing the flag into the
 * activity's selectedStates at the group position fixed at construction. The drawable is changed
 * in place, so the adapter is not reloaded.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;

final class CheckboxClickListener implements View.OnClickListener {
    private SubListAdapter adapter;
    private int position;

    CheckboxClickListener(SubListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        adapter.activity.selectedStates[position] = !adapter.activity.selectedStates[position];
        if (adapter.activity.selectedStates[position]) {
            view.setBackgroundResource(R.drawable.account_checkbox_on);
        } else {
            view.setBackgroundResource(R.drawable.account_checkbox_off);
        }
    }
}
