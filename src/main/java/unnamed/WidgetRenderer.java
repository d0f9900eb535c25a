/*
 * Builds the RemoteViews of a search widget in a small or big layout and pushes them through
 * AppWidgetManager. updateWidget wires the tabs, logo, voice button, search button and edit box to
 * PendingIntents that start WidgetService with an "Act" extra naming the action. It then fills tab
 * titles and the selected tab from per-widget WidgetSettings, and for the big layout calls
 * bindNews to show up to three headlines of one category plus left and right buttons. hideView and
 * showView send a fresh layout that only changes the frame's visibility, startWeatherCheck asks
 * the service to load weather, and nextId hands out ids from a wrapping sequence.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.welrerio.panguso.R;
import com.welrerio.panguso.service.BkService;
import com.welrerio.panguso.widget.WidgetService;

import java.util.ArrayList;

public class WidgetRenderer implements EventListener {

    /**
     * Last id returned by nextId; starts at 0 with the no-argument constructor and at the download
     * id base with the service constructor.
     */
    private int sequence;

    public WidgetRenderer() {
    }


    /**
     * The service argument is not stored; only the sequence start is taken from BkService, so the
     * first nextId returns that base plus one.
     */
    public WidgetRenderer(BkService service) {
        this.sequence = BkService.getDownloadIdBase();
    }

    /**
     * Maps the tab type codes "0" to "8" (no "3") to title strings; any other code, null included,
     * keeps the webpage title set first. A selected tab gets the selected background bitmap and
     * black text, an unselected one the normal bitmap and white text.
     */
    public static void applyTab(final Context context, int tabId,
            int imgViewId, String tabType, RemoteViews views, boolean selected) {
        String title = context.getString(R.string.tab_webpage);

        if ("0".equals(tabType)) {
            title = context.getString(R.string.tab_webpage);
        } else if ("1".equals(tabType)) {
            title = context.getString(R.string.tab_news);
        } else if ("2".equals(tabType)) {
            title = context.getString(R.string.tab_app);
        } else if ("4".equals(tabType)) {
            title = context.getString(R.string.tab_music);
        } else if ("5".equals(tabType)) {
            title = context.getString(R.string.tab_subs);
        } else if ("6".equals(tabType)) {
            title = context.getString(R.string.tab_shiping);
        } else if ("7".equals(tabType)) {
            title = context.getString(R.string.tab_pic);
        } else if ("8".equals(tabType)) {
            title = context.getString(R.string.tab_book);
        }

        views.setTextViewText(tabId, title);
        int imgRes = selected ? R.drawable.widget_tab_selected : R.drawable.widget_tab_normal;
        // The bitmap is decoded on every call and carried inside the RemoteViews, so each
        // updateWidget decodes four of them.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgRes);
        views.setImageViewBitmap(imgViewId, bitmap);

        int txtColor = selected ? Color.BLACK : Color.WHITE;
        views.setTextColor(tabId, txtColor);
    }

    /**
     * Uses the layout matching isBig so the update targets the same layout the widget shows, and
     * sets only widget_frame to INVISIBLE before pushing it.
     */
    public static void hideView(Context context, int widgetId, boolean isBig) {
        Log.d("CommOps", "hideView. widgetId: " + widgetId + ",isBig:" + isBig);
        AppWidgetManager appWidgetManager =
                AppWidgetManager.getInstance(context);
        if (appWidgetManager == null) {
            Log.e("CommOps", "Can't get appwidgetmanager");
        }
        else {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    isBig ? R.layout.widget_big : R.layout.widget);
            if (views == null) {
                Log.e("CommOps", "Can't create remote views");
            } else {
                views.setViewVisibility(R.id.widget_frame, View.INVISIBLE);
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }

    /**
     * Keeps only news items whose type equals the widget's news_type setting and shows three
     * consecutive items starting at news_idx. It only changes views; the caller must still push
     * them with updateAppWidget.
     */
    public static void bindNews(Context context, int widgetId, boolean isBig, RemoteViews views) {
        ArrayList<WidgetNewsItem> newsList = WidgetNewsItem.loadList(context);

        // Time, widget id and a random number are joined with no separator, e.g. "1300000000000" +
        // "12" + "0.53". The result goes into every Intent's data URI so each Intent differs from
        // earlier ones. With request code 0 and no update flag, getService would otherwise hand back an
        // existing PendingIntent that still holds the old extras.
        String sessionId = "" + System.currentTimeMillis() + widgetId + Math.random();

        ArrayList<WidgetNewsItem> catNewsList = new ArrayList<WidgetNewsItem>(5);

        // The stored setting defaults to "", and 0 is passed as the value to fall back on, so a
        // widget that never chose a category shows type 0.
        int newsType = StringUtil.parseIntOr(WidgetSettings.getSetting(context, widgetId,
                "news_type", ""), 0);

        if (newsList != null) {
            for (WidgetNewsItem item : newsList) {
                if (item.type == newsType) {
                    catNewsList.add(item);
                }
            }
        }

        int newsIdx = StringUtil.parseIntOr(WidgetSettings.getSetting(context, widgetId,
                "news_idx", ""), 0);

        // An index past the filtered list is reset to 0 and saved back, e.g. news_idx 5 with 3
        // matching items becomes 0, so the first slot always starts on a real item. An empty list
        // also resets to 0.
        if (newsIdx >= catNewsList.size()) {
            WidgetSettings.putSetting(context, widgetId, "news_idx", "0");
            newsIdx = 0;
        }

        Log.d("CommOps", "newsIdx: " + newsIdx);

        // The error line replaces the three slots when nothing matches. Its text tells an empty
        // category (news loaded, none of this type) apart from no news loaded at all, and tapping
        // it sends NewsRefreshClick for this widget.
        if (catNewsList == null || catNewsList.size() <= 0
                || newsList == null || newsList.size() <= 0) {
            views.setViewVisibility(R.id.news_error, View.VISIBLE);
            views.setViewVisibility(R.id.news_one, View.GONE);
            views.setViewVisibility(R.id.news_two, View.GONE);
            views.setViewVisibility(R.id.news_three, View.GONE);

            // Set onclick listener
            {
                Intent onClickIntent = new Intent(context, WidgetService.class);
                onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.NewsRefreshClick"
                        + sessionId + "0"));
                onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.NewsRefreshClick");
                onClickIntent.putExtra("widgetid", widgetId);
                onClickIntent.putExtra("big_widget", isBig);

                PendingIntent pRefreshIntent = PendingIntent.getService(context, 0,
                        onClickIntent, PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.news_error, pRefreshIntent);
                if (newsList != null && newsList.size() > 0) {
                    views.setTextViewText(R.id.news_error,
                            context.getString(R.string.widget_news_no_content_in_cat));
                } else {
                    views.setTextViewText(R.id.news_error,
                        context.getString(R.string.widget_news_load_error));
                }
            }
        } else {
            views.setViewVisibility(R.id.news_error, View.GONE);
            views.setViewVisibility(R.id.news_one, View.VISIBLE);
            views.setViewVisibility(R.id.news_two, View.VISIBLE);
            views.setViewVisibility(R.id.news_three, View.VISIBLE);

            // Set onclick listener
            {
                if (catNewsList != null && catNewsList.size() > newsIdx) {
                    WidgetNewsItem item = catNewsList.get(newsIdx);
                    Intent onClickIntent = new Intent(context, WidgetService.class);
                    // The trailing "0", "1" and "2" keep the three item URIs apart within one
                    // render, since all share the same session id and request code 0.
                    onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.NewsItemClick"
                            + sessionId + "0"));
                    onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.NewsItemClick");
                    onClickIntent.putExtra("widgetid", widgetId);
                    onClickIntent.putExtra("big_widget", isBig);
                    // The item's url, title and type travel as extras, so the service can act on
                    // the tapped item without reloading the list.
                    onClickIntent.putExtra("news_url", item.url);
                    onClickIntent.putExtra("news_title", item.title);
                    onClickIntent.putExtra("news_type", item.type);

                    PendingIntent pNewsItem = PendingIntent.getService(context, 0,
                            onClickIntent, PendingIntent.FLAG_IMMUTABLE);
                    views.setOnClickPendingIntent(R.id.news_one, pNewsItem);
                    views.setTextViewText(R.id.news_one, item.title);

                } else {
                    // A slot with no item gets blank text and a PendingIntent wrapping an empty
                    // Intent in place of an item click.
                    views.setOnClickPendingIntent(R.id.news_one,
                            PendingIntent.getService(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                    views.setTextViewText(R.id.news_one, "");
                }
            }

            // Set onclick listener
            {
                // Shows the item after newsIdx; with 4 matching items and newsIdx 2, the first two
                // slots show items 2 and 3 and this one... the third slot stays blank.
                if (catNewsList != null && catNewsList.size() > newsIdx + 1) {
                    WidgetNewsItem item = catNewsList.get(newsIdx + 1);
                    Intent onClickIntent = new Intent(context,  WidgetService.class);
                    onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.NewsItemClick"
                            + sessionId + "1"));
                    onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.NewsItemClick");
                    onClickIntent.putExtra("widgetid", widgetId);
                    onClickIntent.putExtra("big_widget", isBig);
                    onClickIntent.putExtra("news_url", item.url);
                    onClickIntent.putExtra("news_title", item.title);
                    onClickIntent.putExtra("news_type", item.type);

                    PendingIntent pNewsItem = PendingIntent.getService(context, 0,
                            onClickIntent, PendingIntent.FLAG_IMMUTABLE);
                    views.setOnClickPendingIntent(R.id.news_two, pNewsItem);
                    views.setTextViewText(R.id.news_two, item.title);

                } else {
                    views.setOnClickPendingIntent(R.id.news_two,
                            PendingIntent.getService(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                    views.setTextViewText(R.id.news_two, "");
                }
            }

            // Set onclick listener
            {
                if (catNewsList != null && catNewsList.size() > newsIdx + 2) {
                    WidgetNewsItem item = catNewsList.get(newsIdx + 2);
                    Intent onClickIntent = new Intent(context, WidgetService.class);
                    onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.NewsItemClick"
                            + sessionId + "2"));
                    onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.NewsItemClick");
                    onClickIntent.putExtra("widgetid", widgetId);
                    onClickIntent.putExtra("big_widget", isBig);
                    onClickIntent.putExtra("news_url", item.url);
                    onClickIntent.putExtra("news_title", item.title);
                    onClickIntent.putExtra("news_type", item.type);

                    PendingIntent pNewsItem = PendingIntent.getService(context, 0, onClickIntent, PendingIntent.FLAG_IMMUTABLE);
                    views.setOnClickPendingIntent(R.id.news_three, pNewsItem);
                    views.setTextViewText(R.id.news_three, item.title);

                } else {
                    views.setOnClickPendingIntent(R.id.news_three,
                            PendingIntent.getService(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
                    views.setTextViewText(R.id.news_three, "");
                }
            }

        }

        // Register onclick listener to left/right button
        {
            // The left and right buttons are wired in both branches and carry no index; the
            // current position lives only in the news_idx setting.
            Intent onClickIntent = new Intent(context, WidgetService.class);
            onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.NewsLeftBtnClick" + sessionId));
            onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.NewsLeftBtnClick");
            onClickIntent.putExtra("widgetid", widgetId);
            onClickIntent.putExtra("big_widget", isBig);
            PendingIntent pNewsLeftBtn = PendingIntent.getService(context, 0, onClickIntent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.news_left_btn, pNewsLeftBtn);

            onClickIntent = new Intent(context, WidgetService.class);
            onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.NewsRightBtnClick" + sessionId));
            onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.NewsRightBtnClick");
            onClickIntent.putExtra("widgetid", widgetId);
            onClickIntent.putExtra("big_widget", isBig);
            PendingIntent pNewsRightBtn = PendingIntent.getService(context, 0, onClickIntent, PendingIntent.FLAG_IMMUTABLE);
            views.setOnClickPendingIntent(R.id.news_right_btn, pNewsRightBtn);
        }

    }

    /**
     * Builds a complete RemoteViews for one widget and pushes it in a single updateAppWidget call,
     * so every handler and text must be set here before that call.
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int appWidgetId, boolean isBig) {
        String packageName = context.getPackageName();
        Log.d("CommOps", "onUpdate: packageName: " + packageName
                + ", WidgetId: " + appWidgetId);

        RemoteViews remoteView = new RemoteViews(packageName,
                isBig ? R.layout.widget_big : R.layout.widget);

        AppConfig appConfig = AppConfig.getInstance(context);

        // Current time, widget id and a random number are joined as in bindNews, and every action
        // URI below gets this suffix so its PendingIntent is not matched to an older one with
        // stale extras.
        String sessionId = "" + System.currentTimeMillis() + appWidgetId + Math.random();

        // Register onclick listener
        {
            // The tabid extra holds the tab's view id, not its type code; the type is stored
            // separately under the tab1 to tab4 settings.
            int tabId = R.id.tab1;
            Intent onClickIntent = new Intent(context, WidgetService.class);
            // The digit after TabClick keeps the four tab URIs apart within one update, since they
            // share the session id, request code and action.
            onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.TabClick1" + sessionId));
            onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.TabClick");
            onClickIntent.putExtra("tabid", tabId);
            onClickIntent.putExtra("widgetid", appWidgetId);
            onClickIntent.putExtra("big_widget", isBig);
            PendingIntent pTab1 = PendingIntent.getService(context, 0, onClickIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteView.setOnClickPendingIntent(R.id.tab1, pTab1);

            tabId = R.id.tab2;
            onClickIntent = new Intent(context, WidgetService.class);
            onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.TabClick2" + sessionId));
            onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.TabClick");
            onClickIntent.putExtra("tabid", tabId);
            onClickIntent.putExtra("widgetid", appWidgetId);
            onClickIntent.putExtra("big_widget", isBig);
            PendingIntent pTab2 = PendingIntent.getService(context, 0, onClickIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteView.setOnClickPendingIntent(R.id.tab2, pTab2);

            tabId = R.id.tab3;
            onClickIntent = new Intent(context, WidgetService.class);
            onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.TabClick3" + sessionId));
            onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.TabClick");
            onClickIntent.putExtra("tabid", tabId);
            onClickIntent.putExtra("widgetid", appWidgetId);
            onClickIntent.putExtra("big_widget", isBig);
            PendingIntent pTab3 = PendingIntent.getService(context, 0, onClickIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteView.setOnClickPendingIntent(R.id.tab3, pTab3);

            tabId = R.id.tab4;
            onClickIntent = new Intent(context, WidgetService.class);
            onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.TabClick4" + sessionId));
            onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.TabClick");
            onClickIntent.putExtra("tabid", tabId);
            onClickIntent.putExtra("widgetid", appWidgetId);
            onClickIntent.putExtra("big_widget", isBig);
            PendingIntent pTab4 = PendingIntent.getService(context, 0, onClickIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteView.setOnClickPendingIntent(R.id.tab4, pTab4);

        }

        // Register onclick listener
        {
            Intent onClickIntent = new Intent(context, WidgetService.class);
            onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.LogoClick" + sessionId));
            onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.LogoClick");
            onClickIntent.putExtra("widgetid", appWidgetId);
            onClickIntent.putExtra("big_widget", isBig);
            PendingIntent pLogo = PendingIntent.getService(context, 0, onClickIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteView.setOnClickPendingIntent(R.id.logo, pLogo);
        }

        // The voice button is shown and wired only when AppConfig reports voice support; otherwise
        // it is removed from the layout with GONE.
        if (appConfig.hasVoice) {
            // Register onclick listener
            {
                Intent onClickIntent = new Intent(context, WidgetService.class);
                onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.VoickClick" + sessionId));
                onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.VoickClick");
                onClickIntent.putExtra("widgetid", appWidgetId);
                onClickIntent.putExtra("big_widget", isBig);
                PendingIntent pVoice = PendingIntent.getService(context, 0, onClickIntent, PendingIntent.FLAG_IMMUTABLE);
                remoteView.setOnClickPendingIntent(R.id.search_bar_voice, pVoice);
                remoteView.setViewVisibility(R.id.search_bar_voice, View.VISIBLE);
            }
        } else {
            remoteView.setViewVisibility(R.id.search_bar_voice, View.GONE);
        }

        // Register onclick listener
        {
            Intent onClickIntent = new Intent(context, WidgetService.class);
            onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.SearchClick" + sessionId));
            onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.SearchClick");
            onClickIntent.putExtra("widgetid", appWidgetId);
            onClickIntent.putExtra("big_widget", isBig);
            PendingIntent pSearch = PendingIntent.getService(context, 0, onClickIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteView.setOnClickPendingIntent(R.id.search_bar_search, pSearch);
        }

        // Register onclick listener
        {
            Intent onClickIntent = new Intent(context, WidgetService.class);
            onClickIntent.setData(Uri.parse("com.welrerio.panguso.Action.EditBoxClick" + sessionId));
            onClickIntent.putExtra("Act", "com.welrerio.panguso.Action.EditBoxClick");
            onClickIntent.putExtra("widgetid", appWidgetId);
            onClickIntent.putExtra("big_widget", isBig);
            PendingIntent pEditbox = PendingIntent.getService(context, 0, onClickIntent, PendingIntent.FLAG_IMMUTABLE);
            remoteView.setOnClickPendingIntent(R.id.searchbox, pEditbox);
        }

        // The weather icon is set only when one loads; otherwise the image from the layout stays.
        Bitmap iconBm = WeatherInfo.loadCurrentIcon(context);
        if (iconBm != null) {
            remoteView.setImageViewBitmap(R.id.weather, iconBm);
        }

        // The edit box shows the last stored keyword, or empty text when none is stored.
        remoteView.setTextViewText(R.id.searchbox, WidgetSettings.getSetting(context, appWidgetId,
                "cur_kw", ""));

        // Defaults: cur_tab "0" and tabs "1", "0", "7", "8", so a new widget shows news, webpage,
        // pictures and books with the second tab selected.
        String tabType = WidgetSettings.getSetting(context, appWidgetId, "cur_tab", "0");
        String tab1 = WidgetSettings.getSetting(context, appWidgetId, "tab1", "1");
        applyTab(context, R.id.tab1, R.id.tab1_bg, tab1, remoteView, tab1.equals(tabType));
        String tab2 = WidgetSettings.getSetting(context, appWidgetId, "tab2", "0");
        applyTab(context, R.id.tab2, R.id.tab2_bg, tab2, remoteView, tab2.equals(tabType));
        String tab3 = WidgetSettings.getSetting(context, appWidgetId, "tab3", "7");
        applyTab(context, R.id.tab3, R.id.tab3_bg, tab3, remoteView, tab3.equals(tabType));
        String tab4 = WidgetSettings.getSetting(context, appWidgetId, "tab4", "8");
        applyTab(context, R.id.tab4, R.id.tab4_bg, tab4, remoteView, tab4.equals(tabType));

        // Only the big layout has the news area, so the small one skips bindNews.
        if (isBig) {
            bindNews(context, appWidgetId, isBig, remoteView);
        }

        appWidgetManager.updateAppWidget(appWidgetId, remoteView);
    }

    /**
     * Asks WidgetService to check and load the weather for the given widgets.
     */
    public static void startWeatherCheck(Context context, int[] appWidgetIds, boolean isBig) {
        if (context == null) {
            return;
        }

        // Unlike the click paths, this Intent is started at once instead of being wrapped in a
        // PendingIntent, and its session id has no widget id since it covers all the given
        // widgets.
        String sessionId = "" + System.currentTimeMillis() + Math.random();

        Intent actionIntent = new Intent(context, WidgetService.class);
        actionIntent.setData(Uri.parse("com.welrerio.panguso.Action.CheckLoadWidgetWeather1" + sessionId));
        actionIntent.putExtra("Act", "com.welrerio.panguso.Action.CheckLoadWidgetWeather");
        // The whole id array goes in one extra, so a single service start handles every widget
        // passed in.
        actionIntent.putExtra("multi_widgetid", appWidgetIds);
        actionIntent.putExtra("big_widget", isBig);
        context.startService(actionIntent);
    }

    /**
     * Mirror of hideView: sends a fresh layout that only sets widget_frame to VISIBLE.
     */
    public static void showView(Context context, int widgetId, boolean isBig) {
        Log.d("CommOps", "showView. widgetId: " + widgetId + ",isBig:" + isBig);
        AppWidgetManager appWidgetManager =
                AppWidgetManager.getInstance(context);
        if (appWidgetManager == null) {
            Log.e("CommOps", "Can't get appwidgetmanager");
        }
        else {
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    isBig ? R.layout.widget_big : R.layout.widget);
            if (views == null) {
                Log.e("CommOps", "Can't create remote views");
            } else {
                views.setViewVisibility(R.id.widget_frame, View.VISIBLE);
                appWidgetManager.updateAppWidget(widgetId, views);
            }
        }
    }

    @Override
    public final synchronized int nextId() {
        ++sequence;
        if (sequence > BkService.getSyncIdBase()) {
            sequence = BkService.getDownloadIdBase();
        }
        return sequence;
    }

}
