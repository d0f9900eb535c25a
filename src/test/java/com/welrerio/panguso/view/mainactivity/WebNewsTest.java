package com.welrerio.panguso.view.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;

import java.io.InputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIns;
import unnamed.AppConfig;
import unnamed.HomeCategory;

/**
 * From the launcher, as a user reaches them: web home sub-categories, sites and dialing;
 * web search paging, popup, visit report and ad call; news topic subscription, weather category and
 * tip; news search; the music tab; the share choices; adding a favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class WebNewsTest {
    private static final String USER = "13800138000";
    private static final String PASSWORD = "123456";

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    private static MainActivity start() throws Exception {
        return Host.main(new Intent(Intent.ACTION_MAIN));
    }

    /** Logs in from the home screen's user line. */
    private static void login(MainActivity main) {
        // The home screen's user line opens the login dialog that fillLogin then fills.
        main.findViewById(R.id.home_user_line).performClick();
        fillLogin();
        // Polls the app config until loggedIn turns true, for up to 8000 ms.
        assertTrue(Host.idleUntil(() -> AppConfig.getInstance(main).loggedIn, 8000));
    }

    /** Fills the showing login dialog and presses login. */
    private static void fillLogin() {
        // fillLogin does not open the dialog itself; callers first tap something that shows it.
        View dlg = Host.dialog(R.id.btn_login);
        ((TextView) dlg.findViewById(R.id.username)).setText(USER);
        ((TextView) dlg.findViewById(R.id.password)).setText(PASSWORD);
        dlg.findViewById(R.id.btn_login).performClick();
    }

    /** The newest showing dialog whose message contains {@code text}. */
    private static View message(String text) {
        // The result of the wait is ignored; the assertNotNull below reports the failure together
        // with the text sought.
        Host.idleUntil(() -> Host.dialogSaying(text) != null, 8000);
        View v = Host.dialogSaying(text);
        assertNotNull("no dialog saying " + text, v);
        return v;
    }

    private static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown since the last reset, otherwise the text of
        // the toast's R.id.text view.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Taps the news home's top tab {@code index}, as the user does. */
    private static void tapTab(MainContentViewNewsHome news, int index) {
        View strip = news.findViewById(R.id.news_top_scroll_tab);
        // Tabs are matched by their Integer tag, not by their position in the strip.
        View tab = find(strip, index);
        assertNotNull("no news tab " + index, tab);
        tab.performClick();
    }

    private static View find(View v, int index) {
        // Integer.valueOf(index).equals(tag) is false for a null or non-Integer tag, and the
        // listener check skips tagged views that cannot be tapped.
        if (Integer.valueOf(index).equals(v.getTag()) && v.hasOnClickListeners()) {
            return v;
        }
        // Searches depth-first with children in order; the first match wins, and null comes back
        // when nothing in the tree matches.
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), index);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String loaded(MainActivity main) {
        // The URL last given to the inner WebView, as recorded by Robolectric's shadow.
        return shadowOf(main.viewManager.webView.webView).getLastLoadedUrl();
    }

    private static String get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + StandIns.SERVICE_PORT + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static void search(MainActivity main, String keyword) {
        ((EditText) main.findViewById(R.id.searchbar_inputbox)).setText(keyword);
        main.findViewById(R.id.searchbar_search_btn).performClick();
    }

    @Test
    public void webHomeSubCategorySiteOpensAndPhoneDials() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.tab_webpage).performClick();
        MainContentViewWebHome web = main.viewManager.webHome;
        // Waits for more than one web home category, since the test taps the second one.
        assertTrue(Host.idleUntil(() -> web.categories != null && web.categories.size() > 1, 8000));
        // the first category (type 2) shows an icon grid of sites
        android.widget.GridView grid = (android.widget.GridView) web.findViewById(R.id.gridview);
        assertTrue(Host.idleUntil(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null
                && grid.getAdapter().getCount() > 0, 8000));
        android.view.ViewGroup tabs = (android.view.ViewGroup) web.findViewById(R.id.tabs_ll);
        tabs.getChildAt(1).performClick();   // 新闻, a type-0 category: sub-categories with site lists
        assertTrue(Host.idleUntil(() -> web.subCategories != null && web.subCategories.size() > 0, 8000));
        ExpandableListView list = (ExpandableListView) web.findViewById(R.id.listview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        adapter.getChildrenCount(0);   // expanding the first sub-category asks for its sites
        // Index 2 is the third site of the first sub-category; the wait ends once that site has
        // loaded.
        assertTrue(Host.idleUntil(() -> adapter.getChild(0, 2) != null, 8000));

        // Built with a null convertView, so the row reflects the loaded site.
        View site = adapter.getChildView(0, 2, false, null, list);   // position 3: has a phone
        View phone = site.findViewById(R.id.phone_1);
        assertEquals(View.VISIBLE, phone.getVisibility());
        String number = ((TextView) site.findViewById(R.id.phone1_num)).getText().toString();
        phone.performClick();
        // The confirm dialog quotes the number; button1 confirms, and only then is the dial intent
        // started.
        message(number).findViewById(R.id.button1).performClick();
        assertTrue(Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 3000));
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());

        // Tapping the site title swaps the web home for the web view.
        site.findViewById(R.id.title).performClick();
        assertEquals(View.VISIBLE, main.viewManager.webView.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(loaded(main), loaded(main).contains("page.action"));
    }

    @Test
    public void webResultsPageWithMoreAndTapIsReported() throws Exception {
        MainActivity main = start();
        // Logs in first, so the visit reported below is filed under this user's id.
        login(main);
        search(main, "panguso");
        MainContentViewSearchResultAdvise results = main.viewManager.webSearchResult;
        assertTrue(Host.idleUntil(() -> Host.rows(results, R.id.listview) > 1, 8000));
        int first = results.items.size();
        // The total exceeds the first page, so the last row, tapped next, can ask for page 2.
        assertTrue(results.totalCount > first);
        ListView list = (ListView) results.findViewById(R.id.listview);
        // The last adapter item is the "more" row.
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        more.performClick();
        assertTrue(Host.idleUntil(() -> results.items.size() > first, 8000));
        assertEquals(2, results.page);

        // Row 1 is the first result; its title line opens the page and reports the visit.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.title_text_line).performClick();
        assertEquals(View.VISIBLE, main.viewManager.webView.getVisibility());
        String userId = unnamed.UserInfo.getUserId(main.getContentResolver());
        assertTrue(Host.idleUntil(() -> {
            try {
                return get("/panguso/client/listSearchHostroy.action?userid=" + userId).contains("panguso");
            } catch (Exception e) {
                return false;
            }
        }, 8000));
    }

    @Test
    public void webResultAdCallIsTrackedThenDials() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "0").putExtra("kw", "手机"));
        MainContentViewSearchResultAdvise results = main.viewManager.webSearchResult;
        // More than three rows, so the scan below has result rows in which to look for an ad.
        assertTrue(Host.idleUntil(() -> Host.rows(results, R.id.listview) > 3, 8000));
        ListView list = (ListView) results.findViewById(R.id.listview);
        View ad = null;
        // Stops before the last item and at the first row whose ad phone is visible; ad is that
        // row's call view.
        for (int i = 0; i < list.getAdapter().getCount() - 1 && ad == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            View call = row.findViewById(R.id.text_call_phone);
            if (row.findViewById(R.id.text_advise_phone).getVisibility() == View.VISIBLE) ad = call;
        }
        assertNotNull(ad);
        String number = ((TextView) ad).getText().toString();
        ad.performClick();
        // The confirm dialog quotes the ad's number; button1 confirms the call.
        message(number).findViewById(R.id.button1).performClick();
        assertTrue(Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 3000));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals("tel:" + number, dial.getDataString());
    }

    @Test
    public void blockAdSwitchesBetweenSmallAndLargePicture() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "0").putExtra("kw", "相机"));
        MainContentViewSearchResultAdvise results = main.viewManager.webSearchResult;
        ListView list = (ListView) results.findViewById(R.id.listview);
        // the ad's pictures arrive after the list; the row shows the small one once it is cached
        assertTrue(Host.idleUntil(() -> Host.rows(results, R.id.listview) > 1 && list.getAdapter().getView(0, null, list)
                .findViewById(R.id.small_advise_first_view).getVisibility() == View.VISIBLE, 8000));
        // Tapping the small picture switches the row to the large one.
        list.getAdapter().getView(0, null, list).findViewById(R.id.small_advise_first_view).performClick();
        // Fetched again after the tap: a newly built row shows the adapter's current picture
        // state.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.large_advise_first_layout).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.small_advise_first_view).getVisibility());
        // The switch control returns the row to the small picture.
        row.findViewById(R.id.switch_small_first_image).performClick();
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.large_advise_first_layout).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.small_advise_first_view).getVisibility());
    }

    @Test
    public void resultOptionPopupAddsFavouriteAfterLogin() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "0").putExtra("kw", "收藏测试"));
        MainContentViewSearchResultAdvise results = main.viewManager.webSearchResult;
        assertTrue(Host.idleUntil(() -> Host.rows(results, R.id.listview) > 1, 8000));
        openRowOptions(results);
        assertNotNull(results.optionPopup);
        // Favouriting while logged out brings up the login dialog, which is filled next.
        results.optionPopup.findViewById(R.id.fav_line).performClick();
        fillLogin();
        // Waits for the success toast text.
        assertTrue(Host.idleUntil(() -> "收藏成功".equals(toast()), 8000));
        String userId = unnamed.UserInfo.getUserId(main.getContentResolver());
        assertTrue(get("/panguso/client/getUserFavList.action?userid=" + userId).contains("收藏测试"));
    }

    @Test
    public void topicSubscribeAsksLoginThenSubscribesAndTipShowsOnce() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.tab_news).performClick();
        MainContentViewNewsHome news = main.viewManager.newsHome;
        assertTrue(Host.idleUntil(() -> news.categories != null && news.categories.size() > 4, 8000));
        int topic = -1;
        for (int i = 0; i < news.categories.size(); i++) {
            // Keeps the last category of type 1; if there is none, topic stays -1 and tapTab fails
            // because no tab carries that tag.
            if ("1".equals(((HomeCategory) news.categories.get(i)).type)) topic = i;
        }
        tapTab(news, topic);
        ListView list = (ListView) news.findViewById(R.id.listview);
        // Waits for a data row beyond the header rows and for categoryTab to be true.
        assertTrue(Host.idleUntil(() -> list.getCount() > list.getHeaderViewsCount() && news.categoryTab, 8000));
        assertNotNull(Host.dialogHolding(R.id.topic_layout));   // the one-time tip
        // Taps the one-time tip before the list is used.
        Host.dialogHolding(R.id.topic_layout).findViewById(R.id.topic_layout).performClick();
        // The first data row, just after the list headers.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.subject_checkbox).performClick();
        fillLogin();   // not logged in: the tap only asks for login; the next tap subscribes
        assertTrue(Host.idleUntil(() -> AppConfig.getInstance(main).loggedIn, 8000));
        // The row is rebuilt after login and then tapped again.
        row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.subject_checkbox).performClick();
        assertTrue(Host.idleUntil(() -> main.getString(R.string.sub_add_success).equals(toast()), 8000));

        // Leaving for tab 0 and coming back gives the tip a second chance to appear; the idle
        // times let each switch settle.
        tapTab(news, 0);
        Host.idle(300);
        tapTab(news, topic);
        Host.idle(500);
        assertTrue(Host.dialogHolding(R.id.topic_layout) == null);   // shown once only
    }

    @Test
    public void weatherCategorySendsTheCity() throws Exception {
        MainActivity main = start();
        // Lets start-up work run for 1500 ms before the city chooser is opened.
        Host.idle(1500);
        main.findViewById(R.id.home_city_line).performClick();   // the user picks 上海 (the stand-in's default is 北京)
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        // Entry 1 must be the city checked for below.
        String city = cities.getListView().getAdapter().getItem(1).toString();
        assertEquals("上海", city);
        shadowOf(cities).clickOnItem(1);
        // The choice is stored under pangu_weather / cur_city_name; polling that preference shows
        // it was saved.
        assertTrue(Host.idleUntil(() -> city.equals(unnamed.PanguPrefs.getPrefString(main.getContentResolver(),
                "pangu_weather", "cur_city_name", "")), 8000));
        main.findViewById(R.id.tab_news).performClick();
        MainContentViewNewsHome news = main.viewManager.newsHome;
        assertTrue(Host.idleUntil(() -> news.categories != null && news.categories.size() > 5, 8000));
        int weather = -1;
        for (int i = 0; i < news.categories.size(); i++) {
            // Keeps the last category of type 2, which this test treats as the weather category.
            if ("2".equals(((HomeCategory) news.categories.get(i)).type)) weather = i;
        }
        tapTab(news, weather);
        ListView list = (ListView) news.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> Host.rows(news, R.id.listview) > list.getHeaderViewsCount(), 8000));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The first data row of the weather category must mention the chosen city.
        assertTrue(Host.dump(row), Host.dump(row).contains(city));
    }

    @Test
    public void newsSearchListsAndPages() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.tab_news).performClick();
        // With the news tab selected, the search fills newsSearchResult rather than the web
        // results.
        search(main, "足球");
        MainContentViewSearchResultAdvise results = main.viewManager.newsSearchResult;
        assertEquals(View.VISIBLE, results.getVisibility());
        assertTrue(Host.idleUntil(() -> Host.rows(results, R.id.listview) > 1, 8000));
        int first = results.items.size();
        ListView list = (ListView) results.findViewById(R.id.listview);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();   // "more"
        assertTrue(Host.idleUntil(() -> results.items.size() > first, 8000));
        // The first result row mentions the keyword.
        assertTrue(Host.dump(list.getAdapter().getView(1, null, list)).contains("足球"));
    }

    @Test
    public void musicTabAndSearchLoadTheirPages() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.tab_music).performClick();
        assertEquals(View.VISIBLE, main.viewManager.webView.getVisibility());
        // The music tab loads its page, with music in the URL, into the web view.
        assertTrue(loaded(main), loaded(main).contains("music"));
        search(main, "月亮");
        String url = loaded(main);
        // From the music tab, a search loads search.action with c=4.
        assertTrue(url, url.contains("search.action") && url.contains("c=4"));
    }

    @Test
    public void shareChoicesOpenWeiboSmsAndEmail() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "0").putExtra("kw", "分享"));
        MainContentViewSearchResultAdvise results = main.viewManager.webSearchResult;
        assertTrue(Host.idleUntil(() -> Host.rows(results, R.id.listview) > 1, 8000));
        // One pass per share choice (0 weibo, 1 SMS, 2 email), with the popup reopened each time.
        for (int which = 0; which < 3; which++) {
            openRowOptions(results);
            results.optionPopup.findViewById(R.id.share_line).performClick();
            AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(share).clickOnItem(which);
            if (which == 0) {
                // The weibo choice asks for login first, and its activity starts only after that.
                fillLogin();
                assertTrue(Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 8000));
            }
            // Consumed here, so the next pass sees only its own started activity.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(next);
            if (which == 0) {
                assertEquals("com.welrerio.panguso.view.MyPanguFaWeiboActivity", next.getComponent().getClassName());
                assertTrue(next.getStringExtra("text").contains("分享"));
            } else if (which == 1) {
                assertEquals(Intent.ACTION_SENDTO, next.getAction());
                assertTrue(next.getStringExtra("sms_body").contains("分享"));
            } else {
                // Email goes through a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
                assertEquals(Intent.ACTION_CHOOSER, next.getAction());
                Intent mail = next.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, mail.getAction());
            }
        }
    }

    @Test
    public void smsShareWithoutAMessagingAppKeepsTheAppRunning() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "0").putExtra("kw", "分享"));
        MainContentViewSearchResultAdvise results = main.viewManager.webSearchResult;
        assertTrue(Host.idleUntil(() -> Host.rows(results, R.id.listview) > 1, 8000));
        openRowOptions(results);
        results.optionPopup.findViewById(R.id.share_line).performClick();
        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // no activity resolves; it is turned on after the share dialog opens and before the SMS
        // item is clicked.
        shadowOf(main.getApplication()).checkActivities(true);  // a device with no messaging app
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The app must absorb the failed start and keep running.
        assertTrue(!main.isFinishing());
    }

    /** Opens the option popup of the first result row. */
    private static void openRowOptions(MainContentViewSearchResultAdvise results) {
        ListView list = (ListView) results.findViewById(R.id.listview);
        // Row 1 is the first result row, built detached by getView.
        View row = list.getAdapter().getView(1, null, list);
        // Added to results so the row is in the view hierarchy when its option line is clicked.
        results.addView(row);
        row.findViewById(R.id.option_line).performClick();
    }
}
