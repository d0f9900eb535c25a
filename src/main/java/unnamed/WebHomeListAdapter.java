/*
 * Backs an expandable list whose groups are CategoryItem objects and whose children are HomeEntry
 * lists. Each group's list is read through JsWebRequestManager.readWebsites, using the adapter's
 * listKey and the group's id. getChild stores each list it reads in childCache under the group
 * position, so later calls skip the read. getChildView turns a HomeEntry into a row with a title,
 * an address and up to three phone numbers. Title and phone clicks go back to the WebHomeCallback
 * listener. Registered DataSetObservers hear of changes only when notifyObservers is called.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class WebHomeListAdapter implements ExpandableListAdapter {

	Context context = null;
	String listKey = "";
	WebHomeCallback listener = null;
	ArrayList groups = new ArrayList();
	/**
	 * Maps an Integer group position to that group's ArrayList of HomeEntry; the key is the
	 * position, not the group id.
	 */
	Map childCache = new TreeMap();
	/**
	 * Level handed to ErrorMessages.convertTextSize whenever a view is freshly inflated.
	 */
	int textSizeLevel = 2;

	public WebHomeListAdapter(MainContentViewWebHome v,
			Context context, String listKey, ArrayList groups,
			int textSizeLevel, WebHomeCallback l) {
		super();
		this.context = context;
		this.listKey = listKey;
		// A null groups argument keeps the empty default list, so the constructor never leaves
		// groups null.
		if (groups != null) {
			this.groups = groups;
		}
		this.textSizeLevel = textSizeLevel;
		this.listener = l;
	}

	private ArrayList observers = new ArrayList(10);

	/**
	 * Calls onChanged on each observer added through registerDataSetObserver.
	 */
	public final void notifyObservers() {
		for (Iterator i = observers.iterator(); i.hasNext();) {
			((DataSetObserver) i.next()).onChanged();
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object result = null;
		if (groups != null && groupPosition >= 0
				&& groupPosition < groups.size()) {
			// On a cache miss, a list that reads back null is not stored, so the read is tried
			// again on the next call. Out-of-range group or child positions return null.
			ArrayList child = (ArrayList) childCache
					.get(new Integer(groupPosition));
			if (child == null) {
				CategoryItem g = (CategoryItem) groups.get(groupPosition);
				child = JsWebRequestManager.readWebsites(context, this.listKey,
						g.id);
				if (child != null) {
					childCache.put(new Integer(groupPosition), child);
				}
			}
			if (child != null && childPosition >= 0
					&& childPosition < child.size()) {
				result = child.get(childPosition);
			}
		}
		return result;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child reports id 0, so getCombinedChildId gives groupId * 10000 + 1 for every
		// child of a group.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View v = null;
		boolean isNewView = false;
		if (convertView != null) {
			v = convertView;
		} else {
			v = View.inflate(this.context, R.layout.web_home_list_item, null);
			isNewView = true;
		}

		TextView title = (TextView) v.findViewById(R.id.title);
		TextView address = (TextView) v.findViewById(R.id.address);
		View phone1 = v.findViewById(R.id.phone_1);
		TextView phone1Num = (TextView) v.findViewById(R.id.phone1_num);
		View phone2 = v.findViewById(R.id.phone_2);
		TextView phone2Num = (TextView) v.findViewById(R.id.phone2_num);
		View phone3 = v.findViewById(R.id.phone_3);
		TextView phone3Num = (TextView) v.findViewById(R.id.phone3_num);

		// Text sizes are converted only on newly inflated views, so a recycled convertView is not
		// converted a second time.
		if (isNewView) {
			title.setTextSize(ErrorMessages.convertTextSize(context,
					textSizeLevel, title.getTextSize()));
			address.setTextSize(ErrorMessages.convertTextSize(context,
					textSizeLevel, address.getTextSize()));
			phone1Num.setTextSize(ErrorMessages.convertTextSize(context,
					textSizeLevel, phone1Num.getTextSize()));
			phone2Num.setTextSize(ErrorMessages.convertTextSize(context,
					textSizeLevel, phone2Num.getTextSize()));
			phone3Num.setTextSize(ErrorMessages.convertTextSize(context,
					textSizeLevel, phone3Num.getTextSize()));
		}

		HomeEntry h = (HomeEntry) getChild(groupPosition, childPosition);
		title.setText(h.title);
		address.setText(h.address);

		// both phone fields hold ';'-separated numbers
		ArrayList phones = new ArrayList(5);
		String[] tmpPhones = null;

		// Numbers from phones come before extraPhones; each piece is trimmed and blank pieces are
		// dropped. Example: phones "123; ;456" and extraPhones "789" give [123, 456, 789].
		if (h.phones != null && h.phones.length() > 0) {
			tmpPhones = h.phones.split(";");
			if (tmpPhones != null) {
				for (int i = 0; i < tmpPhones.length; i++) {
					if (tmpPhones[i] != null) {
						tmpPhones[i] = tmpPhones[i].trim();
						if (tmpPhones[i] != null && tmpPhones[i].length() > 0) {
							phones.add(tmpPhones[i]);
						}
					}
				}
			}
		}

		if (h.extraPhones != null && h.extraPhones.length() > 0) {
			tmpPhones = h.extraPhones.split(";");
			if (tmpPhones != null) {
				for (int i = 0; i < tmpPhones.length; i++) {
					if (tmpPhones[i] != null) {
						tmpPhones[i] = tmpPhones[i].trim();
						if (tmpPhones[i] != null && tmpPhones[i].length() > 0) {
							phones.add(tmpPhones[i]);
						}
					}
				}
			}
		}

		// Only the first three collected numbers are shown. A slot with no number is set GONE,
		// which also hides whatever a recycled view showed there.
		if (phones != null && phones.size() > 0) {
			String str = (String) phones.get(0);
			phone1.setVisibility(View.VISIBLE);
			phone1Num.setText(str);
			phone1.setOnClickListener(new Phone1ClickListener(this, str));
		} else {
			phone1.setVisibility(View.GONE);
		}

		if (phones != null && phones.size() > 1) {
			String str = (String) phones.get(1);
			phone2.setVisibility(View.VISIBLE);
			phone2Num.setText(str);
			phone2.setOnClickListener(new Phone2ClickListener(this, str));
		} else {
			phone2.setVisibility(View.GONE);
		}

		if (phones != null && phones.size() > 2) {
			String str = (String) phones.get(2);
			phone3.setVisibility(View.VISIBLE);
			phone3Num.setText(str);
			phone3.setOnClickListener(new Phone3ClickListener(this, str));
		} else {
			phone3.setVisibility(View.GONE);
		}

		// The whole entry goes to the title click handler, while each phone slot carries only its
		// own number.
		title.setOnClickListener(new WebHomeTitleClickListener(this, h));
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Log.d("PanguWebHomeListAdapter", "getChildrenCount:" + groupPosition);
		int result = 0;
		if (groups != null && groupPosition >= 0
				&& groupPosition < groups.size()) {
			ArrayList child = (ArrayList) childCache
					.get(new Integer(groupPosition));
			// Unlike getChild, this method does not store a list it reads into childCache.
			if (child == null) {
				CategoryItem g = (CategoryItem) groups.get(groupPosition);
				child = JsWebRequestManager.readWebsites(context, this.listKey,
						g.id);
			}
			// With no readable list, the listener is told the group position through
			// onPositionSelected and the group reports zero children.
			if (child == null) {
				if (listener != null) {
					listener.onPositionSelected(groupPosition);
				}
				result = 0;
			} else {
				result = child.size();
			}
		}
		return result;
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		// Example: group 3, child 5 gives 30006; the +1 keeps child ids apart from the group's own
		// 30000 while childId stays below 9999.
		return groupId * 10000 + childId + 1;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return groupId * 10000;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object result = null;
		if (groups != null && groupPosition >= 0
				&& groupPosition < groups.size()) {
			result = groups.get(groupPosition);
		}
		return result;
	}

	@Override
	public int getGroupCount() {
		if (groups != null) {
			return groups.size();
		}
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Group ids are just positions, matching hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = null;
		boolean isNewView = false;
		if (convertView != null) {
			v = convertView;
		} else {
			v = View.inflate(this.context, R.layout.web_home_list_group_item,
					null);
			isNewView = true;
		}
		TextView title = (TextView) v.findViewById(R.id.title);
		ImageView arrow = (ImageView) v.findViewById(R.id.arrow);

		if (isNewView) {
			title.setTextSize(ErrorMessages.convertTextSize(context,
					textSizeLevel, title.getTextSize()));
		}

		CategoryItem g = (CategoryItem) getGroup(groupPosition);
		title.setText(g.name);

		// The arrow image follows the expanded state on each bind, so recycled views show the
		// right arrow.
		if (isExpanded) {
			arrow.setImageResource(R.drawable.webhome_list_expand_icon);
		} else {
			arrow.setImageResource(R.drawable.webhome_list_shrink_icon);
		}
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return groups.isEmpty();
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		Log.d("PanguWebHomeListAdapter", "onGroupCollapsed: " + groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		Log.d("PanguWebHomeListAdapter", "onGroupExpanded: " + groupPosition);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		Log.d("PanguWebHomeListAdapter", "registerDataSetObserver:" + observer);
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		Log.d("PanguWebHomeListAdapter", "unregisterDataSetObserver:"
				+ observer);
		// Removing only when present makes unregistering an unknown observer a no-op.
		if (observers.contains(observer)) {
			observers.remove(observer);
		}
	}

}
