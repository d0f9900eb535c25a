/*
 * Shows a two-level web directory: a row of first-level category tabs on top, and below it either
 * an expandable list of second-level categories or a grid of websites. loadCategories fills the
 * tabs from a cached file or a server request, then selectTab decides for the chosen tab which
 * view to show. selectTab loads that tab's content from cache or from the request queue.
 * loadSecondaryTab and loadWebSites fetch site lists for second-level entries, with a cap on
 * concurrent fetches. The active request id, the in-flight map, the counter and the progress
 * dialog are shared fields that cancelPendingRequests resets together.
 */
package com.welrerio.panguso.view.mainactivity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import unnamed.AppConfig;
import unnamed.CategoryItem;
import unnamed.ErrorMessages;
import unnamed.FileStore;
import unnamed.JsWebRequestManager;
import unnamed.PanguPrefs;
import unnamed.PendingRequest;
import unnamed.DataFetcher;
import unnamed.StringUtil;
import unnamed.UrlSelectedCallback;
import unnamed.WeatherInfo;
import unnamed.WebHomeActionListener;
import unnamed.WebHomeCallback;
import unnamed.WebHomeCategoryCallback;
import unnamed.WebHomeChildClickListener;
import unnamed.WebHomeGridAdapter;
import unnamed.WebHomeListAdapter;
import unnamed.WebHomePrevClickListener;
import unnamed.WebHomeRefreshHandler;
import unnamed.WebHomeSiteListCallback;
import unnamed.WebHomeTabClickListener;
import unnamed.WebHomeTwoCallback;
import unnamed.WebHomeWebsiteCallback;
import unnamed.WebSitesListAdapter;
import unnamed.PageNextListener;

public class MainContentViewWebHome extends FrameLayout {
    /**
     * Public so the helper listeners and callbacks built with this view can reach the activity,
     * queue and state fields.
     */
    public BasicActivity activity;
    public UrlSelectedCallback listener;

    private ProgressDialog progressDialog;

    private HorizontalScrollView tabsScroll;
    private LinearLayout tabsLayout;

    private ImageView leftArrow;
    private ImageView rightArrow;

    private ExpandableListView listView;
    private GridView gridView;
    public DataFetcher requestQueue;

    public WebHomeListAdapter adapter;

    /**
     * Index into categories of the highlighted tab; selectTab clamps it and buildTabs reads it to
     * choose backgrounds.
     */
    public int selectedTab;
    /**
     * Id of the single category or site-list fetch started from loadCategories or selectTab; -1
     * means none is outstanding.
     */
    public int pendingRequestId;
    private int textSize;


    public Bitmap defaultBitmap;
    public ArrayList extraList;
    public String extraName1;
    public String extraName2;

    /**
     * Site-list requests deferred by loadSecondaryTab once too many are in flight.
     */
    public ArrayList pendingTasks;
    /**
     * Keyed by catOne+catTwo; the value is the queue id of a running fetch, or -1 for one that was
     * only deferred, so a key's presence blocks duplicate loads.
     */
    public Map loadingTasks;
    /**
     * Counts site-list fetches started by loadWebSites; loadSecondaryTab defers new ones once it
     * exceeds 5.
     */
    public int pendingCount;
    /**
     * First- and second-level ids that loadGrid passes to readWebsites; they must be set before
     * loadGrid runs.
     */
    public String catOneName;
    public String catTwoName;

    /**
     * First-level categories shown as tabs; an empty list means nothing is cached yet and a
     * request is underway.
     */
    public ArrayList categories;
    /**
     * Second-level entries of the selected tab, or a single placeholder item for a type 2 tab.
     */
    public ArrayList subCategories;

    /**
     * Set true when a type 2 tab is shown; while true, loadSecondaryTab does not notify the list
     * adapter.
     */
    private boolean showingListView;

    public Handler handler;

    private OnClickListener tabClickListener;
    private OnClickListener leftArrowClickListener;
    private OnClickListener rightArrowClickListener;

    private ExpandableListView.OnChildClickListener childClickListener;
    private WebHomeCallback adapterListener;

