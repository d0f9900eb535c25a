/*
 * Logs each child tap in the home view's expandable list. Returning false leaves the event
 * unconsumed, so the list's default handling still runs; the constructor keeps no reference to the
 * view.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

public final class HomeChildClickListener implements ExpandableListView.OnChildClickListener {
	
	public HomeChildClickListener(MainContentViewWebHome homeView) {
	}
	
	@Override
	public final boolean onChildClick(ExpandableListView paramExpandableListView, View paramView, int groupPosition, int childPosition, long id) {
		Log.d("MainContentViewWebHome", "onChildClick. groupPosition:"+groupPosition + ", childPosition:" + childPosition + ", id:" + id);
		return false;
	}
}
