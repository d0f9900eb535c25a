/*
 * Moves the home view to the tab after the selected one. With 3 categories and tab 2 selected, the
 * condition 2 < 2 fails and nothing changes; null categories also do nothing.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

public final class PageNextListener implements View.OnClickListener {

	private MainContentViewWebHome homeView;
	
	public PageNextListener(MainContentViewWebHome homeview) {
		this.homeView = homeview;
	}

	@Override
	public final void onClick(View view) {
        if (this.homeView.categories != null) {
        	int pageCount = this.homeView.categories.size();
        	if (this.homeView.selectedTab < pageCount - 1){
        		homeView.selectTab(this.homeView.selectedTab + 1);
        	}
        }
	}
}
