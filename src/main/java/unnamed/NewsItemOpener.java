/*
 * Handles actions on news home items. openItem hands a content item to the home's controller for
 * display. onItemClick toggles the item's subscription: it removes the subscription when
 * subscribed equals "1" and subscribes otherwise.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

public class NewsItemOpener {
	final MainContentViewNewsHome home;

	public NewsItemOpener(MainContentViewNewsHome home) {
		this.home = home;
	}

	public void openItem(HomeContent content) {
		home.controller.showContent(content);
	}

	public void onItemClick(View view, HomeContent content) {
		if (content != null) {
			if (content.subscribed.equals("1")) {
				MainContentViewNewsHome.deleteSubscription(home, view, content);
			} else {
				MainContentViewNewsHome.subscribe(home, view, content);
			}
		}
	}
}
