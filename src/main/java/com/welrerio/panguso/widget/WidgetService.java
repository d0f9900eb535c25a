/*
 * Started service that acts on widget taps and refresh requests, choosing the action from the
 * "Act" string extra in onStart. Tab and paging actions update per-widget values in WidgetSettings
 * and re-render through WidgetRenderer. Taps that open a screen either start MainActivity
 * directly, or hide the widget and pass a WidgetActivity intent to the handler 100 ms later. News
 * and weather requests start BkService only when the stored data is stale, and they add each
 * asking widget to a pending list. Two content observers watch the widget news and weather URIs
 * from onCreate until onDestroy.
 */
package com.welrerio.panguso.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.welrerio.panguso.R;
import com.welrerio.panguso.service.BkService;
import com.welrerio.panguso.view.mainactivity.MainActivity;

import java.util.ArrayList;

import unnamed.NewsChangeObserver;
import unnamed.IntentLaunchHandler;
import unnamed.PanguPrefs;
import unnamed.WeatherChangeObserver;
import unnamed.WeatherContract;
import unnamed.WeatherInfo;
import unnamed.WidgetEntry;
import unnamed.WidgetNewsContract;
import unnamed.WidgetNewsItem;
import unnamed.WidgetRenderer;
import unnamed.WidgetSettings;
import unnamed.StringUtil;

public class WidgetService extends Service {

    private static String TAG = "WidgetService";
    
    public static String getTag() {
        return TAG;
    }
    
    /**
     * requestNewsRefresh appends one WidgetEntry per widget id, paired with its big-widget flag,
     * each time it sends a fetch.
     */
    public ArrayList pendingNewsRequests = new ArrayList(10);
    /**
     * requestWeatherRefresh fills this list in the same way for weather fetches.
     */
    public ArrayList pendingWeatherRequests = new ArrayList(10);

    /**
     * Returning null means clients cannot bind; the service is driven only by start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    
    /**
     * Receives the delayed messages from sendDelayedIntent, each carrying an Intent in msg.obj.
     */
    private Handler handler = new IntentLaunchHandler(this);
    
    
    private ContentObserver settingsObserver = new WeatherChangeObserver(this, new Handler());
    private ContentObserver newsObserver = new NewsChangeObserver(this, new Handler());
    
    @Override
    public void onCreate() {
        super.onCreate();
        ContentResolver resolver = this.getContentResolver();   
        // With notifyForDescendants false, only changes reported for these exact URIs reach the
        // observers.
        resolver.registerContentObserver(WidgetNewsContract.widgetNewsUri, false, newsObserver);
        resolver.registerContentObserver(WeatherContract.currentIconUri, false, settingsObserver);
    }
    
    @Override 
    public void onDestroy() { 
        // Unregistering here pairs with the registration in onCreate, so the observers do not
        // outlive the service.
        ContentResolver resolver = this.getContentResolver();
        resolver.unregisterContentObserver(newsObserver);
        resolver.unregisterContentObserver(settingsObserver);
        super.onDestroy(); 
    } 
    
    
    /**
     * Moves a widget's news window by three items. The list is first narrowed to items whose type
     * matches the widget's "news_type" setting. A left press then moves "news_idx" back three but
     * not below 0, and a right press moves it forward only if the new start index is still inside
     * the list. With 7 matching items and index 3, right gives 6; a second right stays at 6
     * because 9 is not below 7; left from index 2 gives max(0, -1) = 0.
     */
    private void shiftNewsPage(final int widgetId, boolean bLeftBtn) {
        Log.d(TAG, "onNewsBtnClick. bLeftBtn:" + bLeftBtn);
        ArrayList allNews = WidgetNewsItem.loadList(this);
        ArrayList newWidgetNews = new ArrayList(5);
        final int newsType = StringUtil.parseIntOr(WidgetSettings.getSetting(this, widgetId, "news_type", ""), 0); 
        // A null list leaves newWidgetNews empty, so a right press cannot advance and only a left
        // press from an index above 0 changes anything.
        if (allNews != null) {
            WidgetNewsItem widgetNews = null;
            for (Object o : allNews) {
                widgetNews = (WidgetNewsItem)o;
                if (widgetNews.type == newsType) {
                    newWidgetNews.add(widgetNews);
                }
            }
        }
        
        final int newsIdx = StringUtil.parseIntOr(WidgetSettings.getSetting(this, widgetId, "news_idx", ""), 0);
        
        int newIdx = newsIdx;
        if (bLeftBtn) {
            newIdx = Math.max(0, (newsIdx - 3));
        } else {
            if (newsIdx + 3 < newWidgetNews.size()) {
                newIdx = newsIdx + 3;
            }
        }
        
        // The setting is written and the widget redrawn only when the index moved, so presses at
        // either end do nothing.
        if (newIdx != newsIdx) {
            WidgetSettings.putSetting(this, widgetId, "news_idx", "" + newIdx);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            WidgetRenderer.updateWidget(this, appWidgetManager, widgetId, true);
        }       
    }
    
