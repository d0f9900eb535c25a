/*
 * Opens the web content for one item when its title is tapped, passing true and the item's url
 * captured at construction to showWebContent.
 */
package unnamed;

import android.view.View;

final class TitleClickListener implements View.OnClickListener {
    private SubListAdapter adapter;
    private String contentId;

    TitleClickListener(SubListAdapter adapter, String contentId) {
        this.adapter = adapter;
        this.contentId = contentId;
    }

    @Override
    public final void onClick(View view) {
        adapter.activity.showWebContent(true, contentId);
    }
}
