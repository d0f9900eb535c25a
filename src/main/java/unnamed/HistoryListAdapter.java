/*
 * Supplies the history list rows. Each row shows a checkbox icon, an HTML-rendered title and URL,
 * and a time. Tapping the icon toggles the item's enabled flag through CheckboxToggleListener, and
 * tapping the content area goes through an ItemClickListener tied to the adapter and the row
 * position.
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

/**
 * Adapter for the history list. The items list is the caller's own, so checkbox toggles change the
 * enabled flag on the same PanguHistoryItem objects.
 */
public final class HistoryListAdapter implements ListAdapter {
	
	public HistoryListAdapter(Context context, ArrayList items, ItemSelectionListener clickHandler) {
		this.context = context;
		// When items is null the adapter keeps its own empty list, so getCount returns 0 instead
		// of failing.
		if (items != null) {
			this.items = items;
		}
		this.clickHandler = clickHandler;
	}

	@Override
	public final boolean areAllItemsEnabled() {
		// Returning false here and from isEnabled makes the list treat every row as not clickable,
		// so clicks reach the row's own child listeners only.
		return false;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int paramInt) {
		return items.get(paramInt);
	}

	@Override
	public final long getItemId(int paramInt) {
		// Every row reports id 0, which agrees with hasStableIds returning false.
		return 0L;
	}

	@Override
	public final int getItemViewType(int paramInt) {
		return 0;
	}

	@Override
	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		Object localObject;
		// A recycled row view is reused as-is. All fields and listeners are set again below so
		// that no state carries over from the row it last showed.
		if (paramView == null) {
			localObject = View.inflate(this.context, R.layout.mypangu_history_list_item, null);
		} else {
			localObject = paramView;
		}
		ImageView localImageView2 = (ImageView) ((View) localObject).findViewById(R.id.checkbox);
		View localView = ((View) localObject).findViewById(R.id.content);
		TextView localTextView1 = (TextView) ((View) localObject).findViewById(R.id.title);
		TextView localTextView2 = (TextView) ((View) localObject).findViewById(R.id.time);
		TextView localTextView3 = (TextView) ((View) localObject).findViewById(R.id.url);
		PanguHistoryItem localHistoryItem = (PanguHistoryItem) this.items.get(paramInt);
		localImageView2.setImageResource(localHistoryItem.enabled?R.drawable.account_checkbox_on:R.drawable.account_checkbox_off);
		localTextView1.setText(Html.fromHtml(localHistoryItem.title));
		localTextView3.setText(Html.fromHtml(localHistoryItem.url));
		localTextView2.setText(localHistoryItem.time);
		// New listeners are made on each bind because a recycled view may now show a different
		// position.
		localImageView2.setOnClickListener(new CheckboxToggleListener(this, paramInt, localImageView2));
		localView.setOnClickListener(new ItemClickListener(this, paramInt));
		return (View) localObject;
	}

	@Override
	public final int getViewTypeCount() {
		// There is one row layout, matching the type 0 returned by getItemViewType.
		return 1;
	}

	@Override
	public final boolean hasStableIds() {
		return false;
	}

	@Override
	public final boolean isEmpty() {
		return this.items.isEmpty();
	}

	@Override
	public final boolean isEnabled(int paramInt) {
		return false;
	}

	@Override
	public final void registerDataSetObserver(DataSetObserver paramDataSetObserver) {
		this.observers.add(paramDataSetObserver);
	}

	@Override
	public final void unregisterDataSetObserver(DataSetObserver paramDataSetObserver) {
		// Unregistering an observer that was never added does nothing.
		if (observers.contains(paramDataSetObserver)) {
			observers.remove(paramDataSetObserver);
		}
	}
	
	private Context context = null;
	ArrayList items = new ArrayList();
	ItemSelectionListener clickHandler = null;
	private ArrayList observers = new ArrayList(10);
}
