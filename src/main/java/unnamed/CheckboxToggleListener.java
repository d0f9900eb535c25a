/*
 * Toggles the checkbox of one history row. It flips the enabled flag of the item at the row's
 * position and swaps the icon to match. The delete and share listeners read this flag to decide
 * which items are selected.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.welrerio.panguso.R;

final class CheckboxToggleListener implements View.OnClickListener {
	CheckboxToggleListener(HistoryListAdapter adapter, int position, ImageView icon) {
		this.adapter = adapter;
		this.position = position;
		this.icon = icon;
	}

	@Override
	public final void onClick(View view) {
		// The position is the one captured when the row was bound in getView, which sets a new
		// listener on every bind.
		PanguHistoryItem item = (PanguHistoryItem) this.adapter.items.get(this.position);
		item.enabled = !item.enabled;
		icon.setImageResource(item.enabled ? R.drawable.account_checkbox_on
				: R.drawable.account_checkbox_off);
	}
	
	private HistoryListAdapter adapter;
	private int position;
	private ImageView icon;
}
