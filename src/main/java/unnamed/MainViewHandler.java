/*
 * Coordinates the main screen. It owns the content view of each tab, a web view created on demand,
 * and the listeners that the tab bar, search bar and toolbar call back into. The constructor
 * stores a user agent and device identifiers in the "TranscodeServer" preferences. switchTab and
 * searchInTab later write the channel and search type to the same file, show one view and hide the
 * others. resetTab, loadUrl and searchInTab do nothing until pageState and activity are set.
 * goBack and goForward move between home, result and web-page views, using the web view's from tag
 * to pick the view to restore.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;
import com.welrerio.panguso.view.mainactivity.MainContentViewBookHome;
import com.welrerio.panguso.view.mainactivity.MainContentViewBookSearchResult;
import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;
import com.welrerio.panguso.view.mainactivity.MainContentViewPicHome;
import com.welrerio.panguso.view.mainactivity.MainContentViewPicSearchResult;
import com.welrerio.panguso.view.mainactivity.MainContentViewSearchResultAdvise;
import com.welrerio.panguso.view.mainactivity.MainContentViewSubjectHome;
import com.welrerio.panguso.view.mainactivity.MainContentViewWeb;
import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public final class MainViewHandler {
	public BasicActivity activity = null;
    /**
     * Optional; gets the search bar's query when the home tab is selected and onDone when the user
     * selects a tab.
     */
    NoOpCallback homeCallback = null;

    /**
     * Parent of the web view, which is added at child index 0 so that it is drawn before the other
     * children.
     */
    public ViewGroup contentContainer = null;
    public FrameLayout contentFrame = null;
    /**
     * Its selectedTab decides the branch taken by switchTab, searchInTab, goBack, goForward and
     * the toolbar's refresh.
     */
    public TopTabBar tabState = null;
    public SearchBarHandler searchBar = null;
    /**
     * Only null-checked in this class: resetTab, loadUrl and searchInTab return at once while it
     * is null.
     */
    public BottomToolbar pageState = null;
    /**
     * Created by showWebView or showWebWithSource when null, and set back to null by clearWebView;
     * null means no web view has been created since the last clear.
     */
    public MainContentViewWeb webView = null;
    /**
     * Soft references to web views retired by clearWebView, trimmed to at most five by removing
     * the oldest entries first.
     */
    private ArrayList cachedWebViews = new ArrayList(5);

    public MainContentViewNewsHome newsHome = null;
    public MainContentViewSearchResultAdvise newsSearchResult = null;
    public MainContentViewWebHome webHome = null;
    public MainContentViewSearchResultAdvise webSearchResult = null;
    public MainContentViewPicHome picHome = null;
    public MainContentViewSubjectHome subjectHome = null;
    public MainContentViewPicSearchResult picSearchResult = null;
    public MainContentViewBookHome bookHome = null;
    public MainContentViewBookSearchResult bookSearchResult = null;

    /**
     * Set by updateUserIcon to match the icon it chose.
     */
    boolean loggedIn = false;

    /**
     * These listeners are built in field initializers with this, so they exist before the
     * constructor body runs. They reach the view fields only when called, and by then those fields
     * must be assigned.
     */
    public TabSelectListener tabListener = new MainTabListener(this);
    public SearchResultCallback searchListener = new MainSearchListener(this);
    public ToolbarListener toolbarListener = new MainToolbarListener(this);

    public NewsPageController webTabController = new NewsPageController(this);
    public SearchActionHelper urlController = new SearchActionHelper(this);
    public UrlSelectedCallback webHomeListener = new WebHomeSearchListener(this);
    public ActionCallback newsHomeListener = new NewsHomeSearchListener(this);

    public ActionCallback resultListener = new ViewHideCallback(this);

    public MainViewHelper bookController = new MainViewHelper(this);
    public MainViewBridge picController = new MainViewBridge(this);
    public DataHolder musicController = new DataHolder(this);
    public BaseHolder shareController = new BaseHolder(this);

    public MainViewHandler(BasicActivity activity, NoOpCallback homeCallback) {
        this.activity = activity;
        this.homeCallback = homeCallback;

        // stays empty when the default agent has no space in it
        String ua = "";
        // A WebView is built here only to read the default user agent from its settings; it is
        // given zero bounds and never added to a layout.
        WebView webView = new WebView(activity);
        webView.layout(0, 0, 0, 0);
        WebSettings webSettings = webView.getSettings();
        String defaultUa = webSettings.getUserAgentString();
        // Worked example: for the agent "A B C", pos is 3, so ua becomes "A B" followed by "
        // Panguso/2.0".
        int pos = defaultUa.lastIndexOf(" ");
        if (pos > 0) {
        	// replace the last token with the app's own product name
        	ua = defaultUa.substring(0, pos);
        	ua = ua + " " + "Panguso/2.0";
        }
        // The device ID is the IMEI when there is one; a null or empty IMEI falls back to the
        // Wi-Fi MAC address.
        String imei = AppUtils.getDeviceId(activity);
        WifiManager wifiMan = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String mac = wifiInf.getMacAddress();
        String devid = imei;
        if(devid == null || devid.equals("")) {
        	devid = mac;
        }
        
        // The four values are committed together to the "TranscodeServer" preferences (mode 0),
        // the file that switchTab and searchInTab later update.
        SharedPreferences settings = activity.getSharedPreferences("TranscodeServer", 0);
        Editor editor = settings.edit();
        editor.putString("UA", ua);
        editor.putString("IMEI", imei);
        editor.putString("MAC", mac);
        editor.putString("DeviceID", devid);
        editor.commit();
    }

    /**
     * Shows or hides the shared web view. Showing creates and attaches the view if needed, makes
     * it VISIBLE and calls loadWebUrl with a null URL, so callers that need a page load it
     * afterwards. Hiding stops loading and sets the view GONE but leaves it attached, which lets
     * goForward show it again.
     */
    private void showWebView(boolean bShow, String strUrl) {
        if (bShow) {
            if (null == webView) {
            	webView = new MainContentViewWeb(activity);
                // FILL_PARENT on both axes makes the web view cover the whole container.
                contentContainer.addView(webView, 0, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            }
            Log.e("MainViewHandler","---2---url----m_bDoTranscode:"+webView.doTranscode);
            webView.setVisibility(View.VISIBLE);
            webView.loadWebUrl(null, false, true);
        }
        else if (null != webView) {
            webView.stopLoad();
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Retires the current web view so that the next show builds a new one. The view is removed
     * from the container, stopped and switched to its destroyed page, then kept only through a
     * soft reference. When the list grows to six entries, removing index 0 drops the oldest and
     * leaves five.
     */
    final void clearWebView() {
        if (null != webView) {
            contentContainer.removeView(webView);
            webView.stopLoad();
            webView.showDestroyedPage();
            cachedWebViews.add(new SoftReference(webView));
            webView = null;
            while (cachedWebViews.size() > 5) {
                cachedWebViews.remove(0);
            }
        }
    }

    /**
     * Selects the tab in the tab bar and discards any web page, but leaves the visible views as
     * they are; MainTabListener follows up with searchInTab or switchTab.
     */
    public final void resetTab(int id) {
        if (null == pageState || null == activity)
            return;

        tabState.selectTab(id);
        clearWebView();
    }

    /**
     * Opens url in a new web view and hides the content views of all tabs. showWebView first loads
     * a null URL, then url is loaded. No from tag is set, unlike showWebWithSource.
     */
    public final void loadUrl(String url) {
        if (null == pageState || null == activity)
            return;

        clearWebView();
        showWebView(true, null);
        webView.loadWebUrl(url, false, true);

        newsHome.setVisibility(View.GONE);
        newsSearchResult.setVisibility(View.GONE);

        webHome.setVisibility(View.GONE);
        webSearchResult.setVisibility(View.GONE);

        picHome.setVisibility(View.GONE);
        picSearchResult.setVisibility(View.GONE);
        
        bookHome.setVisibility(View.GONE);
        bookSearchResult.setVisibility(View.GONE);

        subjectHome.setVisibility(View.GONE);
    }
    
    /**
     * Shows the web view, creating and attaching it if it is null, tags it with from and then
     * loads strUrl; bShow plays no part. Callers here pass "2" (news home listener), "3" (web home
     * listener) and "4" (music-style searches), and goBack reads the tag to choose the view to
     * restore.
     */
    protected final void showWebWithSource(boolean bShow, String strUrl, String from) {
    	if (null == webView) {
        	webView = new MainContentViewWeb(activity);
            contentContainer.addView(webView, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        }
        Log.e("MainViewHandler","---2---url----m_bDoTranscode:"+webView.doTranscode);
        webView.setVisibility(View.VISIBLE);
        webView.setFrom(from);
        webView.loadWebUrl(strUrl, false, true);
    }

    /**
     * Shows the home view of the selected tab. Each branch first sets the camera icon and the
     * book-channel flag and commits the preferences, then sets the views' visibility and loads the
     * home content. Example: the book tab shows the camera icon, sets bookChannel to true and
     * stores SearchType "book"; every other branch hides the camera icon and sets bookChannel to
     * false.
     */
    public final void switchTab() {
        int tabId = tabState.selectedTab;

        SharedPreferences settings = activity.getSharedPreferences("TranscodeServer", 0);
        Editor editor = settings.edit();

        switch (tabId) {
        // News is the only branch that stores isNewsChannel as true.
        case R.id.tab_news:
        	searchBar.setCameraIconVisible(false);
        	
        	AppConfig.getInstance(activity).bookChannel = false;
        	editor.putBoolean("isNewsChannel", true);
            editor.putString("SearchType", "news");
            editor.commit();
            newsHome.setVisibility(View.VISIBLE);
            newsSearchResult.setVisibility(View.GONE);
            webHome.setVisibility(View.GONE);
            webSearchResult.setVisibility(View.GONE);
            picHome.setVisibility(View.GONE);
            subjectHome.setVisibility(View.GONE);
            picSearchResult.setVisibility(View.GONE);
            bookHome.setVisibility(View.GONE);
            bookSearchResult.setVisibility(View.GONE);
            showWebView(false, null);
            newsHome.reload();
            break;

        case R.id.tab_webpage:
        	searchBar.setCameraIconVisible(false);
        	
        	AppConfig.getInstance(activity).bookChannel = false;
        	editor.putBoolean("isNewsChannel", false);
            editor.putString("SearchType", "page");
            editor.commit();
            webHome.setVisibility(View.VISIBLE);
            webSearchResult.setVisibility(View.GONE);
            picHome.setVisibility(View.GONE);
            newsHome.setVisibility(View.GONE);
            newsSearchResult.setVisibility(View.GONE);
            subjectHome.setVisibility(View.GONE);
            picSearchResult.setVisibility(View.GONE);
            bookHome.setVisibility(View.GONE);
            bookSearchResult.setVisibility(View.GONE);
            showWebView(false, null);
            webHome.loadCategories();
            break;

        // This tab has no native view: all content views are hidden and a new web view loads the
        // tab's home URL. No SearchType is written, so the value from the previous tab stays
        // stored.
        case R.id.tab_shiping:
        	searchBar.setCameraIconVisible(false);
        	
        	AppConfig.getInstance(activity).bookChannel = false;
        	editor.putBoolean("isNewsChannel", false);
            editor.commit();
            newsHome.setVisibility(View.GONE);
            newsSearchResult.setVisibility(View.GONE);
            webHome.setVisibility(View.GONE);
            webSearchResult.setVisibility(View.GONE);
            picHome.setVisibility(View.GONE);
            picSearchResult.setVisibility(View.GONE);
            subjectHome.setVisibility(View.GONE);
            bookHome.setVisibility(View.GONE);
            bookSearchResult.setVisibility(View.GONE);
            clearWebView();
            showWebView(true, null);
            webView.loadWebUrl(ErrorMessages.getTabHomeUrl(activity, tabId), true, true);
            break;

        case R.id.tab_pic:
        	searchBar.setCameraIconVisible(false);
        	
        	AppConfig.getInstance(activity).bookChannel = false;
        	editor.putBoolean("isNewsChannel", false);
            editor.putString("SearchType", "image");
            editor.commit();
            picHome.setVisibility(View.VISIBLE);
            newsSearchResult.setVisibility(View.GONE);
            webHome.setVisibility(View.GONE);
            webSearchResult.setVisibility(View.GONE);
            newsHome.setVisibility(View.GONE);
            subjectHome.setVisibility(View.GONE);
            picSearchResult.setVisibility(View.GONE);
            bookHome.setVisibility(View.GONE);
            bookSearchResult.setVisibility(View.GONE);
            showWebView(false, null);
            picHome.loadTabs();
            break;
            
        case R.id.tab_book:
        	searchBar.setCameraIconVisible(true);
        	
        	AppConfig.getInstance(activity).bookChannel = true;
        	editor.putBoolean("isNewsChannel", false);
            editor.putString("SearchType", "book");
            editor.commit();
            bookHome.setVisibility(View.VISIBLE);
            picHome.setVisibility(View.GONE);
            newsSearchResult.setVisibility(View.GONE);
            webHome.setVisibility(View.GONE);
            webSearchResult.setVisibility(View.GONE);
            newsHome.setVisibility(View.GONE);
            subjectHome.setVisibility(View.GONE);
            picSearchResult.setVisibility(View.GONE);
            bookSearchResult.setVisibility(View.GONE);
            showWebView(false, null);
            bookHome.refreshBooks();
            break;
            
        // Any tab id not matched above, such as the music tab, is handled as music: SearchType
        // becomes "music" and the tab's home URL opens in a new web view.
        default:
        	searchBar.setCameraIconVisible(false);
        	
        	AppConfig.getInstance(activity).bookChannel = false;
        	editor.putBoolean("isNewsChannel", false);
            editor.putString("SearchType", "music");
            editor.commit();
            newsHome.setVisibility(View.GONE);
            newsSearchResult.setVisibility(View.GONE);
            webHome.setVisibility(View.GONE);
            webSearchResult.setVisibility(View.GONE);
            picHome.setVisibility(View.GONE);
            picSearchResult.setVisibility(View.GONE);
            bookHome.setVisibility(View.GONE);
            bookSearchResult.setVisibility(View.GONE);
            subjectHome.setVisibility(View.GONE);
            // Clearing before showing makes the home page open in a newly created web view, not in
            // the one used before.
            clearWebView();
            showWebView(true, null);
            String url = ErrorMessages.getTabHomeUrl(activity, tabId);
            webView.loadWebUrl(url, true, true);
        }
    }

    /**
     * Runs query in the selected tab. The text is put into the search bar and the same channel
     * settings as in switchTab are stored. The tab's home views are hidden, and its result view is
     * shown and given the query. Tabs without a native result view search through a web view
     * instead.
     */
    public final void searchInTab(String query) {
        if (null == pageState || null == activity)
            return;

        searchBar.setSearchText(query);

        int tabId = tabState.selectedTab;

        SharedPreferences settings = activity.getSharedPreferences("TranscodeServer", 0);
        Editor editor = settings.edit();

        switch (tabId) {
        case R.id.tab_news:
        	searchBar.setCameraIconVisible(false);
        	
        	AppConfig.getInstance(activity).bookChannel = false;
        	editor.putBoolean("isNewsChannel", true);
            editor.putString("SearchType", "news");
            editor.commit();
            newsHome.setVisibility(View.GONE);
            webHome.setVisibility(View.GONE);
            webSearchResult.setVisibility(View.GONE);
            picHome.setVisibility(View.GONE);
            picSearchResult.setVisibility(View.GONE);
            bookHome.setVisibility(View.GONE);
            bookSearchResult.setVisibility(View.GONE);
            subjectHome.setVisibility(View.GONE);
            showWebView(false, null);
            newsSearchResult.setVisibility(View.VISIBLE);
            newsSearchResult.search(query);
            break;

        case R.id.tab_webpage:
        	searchBar.setCameraIconVisible(false);
        	
        	AppConfig.getInstance(activity).bookChannel = false;
        	editor.putBoolean("isNewsChannel", false);
            editor.putString("SearchType", "page");
            editor.commit();
            newsHome.setVisibility(View.GONE);
            newsSearchResult.setVisibility(View.GONE);
            webHome.setVisibility(View.GONE);
            picHome.setVisibility(View.GONE);
            picSearchResult.setVisibility(View.GONE);
            bookHome.setVisibility(View.GONE);
            bookSearchResult.setVisibility(View.GONE);
            subjectHome.setVisibility(View.GONE);
            showWebView(false, null);
            webSearchResult.setVisibility(View.VISIBLE);
            webSearchResult.search(query);
            break;

        case R.id.tab_pic:
        	searchBar.setCameraIconVisible(false);
        	
        	AppConfig.getInstance(activity).bookChannel = false;
        	editor.putBoolean("isNewsChannel", false);
            editor.putString("SearchType", "image");
            editor.commit();
            newsHome.setVisibility(View.GONE);
            newsSearchResult.setVisibility(View.GONE);
            webHome.setVisibility(View.GONE);
            webSearchResult.setVisibility(View.GONE);
            picHome.setVisibility(View.GONE);
            bookHome.setVisibility(View.GONE);
            bookSearchResult.setVisibility(View.GONE);
            subjectHome.setVisibility(View.GONE);
            showWebView(false, null);
            picSearchResult.setVisibility(View.VISIBLE);
            picSearchResult.search(query);
            break;

        case R.id.tab_book:
        	searchBar.setCameraIconVisible(true);
        	
        	AppConfig.getInstance(activity).bookChannel = true;
        	editor.putBoolean("isNewsChannel", false);
            editor.putString("SearchType", "book");
            editor.commit();
            newsHome.setVisibility(View.GONE);
            newsSearchResult.setVisibility(View.GONE);
            webHome.setVisibility(View.GONE);
            webSearchResult.setVisibility(View.GONE);
            picHome.setVisibility(View.GONE);
            picSearchResult.setVisibility(View.GONE);
            bookHome.setVisibility(View.GONE);
            subjectHome.setVisibility(View.GONE);
            showWebView(false, null);
            // The book result view starts a keyword search; the same view also starts image
            // searches from MainSearchListener.
            bookSearchResult.setVisibility(View.VISIBLE);
            bookSearchResult.startKeywordSearch(query);
            break;
              
        // Every tab without a case above, including the shiping tab, searches through a new web
        // view tagged "4" and stores SearchType "music". The search type sent to the page is
        // derived from the tab id.
        default:
        	searchBar.setCameraIconVisible(false);
        	
        	AppConfig.getInstance(activity).bookChannel = false;
        	editor.putBoolean("isNewsChannel", false);
            editor.putString("SearchType", "music");
            editor.commit();
            newsHome.setVisibility(View.GONE);
            newsSearchResult.setVisibility(View.GONE);
            webHome.setVisibility(View.GONE);
            webSearchResult.setVisibility(View.GONE);
            picHome.setVisibility(View.GONE);
            picSearchResult.setVisibility(View.GONE);
            bookHome.setVisibility(View.GONE);
            bookSearchResult.setVisibility(View.GONE);
            subjectHome.setVisibility(View.GONE);
            clearWebView();
            // The URL passed is null, so the page content comes only from the search call below.
            showWebWithSource(true, null, "4");
            String type = ErrorMessages.tabResIdToSearchType(tabId);
            webView.search(type, query);
        }
    }

    /**
     * Shows the logged-in icon only when a user is stored, has a non-null id and AppConfig marks
     * the session as logged in; otherwise it shows the logged-out icon. If the activity has no
     * user icon view, it returns without changing loggedIn.
     */
    public final void updateUserIcon() {
        ImageView userIcon = (ImageView) activity.findViewById(R.id.user);
        if (null == userIcon)
            return;

        UserInfo user = UserInfo.loadUser(activity.getContentResolver());
        if (user != null && user.userId != null && AppConfig.getInstance(activity).loggedIn) {
            String id = user.userId;

            loggedIn = true;
            userIcon.setImageResource(R.drawable.main_user_state_icon);

        } else {
            loggedIn = false;
            userIcon.setImageResource(R.drawable.main_user_state_nologin_icon);
        }
    }

    /**
     * Goes back one step. It first uses the history of a web view that is not GONE. Otherwise it
     * restores the view the selected tab showed before. On the web page tab, tag "2" restores the
     * search results and "3" the web home. On the news tab, "1", "2" and "3" restore the subject
     * page, results and home, and any other tag restores the news home.
     */
    public final void goBack() {
    	Log.e("MainViewHandler", "goback");
        boolean success = false;
        // Only GONE excludes the web view here, while the per-tab branches below require VISIBLE.
        if (null != webView && View.GONE != webView.getVisibility()) {
            if (webView.canGoBack()) {
                webView.goBack();
                success = true;
            }
        }

        if (!success) {
            int id = tabState.selectedTab;
            switch (id) {
            case R.id.tab_webpage:
            	if (null != webView && View.VISIBLE == webView.getVisibility()) {
            		String form = webView.getFrom();
    				if(form.equals("2")) {
    					webSearchResult.setVisibility(View.VISIBLE);
    				}else if(form.equals("3")) {
    					webHome.setVisibility(View.VISIBLE);
    				}
    				// Hiding only stops the load and keeps the web view attached, so goForward on
    				// the news or web page tab can show it again.
    				showWebView(false, null);
                } else {
                	// Without a visible web page, back leaves the search results for the web home
                	// and reloads its categories; on the home view it does nothing.
                	if (View.VISIBLE == webSearchResult.getVisibility()) {
                        webSearchResult.setVisibility(View.GONE);
                        webHome.setVisibility(View.VISIBLE);
                        webHome.loadCategories();
                    }
                }
                break;
            case R.id.tab_news:
            	if (null != webView && View.VISIBLE == webView.getVisibility()) {
            		String form = webView.getFrom();
    				if(form.equals("1")) {
    					subjectHome.setVisibility(View.VISIBLE);
    				}else if(form.equals("2")) {
    					newsSearchResult.setVisibility(View.VISIBLE);
    				}else if(form.equals("3")) {
    					newsHome.setVisibility(View.VISIBLE);
    				}else {
    					Log.e("MainViewHandler", "-----goback from widget");
    					newsHome.setVisibility(View.VISIBLE);
    				}
    				showWebView(false, null);
                } else {
                	// The subject page is checked before the search results; either one returns to
                	// a news home that is reloaded.
                	if (View.VISIBLE == subjectHome.getVisibility()) {
                		subjectHome.setVisibility(View.GONE);
                        newsHome.setVisibility(View.VISIBLE);
                        newsHome.reload();
                    }else {
                        if (View.VISIBLE == newsSearchResult.getVisibility()) {
                        	newsSearchResult.setVisibility(View.GONE);
                            newsHome.setVisibility(View.VISIBLE);
                            newsHome.reload();
                        }
                    }
                }
                break;
            // On the music tab, back acts only after a search tagged "4": it reopens the tab's
            // home URL in a new web view rather than stepping through history.
            case R.id.tab_music:
            	if (null != webView && View.VISIBLE == webView.getVisibility()) {
            		String form = webView.getFrom();
    				if(form!= null && form.equals("4")) {
    					clearWebView();
    					showWebView(true, null);
    					webView.loadWebUrl(ErrorMessages.getTabHomeUrl(activity, id), true, true);
    				}
                }
            	break;
            // The book and picture tabs only go from results back to their home view and refresh
            // it. Tabs without a case here, such as shiping, do nothing once web history is used
            // up.
            case R.id.tab_book:
            	if (View.VISIBLE == bookSearchResult.getVisibility()) {
            		bookSearchResult.setVisibility(View.GONE);
            		bookHome.setVisibility(View.VISIBLE);
            		bookHome.refreshBooks();
          }
				break;
			case R.id.tab_pic:
				if (View.VISIBLE == picSearchResult.getVisibility()) {
					picSearchResult.setVisibility(View.GONE);
					picHome.setVisibility(View.VISIBLE);
	            	picHome.loadTabs();
	    		
				}
				break;
            }
        }
    }

    /**
     * Uses the web view's forward history when the view is not GONE and can go forward. Otherwise
     * each tab moves one state forward. A tab showing results while a web view still exists shows
     * that page again and reloads it. A tab on its home view re-runs the query its result view
     * still holds. The music tab re-runs the web view's last keyword.
     */
    public final void goForward() {
        if (null == webView || View.GONE == webView.getVisibility() || !webView.canGoForward()) {
            int id = tabState.selectedTab;
            switch (id) {
            case R.id.tab_news:
            	// This reverses goBack, which hid the web view without detaching it.
            	if (View.VISIBLE == newsSearchResult.getVisibility() && null != webView) {
            		webView.setVisibility(View.VISIBLE);
					webView.reloadPage();

            		newsSearchResult.setVisibility(View.GONE);
                } else {
                	if (View.VISIBLE == newsHome.getVisibility()) {
                		String query = newsSearchResult.getQuery();
                		if (null != query && query.length() > 0) {
                			newsHome.setVisibility(View.GONE);
                			newsSearchResult.setVisibility(View.VISIBLE);
                			newsSearchResult.search(query);
                          }
                      }
                }
                break;
            case R.id.tab_webpage:
            	if (View.VISIBLE == webSearchResult.getVisibility() && null != webView) {
            		webView.setVisibility(View.VISIBLE);
					webView.reloadPage();

            		webSearchResult.setVisibility(View.GONE);
                } else {
                	if (View.VISIBLE == webHome.getVisibility()) {
                	String query = webSearchResult.getQuery();
                	if (null != query && query.length() > 0) {
                		webHome.setVisibility(View.GONE);
                        webSearchResult.setVisibility(View.VISIBLE);
                        webSearchResult.search(query);
                     }
                  }
                }
                break;
            case R.id.tab_pic:
            	if (View.VISIBLE == picHome.getVisibility()) {
            		// The picture keyword is read through a static getter of the result view
            		// class, not from the picSearchResult instance.
            		String query = MainContentViewPicSearchResult.getKeyword();
            		if(query != null && query.length() > 0) {
            			picHome.setVisibility( View.GONE);
            			picSearchResult.setVisibility(View.VISIBLE);
            			picSearchResult.search(query);
            		}
            	}
            	break;
            case R.id.tab_book:
            	if (View.VISIBLE == bookHome.getVisibility()) {
            		String query = bookSearchResult.getKeyword();
            		if(query != null && query.length() > 0) {
            			bookHome.setVisibility(View.GONE);
            			bookSearchResult.setVisibility(View.VISIBLE);
            			bookSearchResult.startKeywordSearch(query);
            		}
            	
            	}
            	// The book branch hides the web view whether or not it moved to the results.
            	showWebView(false, null);
            	break;
            case R.id.tab_music:
            	if (null != webView && View.VISIBLE == webView.getVisibility()) {
            		// The keyword is read before clearWebView sets webView to null; read
            		// afterwards it would throw.
            		String keyword = webView.searchKeyword;
                    if (null != keyword && !keyword.equals("")) {
                        clearWebView();
    					// The new view is tagged "4", as in searchInTab, so that goBack can return
    					// to the music home.
    					showWebWithSource(true, null, "4");
    					String type = ErrorMessages.tabResIdToSearchType(id);
    					webView.search(type, keyword);
                    }
            	}
				break;
            }
        } else {
            webView.goForward();
        }
    }
}
