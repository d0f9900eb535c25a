/*
 * Drives the top tab strip: one tab at a time gets the selected background, the selected tab is
 * scrolled into view, and the logo popup is owned here. The listener classes receive this object
 * and read or write its package fields (listener, logoPopupView, logoView, tabScrollView,
 * displayMetrics) directly. The activity's layout must already contain logo, tabs, user and
 * tabs_ll views, and mainwindow for the popup.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;
import com.velbeno.pangusolib.PangusoLib;

/**
 * 顶部Tab菜单栏
 *
 */
public final class TopTabBar {
        TabSelectListener listener = null;
        BasicActivity activity = null;
        View logoView = null;
        /**
         * Stays null until the first logo click, and is then reused rather than recreated.
         */
        View logoPopupView = null; // popup window of logo
        HorizontalScrollView tabScrollView = null;
        private View userView = null;

        /** 当前选中Tab的资源ID */
        public int selectedTab = R.id.tab_webpage;

        /**
         * Replaced in the constructor with the resources' metrics; TabScrollHandler reads it.
         */
        DisplayMetrics displayMetrics = new DisplayMetrics();

        public TopTabBar(BasicActivity activity, TabSelectListener listener) {
            this.activity = activity;
            this.listener = listener;

            // logo
            this.logoView = this.activity.findViewById(R.id.logo);
            this.tabScrollView = (HorizontalScrollView) activity.findViewById(R.id.tabs);
            if (Build.VERSION.SDK_INT >= 9) {
                PangusoLib.setHorizontalViewOverScroll(this.tabScrollView);
            }
            // user
            this.userView = activity.findViewById(R.id.user);

            // setup event handlers
            this.logoView.setOnClickListener(new LogoClickListener(this));
            BasicActivity basicActivity=activity;
                if (tabScrollView != null) {
                    // Field initializers run before the constructor body even though they are
                    // declared below, so tabClickListener is already non-null here.
                    ErrorMessages.setTabHandlers(tabScrollView, tabClickListener);
                }
                int len = tabScrollView.getChildCount();
                // Every direct child is reset to the normal background before one tab is marked as
                // selected.
                for (int i = 0; i < len; i++) {
                    View child = tabScrollView.getChildAt(i);
                    if (child != null) {
                        child.setBackgroundResource(R.drawable.tab_bg_normal);
                    }
                }
                // selectedTab already equals tab_webpage, so the old and new views are the same.
                // Resetting the old view before styling the new one leaves it selected.
                selectTab(R.id.tab_webpage);
            userView.setOnClickListener(new UserTabClickListener(this));

            this.displayMetrics = activity.getResources().getDisplayMetrics();

        }

        private Handler scrollHandler = new TabScrollHandler(this);
        private View.OnClickListener tabClickListener = new TabClickListener(this);

        // Tab的点击事件处理器
        View.OnClickListener logoTabClickListener = new LogoTabClickListener(this);

        /**
         * 隐藏logo pop view
         */
        final void hideLogoPopup() {
            // Anything not GONE is hidden, and a popup that was never built is ignored.
            if (logoPopupView != null) {
                if (View.GONE != logoPopupView.getVisibility()) {
                    logoPopupView.setVisibility(View.GONE);
                    Log.e("TopTabHandler", "---hideLogoPopup gone");
                }
            }
        }

        /**
         * 选中一个Tab。
         * @param tabId Tab的资源ID
         */
        public final void selectTab(int tabId) {
            Log.d("TopTabHandler", "selectTab:" + this.selectedTab + "->" + tabId);

            // get view corresponding to tabId
            View tabViewNew = tabScrollView.findViewById(tabId);
            // For an unknown id nothing changes, and selectedTab keeps its old value.
            if (tabViewNew == null) {
                Log.d("TopTabHandler", "Can't find tab: " + tabId);
                return;
            }

            // get old selected tab view
            View tabViewOld = tabScrollView.findViewById(this.selectedTab);
            if (tabViewOld != null) {
                tabViewOld.setBackgroundResource(R.drawable.tab_bg_normal);
                tabViewOld.invalidate();
            } else {
                Log.d("TopTabHandler", "old tab view not found: " + this.selectedTab);
            }

            // select new tab
            tabViewNew.setBackgroundResource(R.drawable.tab_bg_selected);
            tabViewNew.invalidate();

            this.selectedTab = tabId;

            // 保证当前选中Tab可见
            View scrollChild = tabScrollView.findViewById(R.id.tabs_ll);
            int scrollX = 0;
            Rect rcChild = new Rect();
            tabViewNew.getDrawingRect(rcChild);
            // Moves the tab's rect into the scroll view's content coordinates, which match
            // rcScroll because the scroll view's drawing rect includes its current scroll offset.
            tabScrollView.offsetDescendantRectToMyCoords(tabViewNew, rcChild);
            Rect rcScroll = new Rect();
            tabScrollView.getDrawingRect(rcScroll);
            int paddingLeft = scrollChild.getPaddingLeft();
            int paddingRight = scrollChild.getPaddingRight();
            scrollX = tabScrollView.getScrollX();

            // A zero-width scroll view has not been laid out yet, so its measurements are
            // meaningless. For the music tab a fixed scroll is posted 100 ms later. For other tabs
            // the width test below fails and no scroll happens.
            if (tabId == R.id.tab_music && rcScroll.width() == 0) {
                Message m = new Message();
                m.what = 0x111;
                scrollHandler.sendMessageDelayed(m, 100);
            } else {
                if (rcChild.width() < rcScroll.width()) {
                    // When the tab starts left of the visible area, scroll so its left edge sits
                    // at the padding. For example, tab left 50 with padding 10 gives scrollX 40.
                    if (rcChild.left < rcScroll.left + paddingLeft) {
                        scrollX = Math.max(0, rcChild.left - paddingLeft);
                    } else if (rcChild.right > rcScroll.right) {
                        // When the tab ends past the right edge, scroll just far enough to show
                        // it. For example, view 0..480, paddingRight 10 and tab 500..600 give 10 +
                        // 600 − 480 = 130.
                        scrollX = Math.max(0, paddingRight + rcChild.right - rcScroll.width());
                    }
                }
                // The smooth scroll is skipped when the strip is already at the target.
                if (scrollX != tabScrollView.getScrollX()) {
                    tabScrollView.smoothScrollTo(scrollX, 0);
                    tabScrollView.requestLayout();

                }
                Log.d("TopTabHandler", "scrollX: " + scrollX + ", current scrollx: " + tabScrollView.getScrollX()
                        + ", rcChild: " + rcChild + ", rcScroll: " + rcScroll);
            }
        }
}
