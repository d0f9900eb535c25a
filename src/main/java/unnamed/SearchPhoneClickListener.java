/*
 * Click listener bound to one AdItem. It forwards a phone tap to the adapter's listener.
 * owner.listener is read at click time, so a listener set after this object is created still
 * receives the tap, and a null listener drops it.
 */
package unnamed;

import android.util.Log;
import android.view.View;

final class SearchPhoneClickListener implements View.OnClickListener {
    private AdviseListAdapter owner;
    private AdItem item;

    SearchPhoneClickListener(AdviseListAdapter owner, AdItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        Log.d("SearchResultWidthAdviseAdapter", "onClickPhone");

        if (owner.listener != null) {
            owner.listener.onPhoneClicked(item);
        }
    }
}
