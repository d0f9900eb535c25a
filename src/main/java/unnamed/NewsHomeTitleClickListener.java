/*
 * When the title is clicked, opens the bound item through the owning NewsListAdapter's actions.
 * The click is ignored if actions is null. The stored title view is not used.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

final class NewsHomeTitleClickListener implements View.OnClickListener {
    private NewsListAdapter owner;
    private TextView titleView;
    private HomeContent item;

    NewsHomeTitleClickListener(NewsListAdapter nla, TextView titleView, HomeContent item) {
        this.owner = nla;
        this.titleView = titleView;
        this.item = item;
    }

    public final void onClick(View v) {
        Log.d("PanguNewsHomeListAdapter", "onClickTitle");
        if (owner.actions != null)
            owner.actions.openItem(item);
    }
}
