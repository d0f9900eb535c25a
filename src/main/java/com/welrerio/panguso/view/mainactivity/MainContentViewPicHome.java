/*
 * Shows a picture home screen: a horizontally scrolling row of category tabs above an image
 * scroller, with a hidden progress overlay and a progress dialog. loadTabs takes the category list
 * from a content-resolver cache when it is non-empty and under ten minutes old, or else fetches it
 * with a PicHomeCategoryCallback. populateTabs builds one view per category, and selectTab
 * highlights one, scrolls it into view, swaps in a fresh ImageScrollerView and calls
 * loadTabContent. loadTabContent chooses group or single mode from the category and shows cached
 * items for the page, or fetches them with a PicHomeContentCallback. The static helpers let the
 * callback and listener objects read or step the page counter and trigger loadImages, and taskId
 * lets each new load cancel the fetch still tracked.
 */
package com.welrerio.panguso.view.mainactivity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.customview.ImageScrollerView;
import com.welrerio.panguso.view.common.BasicActivity;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.CategoryCache;
import unnamed.ErrorMessages;
import unnamed.PicHotGroup;
import unnamed.PicCategory;
import unnamed.SegmentedProgressDrawable;
import unnamed.StringUtil;
import unnamed.DataFetcher;
import unnamed.PicHomeCategoryCallback;
import unnamed.PicHomeTabClickListener;
import unnamed.PicHomeContentCallback;
import unnamed.PicHomePrevClickListener;
import unnamed.PicHomeNextListener;
import unnamed.PicHomePendingLoader;
import unnamed.MainViewHelper;
import unnamed.DeferredAction;

public class MainContentViewPicHome extends FrameLayout
{
    public BasicActivity activity = null;

    public ArrayList topTabs;
    /**
     * Index of the highlighted tab, -1 until a tab is chosen; populateTabs colours it and loadTabs
     * passes it on as the tab to restore.
     */
    public int selectedTab = -1;
    /**
     * Id returned by DataFetcher.fetch for the request in flight, or -1; a negative id from fetch
     * means no request was started, so the dialog is dismissed at once.
     */
    private int taskId = -1;
    private int fontSizeLevel = 2;
    private ImageScrollerView imageScroller;

    private HorizontalScrollView tabsScrollView = null;
    private LinearLayout tabsLayout = null;

    private ImageView leftArrow = null;
    private ImageView rightArrow = null;

    private View progressView = null;
    private ViewGroup progressContainer = null;
    private ViewGroup imageScrollContainer;

    private ProgressDialog progressDialog = null;

    public ArrayList categories;

    /**
     * Holds PicCategory entries; while it is null, populateTabs, selectTab and loadTabContent all
     * return without doing anything.
     */
    public ArrayList tabList = null;
    /**
     * When true, selectTab cancels every queued request before loading; loadTabs sets it on the
     * cache path and reloadTabs clears it.
     */
    public boolean fromTabReload = false;

    /**
     * Set by loadTabs so that the next selectTab runs even for the tab already current and skips
     * the scroll step; selectTab clears it again.
     */
    private boolean skipScroll = false;

    private OnClickListener tabClickListener = new PicHomeTabClickListener(this);

    /**
     * Makes loadTabContent ignore cached items and fetch from the server; reloadTabs sets it and
     * nothing in this class clears it.
     */
    public boolean forceReload = false;

    /**
     * Last tab whose background was set to selected, used to restore the old tab's background and
     * to skip re-selecting the same tab.
     */
    private int currentTab = -1;
    private int page = 1;

    /**
     * Category type of the current tab, used by loadImages to ask the scroller for that tab's
     * results.
     */
    private String currentTabUrlKey = "";

    private boolean hotGroupMode = false;

    private OnClickListener leftArrowListener = new PicHomePrevClickListener(this);

    private OnClickListener rightArrowListener = new PicHomeNextListener(this);

    public boolean loadedFlag = true;

    /**
     * Given to every ImageScrollerView that selectTab creates, so each replacement scroller
     * reports back to this view.
     */
    private DeferredAction imageOperationListener = new PicHomePendingLoader(this);