    /**
     * Hides the widget view at once, then posts the intent to the handler with a 100 ms delay
     * instead of starting it here.
     */
    private void sendDelayedIntent(int widgetId, boolean bigWidget, Intent intent) {
        WidgetRenderer.hideView(this, widgetId, bigWidget);
        Message msg = handler.obtainMessage();
        msg.obj = intent;
        handler.sendMessageDelayed(msg, 100);         
    }
    

    /**
     * Starts a weather fetch only when no weather is stored or the stored timestamp is more than
     * 1800 * 1000 ms (30 minutes) old. With data 15 minutes old nothing happens. With data 40
     * minutes old, the pref is stamped with the current time, every given id is queued with the
     * size flag, and BkService is asked to refresh.
     */
    private void requestWeatherRefresh(int multi_widgetid[], boolean bigWidget) {
        long tcon = System.currentTimeMillis();
        WeatherInfo weatherInfo = WeatherInfo.loadWeather(getContentResolver());
        if (weatherInfo == null || (tcon - weatherInfo.timestamp > 1800 * 1000)) {
            Log.d(TAG, "re-request widget weather");
            ContentResolver resolver = this.getContentResolver();
            if (resolver != null) {
                PanguPrefs.putPrefString(resolver, "pangu_weather", 
                        "ts_of_cur_city", Long.toString(tcon));
            }
            
            // A null id array still triggers the fetch; only the queueing is skipped.
            if (multi_widgetid != null) {
                for (int id : multi_widgetid) {
                    pendingWeatherRequests.add(new WidgetEntry(id, bigWidget));
                }
            }

            Intent refreshIntent = new Intent();
            refreshIntent.setClass(WidgetService.this, BkService.class);
            refreshIntent.putExtra("__obj", "network");
            refreshIntent.putExtra("__action", "refresh_weather");
            startService(refreshIntent);
        }
    }
    
    /**
     * Opens WidgetActivity for one widget through the delayed path. NEW_TASK is needed because the
     * launch comes from a service rather than an activity.
     */
    private void openEditBox(int widgetId, boolean bigWidget) {
        Log.d(TAG, "onEditBoxClick");
        Intent intent = new Intent(this, WidgetActivity.class);
        // The random suffix gives each launch intent its own data URI.
        intent.setData(Uri.parse("fuck://google.bug" + Math.random())); 
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("widgetid", widgetId);
        intent.putExtra("big_widget", bigWidget);
        sendDelayedIntent(widgetId, bigWidget, intent);
    }
    
