/*
 * Click listener bound to one HomeEntry of the web home list adapter. It reads adapter.listener at
 * click time, so a listener set after the row was built is still used.
 */
package unnamed;

import android.view.View;

final class WebHomeTitleClickListener implements View.OnClickListener {
    private WebHomeListAdapter adapter;
    private HomeEntry item;
    WebHomeTitleClickListener(WebHomeListAdapter adapter, HomeEntry item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Opens the entry's url, falling back to link when url is empty. Nothing happens if both
        // are empty or no listener is set.
        if (this.adapter.listener != null) {
        	// url wins. For example, an empty url with a non-empty link opens the link.
        	if (this.item.url != null && this.item.url.length() > 0) {
            	this.adapter.listener.onUrlSelected(this.item.url);
            } else if (this.item.link != null && this.item.link.length() > 0) {
            	this.adapter.listener.onUrlSelected(this.item.link);
            }
        }
    }
}
