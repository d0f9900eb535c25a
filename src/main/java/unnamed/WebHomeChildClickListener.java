/*
 * Handles clicks on child rows of the web home expandable list. It reads the HomeEntry from the
 * list's adapter and hands one URL to home.listener.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

/**
 * A site row of the web home list: opens the site's web page, or its wap page when it has none.
 */
public final class WebHomeChildClickListener implements ExpandableListView.OnChildClickListener {
	private MainContentViewWebHome home;

	public WebHomeChildClickListener(MainContentViewWebHome home) {
		this.home = home;
	}

	@Override
	public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		HomeEntry entry = (HomeEntry) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		// Returning false when there is no entry or no listener lets the list apply its default
		// child click handling.
		if (entry == null || home.listener == null) {
			return false;
		}
		if (entry.url != null && entry.url.length() > 0) {
			home.listener.onUrlSelected(entry.url);
		} else if (entry.link != null && entry.link.length() > 0) {
			home.listener.onUrlSelected(entry.link);
		}
		// True marks the click as handled even when both url and link are empty and nothing opens.
		return true;
	}
}