    /**
     * Starts a news fetch when the saved list is missing or empty, or its timestamp is over 300 *
     * 1000 ms (5 minutes) old. The new timestamp is saved before the request, so another call
     * within five minutes skips the fetch as long as a list exists. A timestamp of 0, as set by
     * NewsRefreshClick, fails the age check at any current time.
     */
    private void requestNewsRefresh(final int multi_widgetid[], final boolean bigWidget) {
        long tcon = System.currentTimeMillis();
        long tsp_of_cur_city = WidgetNewsItem.getListTimestamp(this.getContentResolver());
        
        ArrayList allNews = WidgetNewsItem.loadList(this);        
        if ( allNews == null || allNews.size()<=0 ||  (tcon - tsp_of_cur_city > 300 * 1000) ) {
            Log.d(TAG, "re-request widget news");
            
            WidgetNewsItem.saveListTimestamp(this.getContentResolver(), tcon);
            if (multi_widgetid != null) {
                for (int id : multi_widgetid) {
                    pendingNewsRequests.add(new WidgetEntry(id, bigWidget));
                }
            }

            Intent refreshIntent = new Intent();
            refreshIntent.setClass(WidgetService.this, BkService.class);
            refreshIntent.putExtra("__obj", "network");
            refreshIntent.putExtra("__action", "refresh_widget_news");
            startService(refreshIntent);
        }        
    }
    
    
    /**
     * Entry point for every start intent; each branch below reads the extras it needs, with
     * "widgetid" defaulting to -1 and "big_widget" to false.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent, or one whose "Act" is null or empty, is skipped without action.
        if (intent != null) {
            String token = intent.getStringExtra("Act");
            Log.d(TAG, "Act: " + token + ", widgetId:" + intent.getIntExtra("widgetid", -1) + ",tabId:" + intent.getIntExtra("tabid", -1));
            if (token != null && token.length() > 0) {
                
                if ("com.welrerio.panguso.Action.TabClick".equals(token)) {
                    int widgetId = intent.getIntExtra("widgetid", -1); 
                    boolean bigWidget = intent.getBooleanExtra("big_widget", false);
                    
                    int tId = intent.getIntExtra("tabid", -1);
                    Log.d(TAG, "onTabClick");

                    String curTab = "";
                    // Each tab view id maps to its own per-widget setting, with defaults "1", "0",
                    // "7" and "8". An unknown id leaves curTab empty, so nothing is stored or
                    // redrawn.
                    if (R.id.tab1 == tId) {
                        curTab = WidgetSettings.getSetting(this, widgetId, "tab1", "" + '1');
                    } else if (R.id.tab2 == tId) {
                        curTab = WidgetSettings.getSetting(this, widgetId, "tab2", "" + '0');
                    } else if (R.id.tab3 == tId) {
                        curTab = WidgetSettings.getSetting(this, widgetId, "tab3", "" + '7');
                    } else if (R.id.tab4 == tId) {
                        curTab = WidgetSettings.getSetting(this, widgetId, "tab4", "" + '8');
                    }
                    
                    if (curTab != null && curTab.length() > 0) {
                        WidgetSettings.putSetting(this, widgetId, "cur_tab", curTab);
                        Log.d(TAG, "CurTab: " + curTab);
                        WidgetRenderer.updateWidget(this, AppWidgetManager.getInstance(this), widgetId, bigWidget);
                    }
                    
                } else if ("com.welrerio.panguso.Action.LogoClick".equals(token)) {
                    int widgetId = intent.getIntExtra("widgetid", -1);
                    boolean bigWidget = intent.getBooleanExtra("big_widget", false);
                    Log.d(TAG, "onLogoClick");
                    
                    // Logo, voice and weather taps build the same WidgetActivity launch and differ
                    // only in the "Act" value they copy in.
                    Intent intentWA = new Intent(WidgetService.this, WidgetActivity.class);
                    intentWA.setData(Uri.parse("fuck://google.bug" + Math.random())); 
                    intentWA.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                      | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentWA.putExtra("widgetid", widgetId);
                    intentWA.putExtra("big_widget", bigWidget);
                    intentWA.putExtra("Act", "com.welrerio.panguso.Action.LogoClick");
                    
                    // Goes through the delayed path, so the widget view is hidden before the
                    // activity appears.
                    sendDelayedIntent(widgetId, bigWidget, intentWA);
                  
                    
                } else if ("com.welrerio.panguso.Action.VoickClick".equals(token)) {
                    int widgetId = intent.getIntExtra("widgetid", -1);
                    boolean bigWidget = intent.getBooleanExtra("big_widget", false);
                    Log.d(TAG, "onVoiceClick");
                    
                    Intent intentWA = new Intent(WidgetService.this, WidgetActivity.class);
                    intentWA.setData(Uri.parse("fuck://google.bug" + Math.random())); 
                    intentWA.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                      | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentWA.putExtra("widgetid", widgetId);
                    intentWA.putExtra("big_widget", bigWidget);
                    intentWA.putExtra("Act", "com.welrerio.panguso.Action.VoickClick");
                    
                    sendDelayedIntent(widgetId, bigWidget, intentWA);
                 
                    
                } else if ("com.welrerio.panguso.Action.WeatherClick".equals(token)) {
                    int widgetId = intent.getIntExtra("widgetid", -1);
                    boolean bigWidget = intent.getBooleanExtra("big_widget", false);
                    Log.d(TAG, "onWeatherClick");
                    
                    Intent intentWA = new Intent(WidgetService.this, WidgetActivity.class);
                    intentWA.setData(Uri.parse("fuck://google.bug" + Math.random())); 
                    intentWA.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                      | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentWA.putExtra("widgetid", widgetId);
                    intentWA.putExtra("big_widget", bigWidget);
                    intentWA.putExtra("Act", "com.welrerio.panguso.Action.WeatherClick");
                    
                    sendDelayedIntent(widgetId, bigWidget, intentWA);
                   
                    
                } else if ("com.welrerio.panguso.Action.SearchClick".equals(token)) {                    
                    int widgetId = intent.getIntExtra("widgetid", -1);
                    boolean bigWidget = intent.getBooleanExtra("big_widget", false);
                    Log.d(TAG, "onSearchClick");
                    // With a saved keyword, the search runs straight in MainActivity on the
                    // widget's current tab; without one, the edit box opens instead.
                    String kw = WidgetSettings.getSetting(this, widgetId, "cur_kw", "");
                    if (kw != null && kw.length() > 0) {                        
                        String curTab = WidgetSettings.getSetting(this, widgetId, "cur_tab", "" + '0');
                        Intent intentWA = new Intent(WidgetService.this, MainActivity.class);
                        intentWA.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                          | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentWA.setData(Uri.parse("fuck://google.bug" + Math.random())); 
                        intentWA.putExtra("st", curTab);
                        intentWA.putExtra("kw", kw);
                        // Starts directly, without the hide-and-delay step that the WidgetActivity
                        // launches use.
                        startActivity(intentWA);    
                    } else {
                        openEditBox(widgetId, bigWidget);
                    }
                    
                } else if ("com.welrerio.panguso.Action.EditBoxClick".equals(token)) {
                    int widgetId = intent.getIntExtra("widgetid", -1);
                    boolean bigWidget = intent.getBooleanExtra("big_widget", false);
                    openEditBox(widgetId, bigWidget);
                    
                } else if ("com.welrerio.panguso.Action.HideWidget".equals(token)) {
                    int widgetId = intent.getIntExtra("widgetid", -1);
                    boolean bigWidget = intent.getBooleanExtra("big_widget", false);                    
                    WidgetRenderer.hideView(this, widgetId, bigWidget);                    
                    
                } else if ("com.welrerio.panguso.Action.ShowWidget".equals(token)) {
                    int widgetId = intent.getIntExtra("widgetid", -1);
                    boolean bigWidget = intent.getBooleanExtra("big_widget", false);                    
                    WidgetRenderer.showView(this, widgetId, bigWidget);                    
                
                } else if ("com.welrerio.panguso.Action.NewsRefreshClick".equals(token)) {
                    // Draws a loading state at once, using the big layout: the error text view
                    // shows the loading string and the three news rows are hidden.
                    int widgetId = intent.getIntExtra("widgetid", -1);                    
                    Log.d(TAG, "onNewsRefreshClick. widgetId:" + widgetId);
                    AppWidgetManager uiWidgetManager = AppWidgetManager.getInstance(this);
                    String packageName = this.getPackageName();
                    RemoteViews uiRemoteViews = new RemoteViews(packageName, R.layout.widget_big);
                    
                    uiRemoteViews.setViewVisibility(R.id.news_error,  View.VISIBLE);
                    uiRemoteViews.setViewVisibility(R.id.news_one, View.GONE);
                    uiRemoteViews.setViewVisibility(R.id.news_two, View.GONE);
                    uiRemoteViews.setViewVisibility(R.id.news_three, View.GONE);
                        
                    uiRemoteViews.setTextViewText(R.id.news_error, this.getString(R.string.widget_news_loading));
                    uiWidgetManager.updateAppWidget(widgetId, uiRemoteViews); 
                                        
                    // Zeroing the stored timestamp makes requestNewsRefresh treat the list as
                    // stale, so the fetch is always sent and this widget is queued as big.
                    WidgetNewsItem.saveListTimestamp(this.getContentResolver(), 0);
                    requestNewsRefresh(new int[] { widgetId }, true);
                    
                } else if ("com.welrerio.panguso.Action.NewsItemClick".equals(token)) {                                        
                    // A missing "news_type" reads as 0.
                    int news_type = intent.getIntExtra("news_type", 0);                    
                    String news_title = intent.getStringExtra("news_title");
                    String news_url = intent.getStringExtra("news_url");
                    Log.d(TAG, "onNewsItemClick. type:" + news_type + ", title+" + news_title + ",url:" + news_url);
                    
                    Intent intentWA = new Intent(WidgetService.this, MainActivity.class);
                    intentWA.setData(Uri.parse("fuck://google.bug" + Math.random())); 
                    intentWA.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                      | Intent.FLAG_ACTIVITY_NEW_TASK);
                    
                    // Items whose type equals WidgetNewsItem.cacheVersion open as a search for
                    // their title with "st" set to "6"; all others open their URL. An empty or
                    // missing title or URL starts nothing.
                    if (news_type == WidgetNewsItem.cacheVersion) {
                        if (news_title != null && news_title.length() > 0) {
                            intentWA.putExtra("st", "" + '6');                    
                            intentWA.putExtra("kw", news_title);
                            startActivity(intentWA);
                        }
                    } else {
                        if (news_url != null && news_url.length() > 0) {
                            intentWA.putExtra("widget_url", news_url);                    
                            startActivity(intentWA);
                        }
                    }                  
                } else if ("com.welrerio.panguso.Action.NewsLeftBtnClick".equals(token)) {  
                    // Left and right presses pass the widget id to shiftNewsPage, or -1 if the
                    // intent has none.
                    shiftNewsPage(intent.getIntExtra("widgetid", -1), true);
                } else if ("com.welrerio.panguso.Action.NewsRightBtnClick".equals(token)) {
                    shiftNewsPage(intent.getIntExtra("widgetid", -1), false);
                    
                } else if ("com.welrerio.panguso.Action.CheckLoadWidgetNews".equals(token)) {
                    // The id array may be null; requestNewsRefresh still checks freshness and
                    // skips only the queueing.
                    int multi_widgetid[] = intent.getIntArrayExtra("multi_widgetid");
                    boolean bigWidget = intent.getBooleanExtra("big_widget", false);
                    requestNewsRefresh(multi_widgetid, bigWidget);                                          
                    
                } else if ("com.welrerio.panguso.Action.CheckLoadWidgetWeather".equals(token)) {
                    int multi_widgetid[] = intent.getIntArrayExtra("multi_widgetid");
                    boolean bigWidget = intent.getBooleanExtra("big_widget", false);                    
                    requestWeatherRefresh(multi_widgetid, bigWidget);
                    
                } else {
                    // Any token that matches no branch is logged and otherwise ignored.
                    Log.e(TAG, "Unknown act: " + token);
                }
            }
        }
    }
}