    /**
     * Inflates the pic_home layout and finds the tab row, arrows and image container; the image
     * scroller itself is only created by selectTab.
     */
    public MainContentViewPicHome(BasicActivity activity, MainViewHelper ksHelper)
    {
        super(activity);

        this.activity = activity;
        final BasicActivity ks = this.activity;
        this.fontSizeLevel = AppConfig.getInstance(ks).textSize;

        View view = View.inflate(this.activity, R.layout.pic_home, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.addView(view, lp);

        this.tabsScrollView = ((HorizontalScrollView) findViewById(R.id.tabs_scroll));
        this.tabsLayout = ((LinearLayout) findViewById(R.id.tabs_ll));

        this.leftArrow = ((ImageView) findViewById(R.id.leftarrow));
        this.rightArrow = ((ImageView) findViewById(R.id.rightarrow));

        this.imageScrollContainer = (ViewGroup)findViewById(R.id.image_scroll_view);

        // The overlay is added after the content so it draws on top, and it starts hidden.
        this.progressView = View.inflate(this.activity, R.layout.content_progress_view, null);
        ((ImageView) this.progressView.findViewById(R.id.content_progress_fg))
                .setImageDrawable(new SegmentedProgressDrawable(
                        this.activity.getResources().getDrawable(R.drawable.content_loading_frame),
                        this.activity.getResources().getDrawable(R.drawable.content_loading_fg)));
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(this.progressView, progressParams);
        this.progressView.setVisibility(View.GONE);

        this.leftArrow.setOnClickListener(this.leftArrowListener);
        this.rightArrow.setOnClickListener(this.rightArrowListener);
    }

    /**
     * Post-decrement, so the value before the change is returned: with page 3 it returns 3 and
     * leaves 2.
     */
    public static int getAndDecrementPage(MainContentViewPicHome picHome)
    {
        return picHome.page--;
    }

    public static boolean isHotGroupMode(MainContentViewPicHome picHome)
    {
        return picHome.hotGroupMode;
    }

    public static void refreshContent(MainContentViewPicHome picHome)
    {
        picHome.loadImages();
    }

    public static int getAndIncrementPage(MainContentViewPicHome picHome)
    {
        return picHome.page++;
    }

    /**
     * Needs an image scroller, so selectTab must have run first; the dialog is dismissed and the
     * scroller made visible before it loads the page for the current tab in the mode
     * loadTabContent chose.
     */
    private void loadImages()
    {
        showProgress(false, -1);
        this.imageScroller.setVisibility(View.VISIBLE);
        if (this.hotGroupMode) this.imageScroller.loadGroupResults(this.activity, this.currentTabUrlKey, this.page);
        else this.imageScroller.loadSingleResults(this.activity, this.currentTabUrlKey, this.page);
    }

    public static int getPage(MainContentViewPicHome picHome)
    {
        return picHome.page;
    }

    /**
     * Rebuilds the whole tab row from tabList; each view is tagged with its index so the shared
     * tab click listener can tell which tab was pressed.
     */
    public final void populateTabs()
    {
        if (this.tabList == null) return;
        if (this.tabsLayout == null) return;

        this.tabsLayout.removeAllViews();
        final int size = this.tabList.size();
        for (int i = 0; i < size; ++i) {
            final PicCategory category = (PicCategory)this.tabList.get(i);
            View v = View.inflate(this.activity, R.layout.news_home_top_tab_item, null);
            TextView tv = (TextView)v.findViewById(R.id.textview);
            tv.setText(category.name);
            // The text size setting is read again on every pass, so a rebuild picks up a changed
            // setting.
            this.fontSizeLevel = AppConfig.getInstance(this.activity).textSize;
            tv.setTextSize(
                    ErrorMessages.convertTextSize(this.activity, fontSizeLevel, tv.getTextSize()));
            v.setTag(new Integer(i));
            v.setOnClickListener(tabClickListener);
            // The last tab uses its own "last" backgrounds; with 4 tabs and selectedTab 3, it gets
            // newshome_tab_selected_bg_last.
            if (i == this.selectedTab) {
                if (i == size - 1) v.setBackgroundResource(R.drawable.newshome_tab_selected_bg_last);
                else v.setBackgroundResource(R.drawable.newshome_tab_selected_bg);
            } else if (i == size - 1) v.setBackgroundResource(R.drawable.newshome_tab_bg_last);
            else v.setBackgroundResource(R.drawable.newshome_tab_bg);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            this.tabsLayout.addView(v, lp);
        }
        this.tabsLayout.requestLayout();
    }

    public final void selectTab(int position)
    {
        if (this.tabList == null) return;
        if (this.tabsLayout == null) return;
        final int size = this.tabList.size();
        // Clamps into range: with 5 tabs, 7 becomes 4 and -1 becomes 0. With an empty list the
        // result is 0, no child exists, and loadTabContent then returns because 0 is not below
        // size 0.
        int pos = Math.max(0, Math.min(position, size - 1));
        // Re-selecting the current tab does nothing unless loadTabs asked for a forced re-select.
        if ((pos == this.currentTab) && (this.skipScroll == false)) return;

        // getChildAt gives null for the initial currentTab of -1, so the first selection has no
        // old tab to reset.
        View oldTab = this.tabsLayout.getChildAt(this.currentTab);
        if (oldTab != null) {
            if (this.currentTab == size - 1) oldTab.setBackgroundResource(R.drawable.newshome_tab_bg_last);
            else oldTab.setBackgroundResource(R.drawable.newshome_tab_bg);
        }

        View newTab = this.tabsLayout.getChildAt(pos);
        if (newTab != null) {
            if (pos == size - 1) newTab.setBackgroundResource(R.drawable.newshome_tab_selected_bg_last);
            else newTab.setBackgroundResource(R.drawable.newshome_tab_selected_bg);
        }

        if ((this.skipScroll == false) && (newTab != null)) {
            ViewGroup parent = this.tabsLayout;
            Rect newTabR = new Rect();
            newTab.getDrawingRect(newTabR);
            // Moves the tab's rectangle into the scroll view's coordinates so it can be compared
            // with the scroll view's drawing rectangle, which already includes the scroll offset.
            this.tabsScrollView.offsetDescendantRectToMyCoords(newTab, newTabR);
            Rect scrollViewR = new Rect();
            this.tabsScrollView.getDrawingRect(scrollViewR);


            int x = 0;
            final int leftEdge = parent.getPaddingLeft();
            final int rightEdge =parent.getPaddingRight();
            final int scrollX = this.tabsScrollView.getScrollX();

            // A tab that fits is scrolled into view: cut off on the left, it is aligned to the
            // left padding; cut off on the right, its right edge plus the right padding is aligned
            // to the view's right. With width 300, scroll 0, tab right 420 and padding 10, x
            // becomes 130. A tab that is wider than the view keeps the current scroll.
            if (newTabR.width() < scrollViewR.width()) {
                if (newTabR.left < scrollViewR.left + leftEdge) x = Math.max(0, newTabR.left - leftEdge);
                else if (newTabR.right > scrollViewR.right) x = Math.max(0, newTabR.right + rightEdge - scrollViewR.width());
                else {
                    x = scrollX;
                }
            } else {
                x = scrollX;
            }
            if (x != this.tabsScrollView.getScrollX()) {
                this.tabsScrollView.smoothScrollTo(x, 0);
                this.tabsScrollView.requestLayout();
            }
        }
        this.skipScroll = false;
        if (this.fromTabReload) activity.getRequestQueue().cancelAll();
        // Switching tabs always restarts at page 1 with a new scroller that stays hidden until
        // loadImages shows it.
        this.currentTab = (this.selectedTab = pos);
        this.page = 1;
        if (this.imageScroller != null) this.imageScroller.clear();
        this.imageScrollContainer.removeAllViews();
        this.imageScroller = new ImageScrollerView(this.activity);
        this.imageScrollContainer.addView(this.imageScroller);
        this.imageScroller.setOperationListener(this.imageOperationListener);
        this.imageScroller.setVisibility(View.GONE);
        loadTabContent(this.selectedTab, this.page);
    }

    /**
     * Returns early for an out-of-range index or a category with an empty type; category mode "1"
     * selects group results, any other mode single results.
     */
    public final void loadTabContent(int nId, int page)
    {
        if (this.tabList == null) return;
        if ((nId < 0) || (nId >= this.tabList.size())) return;

        final PicCategory category = (PicCategory)this.tabList.get(nId);
        String tag = category.type;
        if ((tag == null) || (tag.length() <= 0)) return;
        this.currentTabUrlKey = tag;
        final String mode = category.mode;
        this.hotGroupMode = false;
        if (mode.equals("1")) this.hotGroupMode = true;
        DataFetcher fetcher = activity.getRequestQueue();
        // Cancels the tracked fetch so a response for the previous tab or page cannot arrive after
        // this load.
        if (this.taskId >= 0) {
            Log.i("MainContentViewPicHome", "--loadTabContent-----cancelTask-----m_nTaskId:" + this.taskId);
            showProgress(false, -1);
            fetcher.cancel(this.taskId);
            this.taskId = -1;
        }

        // reload from the server when nothing is cached for this tab and page
        int reloadFlag = 0;
        // reloadFlag becomes 1 when the cache holds no items for this tab type and page, in either
        // mode.
        if (this.hotGroupMode) {
            ArrayList items = PicHotGroup.loadGroups(this.activity, tag, "" + page);
            int size = 0;
            if ((items == null) || (items.size() <= 0)) size = 1;
            reloadFlag = size;
        } else {
            ArrayList  results = CategoryCache.loadItems(this.activity, tag, "" + page);
            int size = 0;
            if ((results == null) || (results.size() <= 0)) size = 1;
            reloadFlag = size;
        }
        if (this.forceReload == true) {
            reloadFlag = 1;
        }
        // Cached items are present and no reload is forced, so they are shown without a network
        // request.
        if (reloadFlag == 0) {
            if (this.hotGroupMode);
            this.loadedFlag = true;

            loadImages();
        } else {
            String url = "";
            // Group mode uses the hot group entry without a type parameter; single mode uses the
            // category content entry with t set to the tab type. Both then get p and the service
            // host.
            if (this.hotGroupMode) {
                url = AppConfig.getInstance(this.activity).getServiceEntry("pic_hot_group",
                        "/panguso/picture/getHotGroup.action");
                url = ErrorMessages.appendPanguUrlParam(this.activity, url);
            } else {
                url = AppConfig.getInstance(this.activity).getServiceEntry("pic_home_cont",
                        "/panguso/picture/getPicCategoryContent.action");
                url = ErrorMessages.appendPanguUrlParam(this.activity, url);
                url = StringUtil.setUrlParam(url, "t", tag);
            }
            url = StringUtil.setUrlParam(
                    url, "p", "" + page);

            url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(
                    this.activity).serviceHost);
            Log.i("MainContentViewPicHome", "----EntityList-----url:" + url);
            showProgress(true, R.string.load);

            this.taskId = fetcher.fetch(url, new PicHomeContentCallback(this, tag, page), null, null, true);
            if (this.taskId < 0) showProgress(false, -1);
        }
    }

