/*
 * Reacts to taps on the top tab bar for MainViewHandler. Picking the home tab passes the search
 * bar's query to the home callback, if one is set. Picking any other tab selects it and discards
 * the open web page. The search bar's query is then searched in the new tab, or, when it is empty
 * or history removal was asked for, the tab's home view is shown with a cleared search bar.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class MainTabListener extends TabSelectListener {
    private MainViewHandler owner;

	MainTabListener(MainViewHandler handler) {
        owner = handler;
    }

    @Override
    public final void onUserTabSelected() {
        // homeCallback is optional, so user-driven selections are reported only when one was
        // given.
        if (owner.homeCallback != null) {
            owner.homeCallback.onDone();
        }

    }

    @Override
    public final void onTabSelected(int tabId, boolean bRemoveHistory) {
        Log.d("MainViewHandler", "onClickTab: " + tabId);

        if (R.id.tab_home != tabId) {
            owner.resetTab(tabId);
            // When history removal is requested, any query in the search bar is dropped instead of
            // searched.
            if (!bRemoveHistory) {
                String keyword = owner.searchBar.getQuery();
                if (null != keyword && keyword.length() > 0) {
                	owner.searchInTab(keyword);
                } else {
                    owner.switchTab();
                    owner.searchBar.setSearchText("");
                }
            } else {
                owner.switchTab();
                owner.searchBar.setSearchText("");
            }
        } else {
            if (owner.homeCallback != null) {
                NoOpCallback callback = owner.homeCallback;
                int selectedTab = owner.tabState.selectedTab;
                callback.onMessage(owner.searchBar.getQuery());
            }
        }
    }
}