    /**
     * Listener objects are created before the layout is inflated, then attached to the views found
     * in it. The text size comes from AppConfig, and the queue from the activity. The default
     * bitmap is decoded once here so adapters can reuse it.
     */
    public MainContentViewWebHome(BasicActivity activity, UrlSelectedCallback listener) {
        super(activity);
        this.activity = null;
        this.listener = null;
        tabsScroll = null;
        tabsLayout = null;
        leftArrow = null;
        rightArrow = null;
        listView = null;
        adapter = null;
        selectedTab = 0;
        pendingRequestId = -1;
        textSize = 2;
        pendingTasks = new ArrayList(10);
        loadingTasks = new TreeMap();
        pendingCount = 0;
        categories = null;
        subCategories = null;
        showingListView = false;
        handler = new WebHomeRefreshHandler(this);
        tabClickListener = new WebHomeTabClickListener(this);
        leftArrowClickListener = new WebHomePrevClickListener(this);
        rightArrowClickListener = new PageNextListener(this);
        childClickListener = new WebHomeChildClickListener(this);
        adapterListener = new WebHomeActionListener(this);
        this.activity = activity;
        this.listener = listener;
        textSize = AppConfig.getInstance(this.activity).textSize;
        requestQueue = this.activity.getRequestQueue();
        View v = View.inflate(this.activity, R.layout.web_home, null);
        // -1 is MATCH_PARENT, so the inflated layout fills this frame in both directions.
        addView(v, new android.widget.FrameLayout.LayoutParams(-1, -1));
        tabsScroll = (HorizontalScrollView)findViewById(R.id.tabs_scroll);
        tabsLayout = (LinearLayout)findViewById(R.id.tabs_ll);
        leftArrow = (ImageView)findViewById(R.id.leftarrow);
        rightArrow = (ImageView)findViewById(R.id.rightarrow);
        listView = (ExpandableListView)findViewById(R.id.listview);
        gridView = (GridView)findViewById(R.id.gridview);
        
        leftArrow.setOnClickListener(leftArrowClickListener);
        rightArrow.setOnClickListener(rightArrowClickListener);
        listView.setOnChildClickListener(childClickListener);
        defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.list_item_default_bg);
    }

    /**
     * Static entry to the private loadGrid, for code outside this class that holds a reference to
     * the view.
     */
    public static void refreshGrid(MainContentViewWebHome view){
    	view.loadGrid();
    }
    
    /**
     * Stops everything in flight: the single category request, the deferred queue, and every
     * site-list fetch. After this, pendingRequestId is -1, both collections are empty, the counter
     * is 0 and the dialog is dismissed.
     */
    private void cancelPendingRequests()
    {
        DataFetcher requestQueue;
        requestQueue = activity.getRequestQueue();
        if(pendingRequestId >= 0)
        {
            showProgress(false, -1);
            requestQueue.cancel(pendingRequestId);
            pendingRequestId = -1;
        }
        pendingTasks.clear();
        Set loadingSet = loadingTasks.entrySet();
        if(loadingSet != null && loadingSet.size() > 0)
        {
            for(Iterator iterator = loadingSet.iterator(); iterator.hasNext();)
            {
                Map.Entry entry = (Map.Entry)iterator.next();
                Integer idObj = (Integer)entry.getValue();
                // Deferred entries hold -1 and were never queued, so only non-negative ids are
                // passed to cancel.
                if(idObj == null)
                    continue;
                int requestId = idObj.intValue();
                if(requestId < 0)
                    continue;
                requestQueue.cancel(requestId);
            }

        }
        loadingTasks.clear();
        pendingCount = 0;
        showProgress(false, -1);
    }

    /**
     * Shows the grid with whatever readWebsites returns from the cache for catOneName and
     * catTwoName. It makes no request of its own.
     */
    private void loadGrid(){
    	gridView.setVisibility(View.VISIBLE);
    	
    	ArrayList sites = JsWebRequestManager.readWebsites(activity, catOneName, catTwoName);
    	WebHomeGridAdapter adapterGrid= new WebHomeGridAdapter(this,activity,sites);
        gridView.setAdapter(adapterGrid);
        adapterGrid.notifyDataSetChanged();
    }
    /**
     * Reads the first-level list from the "catonelist" cache file, and requests it from the server
     * when it is empty or stale. It ends by reapplying the selected tab.
     */
    public final void loadCategories()
    {
        boolean shouldRequest;
        ContentResolver resolver;
        DataFetcher requestQueue;
        int tabIndex;
        resolver = activity.getContentResolver();
        requestQueue = activity.getRequestQueue();
        // Runs before the cache read, so a request from an earlier call cannot land while a new
        // one is being decided.
        cancelPendingRequests();
        if(activity == null)
            categories = null;
        else
            categories = JsWebRequestManager.parseCategories(FileStore.readText(JsWebRequestManager.getCachePath(activity, "catonelist")));
        shouldRequest = false;
        
        if(categories == null || categories.size() <= 0) {
        	shouldRequest = true;
        } else {
	        // The cached category list is reloaded once it is older than an hour
	        long timestamp = 0L;
	        // Example: a stored value two hours old gives a difference of 7200000 ms, which is
	        // above 3600000, so the list is fetched again.
	        String timeStr = PanguPrefs.getPrefString(resolver, "pangu_web_home", "cat_list_ts", "");
	        timestamp = StringUtil.parseLongOr(timeStr, timestamp);
	        if(System.currentTimeMillis() - timestamp > 3600000L)
	        {
	            shouldRequest = true;
	            Log.d("MainContentViewWebHome", "timeout, reload");
	        }
        }
        if(!shouldRequest)
        {
        	buildTabs();
        } else {
	        // Captured before the request so the callback knows which tab to restore once the list
	        // arrives.
	        tabIndex = selectedTab;
	        // An empty list makes buildTabs clear the tab row while loading. selectTab then
	        // returns early, because its data branch requires a non-empty list.
	        categories = new ArrayList();
	        buildTabs();
	        String base = AppConfig.getInstance(activity).getServiceEntry("web_home_catone", "/panguso/client/getFirstCategoryList.action");
	        String url = ErrorMessages.appendPanguUrlParam(activity, base);
	        url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(activity).serviceHost);
	        showProgress(true, R.string.load);
	        pendingRequestId = requestQueue.fetch(url, new WebHomeCategoryCallback(this, resolver, tabIndex), null, null, true);
	        // A negative id means the queue did not start the request, so the spinner shown just
	        // above is hidden again.
	        if(pendingRequestId < 0)
	            showProgress(false, -1);
	    }
        selectTab(selectedTab);
    }

    /**
     * Highlights a tab, scrolls it into view, and loads its content. Type 2 tabs show a website
     * grid directly. Other types show an expandable list of second-level categories.
     */
    public final void selectTab(int tabIndex)
    {
        Log.d("MainContentViewWebHome", (new StringBuilder()).append("selectTab: ").append(tabIndex).toString());
        if(categories == null || tabsLayout == null)
            return;
        int tabCount = categories.size();
        // Clamps into range. With 5 tabs, 9 becomes 4 and -3 becomes 0. With no tabs, min gives -1
        // and max turns that into 0.
        tabIndex = Math.max(0, Math.min(tabIndex, tabCount - 1));
        // Resets the previous tab's background before the new one is marked. The last tab uses the
        // _last drawable variants.
        View childView = tabsLayout.getChildAt(selectedTab);
        if(childView != null)
        {
            if(selectedTab == tabCount - 1)
                childView.setBackgroundResource(R.drawable.newshome_tab_bg_last);
            else
                childView.setBackgroundResource(R.drawable.newshome_tab_bg);
        }
            
        childView = tabsLayout.getChildAt(tabIndex);
        if(childView != null)
        {
            if(tabIndex == tabCount - 1)
                childView.setBackgroundResource(R.drawable.newshome_tab_selected_bg_last);
            else
                childView.setBackgroundResource(R.drawable.newshome_tab_selected_bg);
        }
        if(childView != null)
        {
            View layout;
            Rect child;
            Rect parent;
            int padding;
            int offset;
            int to;
            layout = tabsLayout;
            child = new Rect();
            childView.getDrawingRect(child);
            // Converts the tab's rectangle into the scroll view's coordinates so it can be
            // compared with the visible rectangle.
            tabsScroll.offsetDescendantRectToMyCoords(childView, child);
            parent = new Rect();
            tabsScroll.getDrawingRect(parent);
            padding = layout.getPaddingLeft();
            offset = layout.getPaddingRight();
            to = tabsScroll.getScrollX();
            // Tabs wider than the viewport are left where they are. Otherwise the tab is aligned
            // to whichever edge it overflows, allowing for the row's padding.
            if(child.width() < parent.width()) {
                if(child.left < padding + parent.left)
                {
                    // Example: viewport left 200, padding 10, tab left 150 gives a scroll target
                    // of 140. The target is floored at 0.
                    to = child.left - padding;
                    to = Math.max(0, to);
                } else if(child.right > parent.right){
                	// Example: tab right 700, right padding 10, viewport right 680 and width 480
                	// give 710 - 480 = 230.
                	to = (child.right + offset) - parent.width();
                	to = Math.max(0, to);
                }
            }
            
            if(to != tabsScroll.getScrollX())
            {
                tabsScroll.smoothScrollTo(to, 0);
                tabsScroll.requestLayout();
            }
        }
        selectedTab = tabIndex;
        tabIndex = selectedTab;
        if(categories != null && tabIndex >= 0 && tabIndex < categories.size())
        {
            CategoryItem tab = (CategoryItem)categories.get(tabIndex);
            String categoryId = tab.id;
            if(categoryId != null && categoryId.length() > 0)
            {
                CategoryItem category = null;
            	// Type 2 tabs have no second level. A one-item list carrying the tab's own id and
            	// type stands in for it, and the list view is hidden (8 is GONE).
            	if(2==tab.type){
                    ArrayList parent = new ArrayList(1);
                    category = new CategoryItem();
                    category.type = tab.type;
                    category.id = tab.id;
                    category.name = "";
                    parent.add(category);
                    subCategories = parent;
                    listView.setVisibility(8);
                    showingListView = true;
                    String catName = categoryId;
                    if(!(TextUtils.isEmpty(catName))) {
	                    CategoryItem tag = (CategoryItem)categories.get(tabIndex);
	                    
                    	// Websites for a type 2 tab are cached under the tab id used as both the
                    	// first and the second level key.
                    	ArrayList data = JsWebRequestManager.readWebsites(activity, catName, catName );
                    	// True when nothing is cached, which sends control to the network branch.
                    	boolean cacheReady = data == null || data.size() <= 0;
                    	if(!cacheReady){
                    		catOneName = catName;
                    		catTwoName = catName;
                    		loadGrid();
                    	} else {
                    		 // Only the single tracked request is cancelled here. Site-list
                    		 // fetches in loadingTasks keep running.
                    		 DataFetcher requestQueue = activity.getRequestQueue();
	                         if(pendingRequestId >= 0)
	                         {
	                             showProgress(false, -1);
	                             requestQueue.cancel(pendingRequestId);
	                             pendingRequestId = -1;
	                         }
	                         String url = AppConfig.getInstance(activity).getServiceEntry("web_home_websitelist", "/panguso/client/getWebSiteList.action");
	                         url = ErrorMessages.appendPanguUrlParam(activity, url);
	                         url = StringUtil.setUrlParam(url, "categoryid", catName);
	                         url = StringUtil.setUrlParam(url, "name", tag.name);
	                         url = StringUtil.setUrlParam(url, "type", (new StringBuilder()).append("").append(tag.type).toString());
	                         url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(activity).serviceHost);
	                         showProgress(true, R.string.load);
	                         pendingRequestId = requestQueue.fetch(url, new WebHomeSiteListCallback(this, catName, catName, tag), null, null, true);
	                         if(pendingRequestId < 0)
	                                 showProgress(false, -1);
                    	 }
                    }
                } else {
                    // List-type tab: the grid is hidden, all outstanding work is cancelled, and
                    // the second-level list is read from a cache file named by the category id.
                    gridView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    String catName = tab.name;
                    DataFetcher requestQueue = activity.getRequestQueue();
                    cancelPendingRequests();
                    ArrayList data;
                    if(activity != null && categoryId != null && categoryId.length() > 0)
                        data = JsWebRequestManager.parseCategories(FileStore.readText(JsWebRequestManager.getCachePath(activity, categoryId)));
                    else
                        data = null;
                    boolean cacheReady = data == null || data.size() <= 0;
                    if(!cacheReady)
                    {
                        subCategories = data;
                        setupListAdapter();
                    } else {
                        // An empty adapter is installed first so the list clears while the request
                        // runs.
                        subCategories = new ArrayList();
                        setupListAdapter();
                        String locale = WeatherInfo.getCurrentCityName(activity.getContentResolver());
                        String url = AppConfig.getInstance(activity).getServiceEntry("web_home_cattwo", "/panguso/client/getSecondCategoryList.action");
                        url = ErrorMessages.appendPanguUrlParam(activity, url);
                        url = StringUtil.setUrlParam(url, "categoryid", categoryId);
                        // The city name is added only when WeatherInfo returns a non-empty one.
                        if(locale != null && locale.length() > 0)
                            url = StringUtil.setUrlParam(url, "cityname", locale);
                        url = StringUtil.setUrlParam(url, "name", catName);
                        url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(activity).serviceHost);
                        showProgress(true, R.string.load);
                        pendingRequestId = requestQueue.fetch(url, new WebHomeTwoCallback(this, categoryId), null, null, true);
                        if(pendingRequestId < 0)
                            showProgress(false, -1);
                    }
                }
             }
        }
    }

    /**
     * Loads sites for one second-level entry under a first-level tab. Out-of-range indexes, or
     * empty ids at either level, make it return without doing anything.
     */
    public final void loadSecondaryTab(int primaryTab, int secondaryTab)
    {
        if(categories == null || primaryTab < 0 || primaryTab >= categories.size() || subCategories == null || secondaryTab < 0 || secondaryTab >= subCategories.size())
            return;
        CategoryItem primaryCategory = (CategoryItem)categories.get(primaryTab);
        String categoryId = primaryCategory.id;
        String categoryName = primaryCategory.name;
        String catType = "" + primaryCategory.type;
        CategoryItem subCategory = (CategoryItem)subCategories.get(secondaryTab);
        String catone = categoryId;
        String cattwo = subCategory.id;
        if(catone == null || catone.length() <= 0 || cattwo == null || cattwo.length() <= 0)
            return;
        String cattwoName = subCategory.name;
        ArrayList data = JsWebRequestManager.readWebsites(activity, catone, cattwo);
        boolean cacheReady = data == null || data.size() <= 0;
        if(!cacheReady)
        {
            // When data is already cached, the list adapter is only told to refresh, and only
            // while the list view is in use.
            if(!showingListView && adapter != null)
                adapter.notifyObservers();
        } else
        {
            // The key is the plain concatenation of the two ids, matching the tag that
            // loadWebSites stores.
            String key = catone + cattwo;
            if(loadingTasks.containsKey(key))
                Log.d("MainContentViewWebHome", (new StringBuilder()).append("Alread loading. catOne:").append(catone).append(", catTwo:").append(cattwo).toString());
            else
            if(pendingCount > 5)
            {
                Log.d("MainContentViewWebHome", "add task to pending.");
                pendingTasks.add(new PendingRequest(this, catone, cattwo, cattwoName, catType));
                loadingTasks.put(key, new Integer(-1));
            } else
            {
                loadWebSites(catone, cattwo, cattwoName, catType);
            }
        }
    }

    /**
     * Requests one second-level site list, passing catTwo as the category id. It records the
     * request under the catOne+catTwo tag and increments the counter when the queue accepts it.
     */
    public final void loadWebSites(String catOne, String catTwo, String catTwoName, String catTwoType)
    {
        if(catOne == null || catOne.length() <= 0 || catTwo == null || catTwo.length() <= 0)
        {
            Log.e("MainContentViewWebHome", (new StringBuilder()).append("Invalid param. catOne:").append(catOne).append(",catTwo:").append(catTwo).toString());
            return;
        }
        String tag = catOne + catTwo;
        DataFetcher requestQueue = activity.getRequestQueue();
        String url = AppConfig.getInstance(activity).getServiceEntry("web_home_websitelist", "/panguso/client/getWebSiteList.action");
        url = ErrorMessages.appendPanguUrlParam(activity, url);
        url = StringUtil.setUrlParam(url, "categoryid", catTwo);
        url = StringUtil.setUrlParam(url, "name", catTwoName);
        url = StringUtil.setUrlParam(url, "type", catTwoType);
        url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(activity).serviceHost);
        showProgress(true, R.string.load);
        int requestId = requestQueue.fetch(url, new WebHomeWebsiteCallback(this, tag, catOne, catTwo, catTwoType, catTwoName), null, null, true);
        // Only queued (non-negative) ids are counted and recorded. A negative id leaves
        // pendingCount and loadingTasks unchanged.
        if(requestId >= 0)
        {
            pendingCount++;
            loadingTasks.put(tag, new Integer(requestId));
        }
        // Hides the spinner when the fetch was not queued and no other site-list fetch is counted.
        if(pendingCount <= 0)
            showProgress(false, -1);
    }

    /**
     * A single dialog is reused while shown. Its message is set only when it is created, so a
     * later call with a different messageId keeps the first text until the dialog is dismissed and
     * rebuilt.
     */
    public final void showProgress(boolean shouldShow, int messageId)
    {
        if(shouldShow)
        {
           if (progressDialog == null) {
               progressDialog = new ProgressDialog(this.activity, R.style.pangu_dialog);
               progressDialog.setIndeterminate(true);
               progressDialog.setCancelable(true);
               progressDialog.setMessage(activity.getString(messageId));
               progressDialog.setCanceledOnTouchOutside(false);
           }
           progressDialog.show();
            
           // The custom layout replaces the dialog's content after show(), so the message set
           // above may not be what is displayed.
           progressDialog.setContentView(R.layout.progress_dialog);
        } else if(progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    /**
     * Writes 0 as the category timestamp, then reruns loadCategories. With cached categories and a
     * stored 0, the age check exceeds one hour and the list is fetched.
     */
    public final void reload()
    {
        JsWebRequestManager.saveCategoryTimestamp(activity.getContentResolver(), 0L);
        loadCategories();
    }

    /**
     * Rebuilds every tab view from categories. Each tab stores its position as an Integer tag, and
     * all tabs share one click listener.
     */
    public final void buildTabs()
    {
        if(categories != null && tabsLayout != null)
        {
            tabsLayout.removeAllViews();
            int tabCount = categories.size();
            for(int i = 0; i < tabCount; i++)
            {
                CategoryItem category = (CategoryItem)categories.get(i);
                View tabView = View.inflate(activity, R.layout.news_home_top_tab_item, null);
                TextView textView = (TextView)tabView.findViewById(R.id.textview);
                textView.setText(category.name);
                // Tabs use the current textSize, so setTextSize rebuilds them to apply a change.
                textView.setTextSize(ErrorMessages.convertTextSize(activity, textSize, textView.getTextSize()));
                tabView.setTag(new Integer(i));
                tabView.setOnClickListener(tabClickListener);
                if(i == selectedTab)
                {
                    if(i == tabCount - 1)
                        tabView.setBackgroundResource(R.drawable.newshome_tab_selected_bg_last);
                    else
                        tabView.setBackgroundResource(R.drawable.newshome_tab_selected_bg);
                } else
                if(i == tabCount - 1)
                    tabView.setBackgroundResource(R.drawable.newshome_tab_bg_last);
                else
                    tabView.setBackgroundResource(R.drawable.newshome_tab_bg);
                // -2 is WRAP_CONTENT for width and -1 is MATCH_PARENT for height, so each tab is
                // as wide as its label.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -1);
                tabsLayout.addView(tabView, layoutParams);
            }
            
            tabsLayout.requestLayout();
        }
    }

    /**
     * Creates the second-level adapter for the selected tab. Type 0 uses WebHomeListAdapter, and
     * every type except 2 uses WebSitesListAdapter. For type 2 the existing adapter field is set
     * on the list unchanged.
     */
    public final void setupListAdapter()
    {
        if(subCategories != null && listView != null && categories != null && selectedTab >= 0 && selectedTab < categories.size())
                {
            CategoryItem category = (CategoryItem)categories.get(selectedTab);
            if(category.type == 0)
            	adapter = new WebHomeListAdapter(this, activity, category.id, subCategories, textSize, adapterListener);
            else
            if(2 != category.type)
                adapter = new WebSitesListAdapter(this, activity, category.id, subCategories, textSize, adapterListener);
            listView.setAdapter(adapter);
        }
        
    }
    
    
    /**
     * Stores the new size and rebuilds the tabs and the list adapter so both use it.
     */
    public void setTextSize(int textSize)
    {
        this.textSize = textSize;
        buildTabs();
        setupListAdapter();
    }

}