    /**
     * The dialog is built only when none exists, so its message comes from the first show; hiding
     * dismisses it and drops the reference, so the next show builds a new one. strId is ignored
     * when hiding.
     */
    public final void showProgress(boolean show, int strId)
    {
        if (show == true) {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this.activity, R.style.pangu_dialog);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(true);
                this.progressDialog.setMessage(this.activity.getString(strId));
                this.progressDialog.setCanceledOnTouchOutside(false);
            }
            this.progressDialog.show();
            // The layout is applied after show(), replacing the dialog's default content view.
            this.progressDialog.setContentView(R.layout.progress_dialog);
        } else if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * Cancels every queued request and the tracked task, and sets skipScroll so the tab restored
     * afterwards is reloaded even if it is already current.
     */
    public final void loadTabs()
    {
        activity.getRequestQueue().cancelAll();
        this.skipScroll = true;
        ContentResolver cr = this.activity.getContentResolver();
        DataFetcher fetcher = activity.getRequestQueue();

        if (this.taskId >= 0) {
            showProgress(false, -1);
            fetcher.cancel(this.taskId);
            this.taskId = -1;
        }
        ArrayList cacheList = PicCategory.loadCategories(cr);
        boolean reloadFlag = (cacheList == null) || (cacheList.size() <= 0);
        if (!reloadFlag) {
            long cacheTimestamp = PicCategory.loadTimestamp(cr);
            long now = System.currentTimeMillis();
            // 600000 ms is ten minutes; an older cache is treated as missing.
            if (now - cacheTimestamp > 600000L) {
                Log.d("MainContentViewPicHome", "timeout, reload");
                reloadFlag = true;
            }
        }
        // The selected index is kept before tabList changes, so the category callback or selectTab
        // can restore the same tab.
        int n = this.selectedTab;
        if (reloadFlag == true) {
            // Clearing tabList and rebuilding empties the tab row while the category fetch runs.
            this.tabList = new ArrayList();

            populateTabs();
            String url = AppConfig.getInstance(this.activity).getServiceEntry("pic_home_cat",
                    "/panguso/picture/getPicCategory.action");
            url = ErrorMessages.appendPanguUrlParam(this.activity, url);
            url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(
                    this.activity).serviceHost);
            showProgress(true, R.string.load);

            this.taskId = fetcher.fetch(url, new PicHomeCategoryCallback(this, cr, n), null, null, true);
            if (this.taskId < 0) showProgress(false, -1);
        } else {
            this.tabList = cacheList;
            this.fromTabReload = true;
            populateTabs();
            selectTab(n);
        }
    }

    /**
     * Forces both a fresh category check and, through forceReload, a server fetch of tab content,
     * without cancelling requests on tab selection.
     */
    public final void reloadTabs()
    {
        this.fromTabReload = false;

        this.forceReload = true;
        loadTabs();
    }
}
