/*
 * Binds a list of entry objects to rows showing a checkbox image, title, memo, url and date. Each
 * row's checkbox and content area get click listeners that hold this adapter and the row position.
 * The checkbox listener flips the entry's enabled flag, and the content listener hands the entry
 * to the item listener. The list passed in is stored by reference and read by position on every
 * call, so changes to it show on the next redraw.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welrerio.panguso.R;

import java.util.ArrayList;

public final class FavListAdapter implements ListAdapter {
	private ArrayList observers;
	FavItemListener listener;
	ArrayList items;
	private Context context;

	/**
	 * A null items list falls back to an empty list, so getCount returns 0 instead of failing.
	 */
	public FavListAdapter(Context context, ArrayList items, FavItemListener listener) {
		this.observers = new ArrayList(10);
		this.context = null;
		this.items = new ArrayList();
		this.listener = null;
		
		this.context = context;
		if (items != null)
			this.items = items;
		this.listener = listener;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return false;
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
		return 0L;
	}

	@Override
	public final int getItemViewType(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled row is reused; its texts, image and both listeners are all set again below,
		// so nothing from the row's previous position carries over.
		if (convertView == null)
			view = View.inflate(context, R.layout.mypangu_fav_list_item, null);
		else
			view = convertView;
		ImageView checkbox = (ImageView) view.findViewById(R.id.checkbox);
		View content = view.findViewById(R.id.content);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView desc = (TextView) view.findViewById(R.id.desc);
		TextView front = (TextView) view.findViewById(R.id.time);
		TextView url_txt = (TextView) view.findViewById(R.id.url);
		FavoriteItem item = (FavoriteItem) items.get(position);
		checkbox.setImageResource(item.enabled ? R.drawable.account_checkbox_on : 
			R.drawable.account_checkbox_off);
		title.setText(Html.fromHtml(item.title));
		desc.setText(Html.fromHtml(item.memo));
		url_txt.setText(item.url);
		front.setText(item.date);
		checkbox.setOnClickListener(new FavCheckClickListener(this, position, checkbox));
		content.setOnClickListener(new FavContentClickListener(this, position));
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
		// Rows report themselves as not enabled, so the list's own item click does not fire; taps
		// are handled only by the per-row listeners set in getView.
		return false;
	}

	@Override
	public final void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		if (observers.contains(observer))
			observers.remove(observer);
	}
}
