/*
 * Click handler for picture home tabs that reads the tab index stored as the clicked view's tag
 * and selects that tab.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewPicHome;

public final class PicHomeTabClickListener implements View.OnClickListener {
	private MainContentViewPicHome home;

	public PicHomeTabClickListener(MainContentViewPicHome home) {
		this.home = home;
	}

	@Override
	public final void onClick(View view) {
		if (view != null) {
			// The tag is cast to Integer; a view with no tag leaves the selection unchanged.
			Integer index = (Integer) view.getTag();
			if (index != null) {
				home.selectTab(index.intValue());
			}
		}
	}
}
