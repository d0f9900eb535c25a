/*
 * Requests the next page of the selected picture home tab only when loadedFlag is set. The page is
 * advanced and the flag cleared before loading, so repeated calls do nothing until the flag is set
 * again.
 */
package unnamed;

import com.welrerio.panguso.view.mainactivity.MainContentViewPicHome;

public final class PicHomePendingLoader implements DeferredAction {
    private MainContentViewPicHome home = null;

    public PicHomePendingLoader(MainContentViewPicHome home) {
        this.home = home;
    }

    @Override
    public void loadNextPage() {
        if (home.loadedFlag) {
            MainContentViewPicHome.getAndIncrementPage(home);
            home.loadedFlag = false;
            home.loadTabContent(home.selectedTab, MainContentViewPicHome.getPage(home));
        }
    }
}
