/*
 * Lays out each group's entries inside the group view itself, in rows of four, instead of as
 * expandable children, since getChildrenCount is always 0. getGroup also loads data: it reads the
 * group's HomeEntry list into childCache, or calls the listener's onPositionSelected when nothing
 * can be read. getGroupView calls getGroup before it reads the cache. Type 1 groups show icons
 * fetched by a WebHomeImageLoader and handled by WebSiteIconClickListener. Other groups show entry
 * titles handled by LineItemClickListener.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

import java.util.ArrayList;

public final class WebSitesListAdapter extends WebHomeListAdapter {

	/**
	 * Loads entry icons into ImageViews; built from the MainContentViewWebHome passed to the
	 * constructor.
	 */
	private WebHomeImageLoader iconLoader;

	public WebSitesListAdapter(MainContentViewWebHome v,
			Context context, String listKey, ArrayList groups,
			int textSizeLevel, WebHomeCallback l) {
		super(v, context, listKey, groups, textSizeLevel, l);
		iconLoader = new WebHomeImageLoader(v);
	}

	@Override
	public final boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public final int getChildrenCount(int groupPosition) {
		Log.d("PanguWebHomeListAdapterWebSites", "getChildrenCount:"
				+ groupPosition);
		// Zero children for every group; entries are drawn inside getGroupView instead.
		return 0;
	}

	@Override
	public final Object getGroup(int groupPosition) {
		Object result = null;
		if (groups != null && groupPosition >= 0
				&& groupPosition < groups.size()) {
			result = groups.get(groupPosition);
			CategoryItem g = (CategoryItem) result;
			ArrayList list = (ArrayList) childCache.get(new Integer(
					groupPosition));
			// Cached lists are reused; otherwise the list is read again and stored only when it is
			// non-null.
			if (list == null) {
				list = JsWebRequestManager.readWebsites(context, this.listKey,
						g.id);
			}

			// A group is still returned when its list is missing, so getGroupView can bind its
			// title and then clear its rows.
			if (list == null) {
				/* no data yet, notify the listener */
				if (listener != null) {
					listener.onPositionSelected(groupPosition);
				}
			} else {
				childCache.put(new Integer(groupPosition), list);
			}
		}
		return result;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public final boolean isEmpty() {
		return groups.isEmpty();
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		View v = null;
		// A new view is inflated on every call and convertView is ignored, so the row trimming
		// below starts from the layout's own children. The root consumes touches through
		// ItemTouchListener.
		v = View.inflate(this.context, R.layout.web_home_list_item_website,
				null);
		v.setOnTouchListener(new ItemTouchListener(this));

		TextView title = (TextView) v.findViewById(R.id.item_title);
		LinearLayout itemList = (LinearLayout) v.findViewById(R.id.item_list);

		CategoryItem tmpGroup = (CategoryItem) getGroup(groupPosition);

		int type = tmpGroup.type;

		if (tmpGroup.name != null && tmpGroup.name.length() > 0) {
			title.setText(tmpGroup.name);
			title.setVisibility(View.VISIBLE);
		} else {
			title.setVisibility(View.GONE);
		}

		// Type 2 groups get a white background on the row container.
		if (2 == tmpGroup.type) {
			Log.d("PanguWebHomeListAdapterWebSites", "set bg!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			itemList.setBackgroundColor(0xffffffff);
			itemList.setBackgroundResource(R.color.white);
		}

		ArrayList list = (ArrayList) childCache.get(new Integer(groupPosition));
		if (list != null && list.size() > 0) {
			// four entries per row
			int size = list.size();
			// Ceiling division: 9 entries give 9 / 4 = 2, and 4 * 2 < 9 adds a third row.
			int rowCount = size / 4;
			if (4 * rowCount < size) {
				rowCount++;
			}

			int realRowCount = itemList.getChildCount();
			// Surplus rows are removed from the end until the count matches the entries.
			while (realRowCount > rowCount && realRowCount > 0) {
				itemList.removeViewAt(realRowCount - 1);
				realRowCount--;
			}

			if (tmpGroup.type == 1) {
				View ll;
				ImageView[] views;
				String url;
				// Icon groups hide the title even when a name was set above.
				title.setVisibility(View.GONE);

				int index = 0;
				int rowIndex = 0;
				for (int i = 0; i < size; i++) {
					HomeEntry entry = (HomeEntry) list.get(i);
					// Entry i goes to row i / 4 and slot i - row * 4; e.g. i = 6 lands in row 1,
					// slot 2. Rows past the existing ones are inflated and appended.
					index = i / 4;
					if (index < realRowCount) {
						ll = itemList.getChildAt(index);
					} else {
						realRowCount++;
						ll = View.inflate(this.context,
								R.layout.web_home_icon_item, null);
						itemList.addView(ll, new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
					}

					views = new ImageView[]{
					        (ImageView) ll.findViewById(R.id.icon_0),
					        (ImageView) ll.findViewById(R.id.icon_1),
					        (ImageView) ll.findViewById(R.id.icon_2),
					        (ImageView) ll.findViewById(R.id.icon_3)};
					rowIndex = i - index * 4;
					if (views[rowIndex] != null) {
						url = StringUtil.buildHttpUrl(entry.iconUrl,
								AppConfig.getInstance(context)
								.serviceHost);
						iconLoader.display(url, views[rowIndex]);
						views[rowIndex]
						      .setOnClickListener(new WebSiteIconClickListener(
								this, entry));

						// After the last entry, the rest of its row is hidden; e.g. 6 entries
						// leave slots 2 and 3 of row 1 GONE.
						if (i >= (size - 1)) {
							rowIndex++;
							while (rowIndex < 4) {
								views[rowIndex].setVisibility(View.GONE);
								rowIndex++;
							}
						}
					}
				}
			} else {
				View ll;
				TextView[] views;

				int index = 0;
				int rowIndex = 0;
				for (int i = 0; i < size; i++) {
					HomeEntry entry = (HomeEntry) list.get(i);
					index = i / 4;
					// Only newly inflated text rows get their sizes converted, so a reused row is
					// not scaled again.
					boolean doFontSizeConvert = false;
					if (index < realRowCount) {
						ll = itemList.getChildAt(index);
					} else {
						realRowCount++;
						ll = View
								.inflate(
										this.context,
										R.layout.web_home_list_item_website_line,
										null);
						itemList.addView(ll, new LinearLayout.LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT));
						doFontSizeConvert = true;
					}

					views = new TextView[] { (TextView) ll.findViewById(R.id.item1),
					        (TextView) ll.findViewById(R.id.item2),
					        (TextView) ll.findViewById(R.id.item3),
					        (TextView) ll.findViewById(R.id.item4) };

					if (doFontSizeConvert) {
						for (int j = 0; j < views.length; j++) {
							views[j].setTextSize(ErrorMessages
									.convertTextSize(
											context,
											textSizeLevel,
											views[j].getTextSize()));
						}
					}

					rowIndex = i - index * 4;
					if (views[rowIndex] != null) {
						views[rowIndex].setText(entry.title);
						// A used slot is set VISIBLE, and the unused slots after the last entry
						// are set GONE below, using the same indexing as icon rows.
						views[rowIndex].setVisibility(View.VISIBLE);
						views[rowIndex]
						      .setOnClickListener(new LineItemClickListener(
								this, entry));

						if (i >= (size - 1)) {
							rowIndex++;
							while (rowIndex < 4) {
								views[rowIndex].setVisibility(View.GONE);
								rowIndex++;
							}
						}
					}
				}
			}
		} else {
			// With no cached entries, all rows are removed and only the title area remains.
			itemList.removeAllViews();
		}

		return v;
	}
}
