/*
 * Click listener for a site icon, bound to one HomeEntry of the web sites list adapter. The
 * adapter's listener is looked up at each click rather than captured at construction.
 */
package unnamed;

import android.view.View;

final class WebSiteIconClickListener implements View.OnClickListener {
    private WebSitesListAdapter adapter;
    private HomeEntry item;
    WebSiteIconClickListener(WebSitesListAdapter adapter, HomeEntry item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // Opens the entry's url, or its link when url is empty. Nothing happens without a listener
        // or when both are empty.
        if (this.adapter.listener != null) {
        	// A null url is treated like an empty one, so the link is tried next.
        	if (this.item.url != null && this.item.url.length() > 0) {
            	this.adapter.listener.onUrlSelected(this.item.url);
            } else if (this.item.link != null && this.item.link.length() > 0) {
            	this.adapter.listener.onUrlSelected(this.item.link);
            }
        }
    }
}
