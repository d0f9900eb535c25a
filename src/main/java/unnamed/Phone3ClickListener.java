/*
 * Click handler for the third phone slot of a child row: it passes that slot's number to
 * onTitleSelected on the adapter's listener, if one is set. Each instance holds one number.
 */
package unnamed;

import android.view.View;

final class Phone3ClickListener implements View.OnClickListener {
    private WebHomeListAdapter adapter;
    private String number;

    Phone3ClickListener(WebHomeListAdapter adapter, String s) {
        this.adapter = adapter;
        this.number = s;
    }

    @Override
    public final void onClick(View v) {
        if (this.adapter.listener != null) {
        	this.adapter.listener.onTitleSelected(this.number);
        }
    }
}
