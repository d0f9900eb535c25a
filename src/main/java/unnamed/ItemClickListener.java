/*
 * Click handler bound to one history row: at click time it fetches the PanguHistoryItem at its
 * position from the adapter and passes it to clickHandler, ignoring the click when none is set.
 */
package unnamed;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
    private int position;
    private HistoryListAdapter holder;
    
    ItemClickListener(HistoryListAdapter hld,int pos) {
        this.position = pos;
        this.holder = hld;
    }
    
    @Override
    public final void onClick(View v) {
        PanguHistoryItem item = (PanguHistoryItem) holder.items.get(position);
        if ( holder.clickHandler != null ){
            holder.clickHandler.onItemSelected( item ); 
        }
    }
}
