/*
 * Passes a click on a row's option view to the owning adapter's actions, with that view and the
 * row's item. Nothing happens when the adapter's actions is null.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

final class NewsHomeOptionClickListener implements View.OnClickListener {
    private NewsListAdapter owner;
    private TextView optionView;
    private HomeContent item;

    NewsHomeOptionClickListener(NewsListAdapter owner, TextView optionView, HomeContent item) {
        this.owner = owner;
        this.optionView = optionView;
        this.item = item;
    }

    public final void onClick(View v) {
        Log.d("PanguNewsHomeListAdapter", "onClickOption");
        if (owner.actions != null)
            owner.actions.showOptions(optionView, item);
    }
}
