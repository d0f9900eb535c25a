/*
 * Shows a fixed list of icon and text pairs, inflating a row layout and filling it from each
 * item's resource ids. Every row is enabled and its id is its position. Observer registration does
 * nothing here, so changes to the list are not reported to the view.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welrerio.panguso.R;

import java.util.ArrayList;

public final class SimpleListAdapter implements ListAdapter {
	private Context context;
	private ArrayList items;

	/**
	 * A null list becomes an empty one, so getCount and isEmpty still work without items.
	 */
	public SimpleListAdapter(Context context, ArrayList items) {
		this.context = null;
		this.items = new ArrayList();
		this.context = context;
		if (items != null)
			this.items = items;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The position is used as the id; hasStableIds is false, so the list does not rely on ids
		// staying the same across changes.
		return position;
	}

	@Override
	public final int getItemViewType(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null) {
			view = View.inflate(context, R.layout.my_pangu_item, null);
		} else {
			view = (View)convertView;
		}
		ImageView iconView = (ImageView)view.findViewById(R.id.icon);
		TextView textView = (TextView)view.findViewById(R.id.text);

		// Items must be IconTextItem; textRes goes to setText as a string resource id, not as
		// literal text.
		IconTextItem item = (IconTextItem)getItem(position);
		iconView.setImageResource(item.iconRes);
		textView.setText(item.textRes);
		return view;
	}

	@Override
	public final int getViewTypeCount() {
		return 1;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public final boolean isEnabled(int position) {
		return true;
	}

	@Override
	public final void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		
	}
}
