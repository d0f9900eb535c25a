/*
 * Opens the activity's popup menu when a content row's option line is clicked, passing the tapped
 * view and the item captured at construction.
 */
package unnamed;

import android.view.View;

final class ItemOptionClickListener implements View.OnClickListener {
    private SubListAdapter adapter;
    private SubjectHomeContent item;

    ItemOptionClickListener(SubListAdapter adapter, SubjectHomeContent item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        adapter.activity.showPopupMenu(view, item);
    }
}
