package com.welrerio.panguso.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainActivity;
import com.welrerio.panguso.view.mainactivity.MainContentViewWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandIns;
import unnamed.PanguPrefs;

/**
 * The in-app web page (WebviewActivity, and MainActivity's web view) loads pages through the
 * transcoder and answers the page's JavaScript through bqsui, bqssys, bqsstore and bqsplugin.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private static final String HOST = "127.0.0.1:" + StandIns.SERVICE_PORT;
    /**
     * The query with & checks that the whole URL, parameters included, is encoded into the
     * transcoder's url parameter.
     */
    private static final String PAGE = "http://www.example.com/news/1.html?a=1&b=2";

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /** The transcoder list as get_transcode_server leaves it in the prefs. */
    private static void transcoders() {
        // Mode 0 is private; commit writes at once, so the page sees the addresses when it starts.
        // WebviewActivity uses other_convert_url and MainActivity's widget URL uses
        // new_convert_url, as the tests below show.
        RuntimeEnvironment.getApplication().getSharedPreferences("TranscodeServer", 0).edit()
                .putString("new_convert_url", HOST + "/news?fr=client&ptn=partner&url=")
                .putString("other_convert_url", "http://" + HOST + "/web/ct?fr=client&ptn=partner&url=")
                .commit();
    }

    /** WebviewActivity as its callers open it (favourites, history, help, weibo binding). */
    private static WebviewActivity open(String url, boolean transcode) throws Exception {
        Host.hostServices();
        // Set before the activity starts, since its first load already uses the transcoder
        // address.
        transcoders();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("url", url).putExtra("title", "A page").putExtra("do_transcode", transcode);
        WebviewActivity page = Host.start(WebviewActivity.class, intent);
        // Only onPageStarted is fired here; onPageFinished is left to loaded() so tests can act
        // while the page still loads.
        shadowOf(web(page)).getWebViewClient().onPageStarted(web(page), lastUrl(web(page)), null);  // as the engine starts it
        return page;
    }

    private static MainContentViewWeb content(Activity page) {
        // The page's content view is the first child of R.id.content.
        return (MainContentViewWeb) ((ViewGroup) page.findViewById(R.id.content)).getChildAt(0);
    }

    private static WebView web(Activity page) {
        return content(page).webView;
    }

    /** What the WebView engine does once the page is in: started, then finished. */
    private static void loaded(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Lets the work the page posts on finish run before the caller goes on.
        Host.idle(300);
    }

    /**
     * A call from the page's JavaScript, e.g. {@code bqsstore.pref_get("g","n")}. As on API 17+,
     * only methods annotated @JavascriptInterface can be reached. Calls without a result then let
     * the main thread run; calls with one return at once, as to the page's script.
     */
    private static String js(WebView web, String bridge, String method, Object... args) throws Exception {
        Object target = shadowOf(web).getJavascriptInterface(bridge);
        assertNotNull("no bridge " + bridge, target);
        // The first public method with the given name and argument count is used; overloads are
        // told apart only by arity, and argument types are not checked.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                assertTrue(bridge + "." + method + " not reachable from JavaScript",
                        m.isAnnotationPresent(JavascriptInterface.class));
                Object[] r = new Object[1];
                Throwable[] err = new Throwable[1];
                // The call runs off the main looper, as on a device, so bridge code that posts to
                // the main thread behaves the same; result and error come back in one-element
                // arrays because the lambda cannot assign locals.
                Thread bridgeThread = new Thread(() -> {  // the WebView calls in on its JavaBridge thread
                    try {
                        r[0] = m.invoke(target, args);
                    } catch (Throwable t) {
                        err[0] = t;
                    }
                }, "JavaBridge");
                bridgeThread.start();
                // Waits at most 10 s; a call still running by then leaves r[0] null, and null is
                // returned.
                bridgeThread.join(10000);
                if (err[0] != null) {
                    // A throw inside the bridge arrives wrapped by Method.invoke and fails the
                    // test with it as the cause.
                    throw new AssertionError(err[0]);
                }
                if (m.getReturnType() == void.class) {
                    Host.idle(100);  // the bridge hands the call on to the main thread
                }
                // Results compare as strings: a boolean true becomes "true", an int its decimal
                // text.
                return r[0] == null ? null : r[0].toString();
            }
        }
        throw new AssertionError("no " + bridge + "." + method);
    }

    private static String lastUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    private static String message(Dialog d) {
        // Reads the message view of the dialog's own layout.
        return ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    /** What another client of the same account reads at the stand-in. */
    private static String get(String path) {
        try (InputStream in = new URL("http://" + HOST + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void pageOpensThroughTheTranscoderWithTheFourBridges() throws Exception {
        WebviewActivity page = open(PAGE, true);
        WebView web = web(page);
        String loaded = lastUrl(web);
        // The page goes into the url parameter of other_convert_url, encoded whole: ?a=1&b=2
        // becomes %3Fa%3D1%26b%3D2.
        assertEquals("http://" + HOST + "/web/ct?fr=client&ptn=partner&url=" + URLEncoder.encode(PAGE, "UTF-8"), loaded);
        assertEquals("A page", ((TextView) page.findViewById(R.id.nav_title)).getText().toString());
        for (String bridge : new String[] {"bqsui", "bqssys", "bqsstore", "bqsplugin"}) {
            assertNotNull(bridge, shadowOf(web).getJavascriptInterface(bridge));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(loaded).openConnection();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    @Test
    public void pageWithoutTranscodingLoadsAsGiven() throws Exception {
        WebviewActivity page = open("file:///android_asset/eula.html", false);
        assertEquals("file:///android_asset/eula.html", lastUrl(web(page)));
    }

    @Test
    public void pageAlreadyOnTheTranscoderIsNotWrappedAgain() throws Exception {
        String onTranscoder = "http://" + HOST + "/web/ct?fr=client&ptn=partner&url=" + URLEncoder.encode(PAGE, "UTF-8");
        // A URL already on the transcoder loads as is rather than being encoded into another url
        // parameter.
        assertEquals(onTranscoder, lastUrl(web(open(onTranscoder, true))));
    }

    @Test
    public void widgetUrlOpensInMainActivityThroughTheNewsTranscoder() throws Exception {
        Host.hostServices();
        transcoders();
        MainActivity main = Host.start(MainActivity.class, new Intent(Intent.ACTION_MAIN).putExtra("widget_url", PAGE));
        // MainActivity builds its web view after starting, so the test idles up to 5 s until it
        // exists.
        assertTrue(Host.idleUntil(() -> main.viewManager.webView != null, 5000));
        WebView web = main.viewManager.webView.webView;
        assertEquals("http://" + HOST + "/news?fr=client&ptn=partner&url=" + URLEncoder.encode(PAGE, "UTF-8"), lastUrl(web));
        loaded(web);
        // Asked after the page has loaded; os answers android.
        assertEquals("android", js(web, "bqssys", "get_info", "os"));
        assertEquals("1.0", js(web, "bqssys", "get_info", "font_scale")); // the device's font scale
    }

    @Test
    public void storePrefsGoToTheProvider() throws Exception {
        WebviewActivity page = open(PAGE, true);
        WebView web = web(page);
        js(web, "bqsstore", "pref_put", "pangu_web_page", "city", "北京");
        // pref_put writes through the PanguPrefs provider under the group and key given, so a
        // native read sees the value.
        assertEquals("北京", PanguPrefs.getPrefString(page.getContentResolver(), "pangu_web_page", "city", ""));
        assertEquals("北京", js(web, "bqsstore", "pref_get", "pangu_web_page", "city"));
        js(web, "bqsstore", "pref_del", "pangu_web_page", "city");
        // After pref_del, pref_get returns "", the same as the default of the native read.
        assertEquals("", js(web, "bqsstore", "pref_get", "pangu_web_page", "city"));
    }

    @Test
    public void uiGoesBackThroughThePagesLoaded() throws Exception {
        WebviewActivity page = open(PAGE, true);
        WebView web = web(page);
        String first = lastUrl(web);
        loaded(web);
        // On the first page there is nothing to go back to.
        assertEquals("false", js(web, "bqsui", "webview_cangoback"));
        web.loadUrl("http://" + HOST + "/portal/page.action?c=0&i=2&q=abc");  // the user follows a link
        loaded(web);
        assertEquals("true", js(web, "bqsui", "webview_cangoback"));
        // goback loads the first, transcoded URL again; after it loads there is again nothing to
        // go back to.
        js(web, "bqsui", "webview_goback", "");
        assertEquals(first, lastUrl(web));
        loaded(web);
        assertEquals("false", js(web, "bqsui", "webview_cangoback"));
    }

    @Test
    public void failedLoadLeavesTheFailingUrlForThePage() throws Exception {
        WebviewActivity page = open(PAGE, true);
        WebView web = web(page);
        // Error -2 is WebViewClient.ERROR_HOST_LOOKUP; the page can read the failing URL and
        // "desc(code)" from two temp vars.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "http://www.example.com/x");
        assertEquals("http://www.example.com/x", js(web, "bqsstore", "tmp_var_get", "mainview.failingUrl"));
        assertEquals("host lookup(-2)", js(web, "bqsstore", "tmp_var_get", "mainview.failingDesc"));
    }

    @Test
    public void storeRequestAnswersThePageOnceItHasLoaded() throws Exception {
        WebviewActivity page = open(PAGE, true);
        WebView web = web(page);
        String url = "http://" + HOST + "/panguso/getkeyword.action?q=abc&c=0";
        // request returns a non-negative request id at once; the callback template's {sid}, {rs}
        // and {ru} are filled with that id, the HTTP status and URL-encoded text.
        String sid = js(web, "bqsstore", "request", "GET", url, "", "", "UTF-8", "onData({sid},{rs},{ru})", "");
        assertTrue(Integer.parseInt(sid) >= 0);
        // the answer comes while the page still loads: it waits for the page
        assertTrue(Host.idleUntil(() -> content(page).webContext.requestMgr.pendingRequests.isEmpty(), 15000));
        // The answer is in, yet no javascript: URL has loaded, because the page has not finished.
        assertFalse(lastUrl(web).startsWith("javascript:"));
        shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl(web));
        // After onPageFinished the callback loads as javascript:onData(id,status,"text"); the
        // groups capture id, status and the quoted text.
        Matcher m = Pattern.compile("javascript:onData\\((\\d+),(\\d+),\"(.*)\"\\)").matcher(lastUrl(web));
        assertTrue(lastUrl(web), m.matches());
        assertEquals(sid, m.group(1));
        assertEquals("200", m.group(2));
        // The decoded third value holds the query abc sent in the request.
        assertTrue(URLDecoder.decode(m.group(3), "UTF-8").contains("abc"));
    }

    @Test
    public void sysExecRunsAStoreRequestOnALoadedPage() throws Exception {
        WebviewActivity page = open(PAGE, true);
        WebView web = web(page);
        loaded(web);
        String url = "http://" + HOST + "/panguso/getkeyword.action?q=xyz&c=0";
        // exec takes one comma-separated list of key=value pairs; url and callback are URL-encoded
        // so their own commas, = and & keep the list intact. It returns the id used for {sid}.
        String sid = js(web, "bqssys", "exec", "obj=store,act=request,method=GET,url="
                + URLEncoder.encode(url, "UTF-8") + ",callback=" + URLEncoder.encode("got({sid},{rs})", "UTF-8"));
        // The page has loaded here, so the callback loads as soon as the answer arrives.
        assertTrue(Host.idleUntil(() -> lastUrl(web).startsWith("javascript:"), 15000));
        assertEquals("javascript:got(" + sid + ",200)", lastUrl(web));
    }

    @Test
    public void clearCacheRunsTheTaskAndCallsThePageBack() throws Exception {
        WebviewActivity page = open(PAGE, true);
        WebView web = web(page);
        loaded(web);
        // An empty file under the cache's web_home folder that clear_cache must remove.
        File cached = new File(page.getCacheDir(), "web_home/old");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();
        String task = js(web, "bqsstore", "clear_cache");
        assertTrue(Integer.parseInt(task) >= 0);
        // set_task_info attaches the name cc and a callback URL to the task id that clear_cache
        // returned, and answers "true".
        assertEquals("true", js(web, "bqssys", "set_task_info", task, "cc", "javascript:cleared()"));
        assertTrue(Host.idleUntil(() -> "javascript:cleared()".equals(lastUrl(web)), 15000));
        assertFalse(cached.exists());
        // With -1 as the id and cc as the name it reports false once the clear has finished.
        assertEquals("false", js(web, "bqssys", "is_task_running", "-1", "cc"));
    }

    @Test
    public void uiDialsSharesAndClosesTheWindow() throws Exception {
        WebviewActivity page = open(PAGE, true);
        WebView web = web(page);
        js(web, "bqsui", "dial_phone", " 010 1234 5678 ");
        // Spaces are stripped from the number before the confirm dialog: " 010 1234 5678 " becomes
        // 01012345678.
        assertEquals("Call 01012345678?", message(ShadowDialog.getLatestDialog()));
        // button1 confirms; the dial intent is started after idling.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        Host.idle(100);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals("tel:01012345678", dial.getData().toString());

        js(web, "bqsui", "show_share", "look at this");
        // show_share opens a chooser dialog titled mainview_share_choose_type_title.
        assertEquals(page.getString(R.string.mainview_share_choose_type_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        js(web, "bqsui", "close_window");
        assertTrue(page.isFinishing());
    }

    @Test
    public void uiAddsAFavouriteAfterLogin() throws Exception {
        WebviewActivity page = open(PAGE, true);
        WebView web = web(page);
        String title = "fav" + System.nanoTime();
        js(web, "bqsui", "show_add_fav", title, "news", "abc", PAGE, "from a page", "1", "2026-12-15");
        // With no account signed in, the favourite waits behind a login dialog, found by polling
        // for its btn_login.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_login) != null, 5000));
        Dialog login = ShadowDialog.getLatestDialog();
        ((TextView) login.findViewById(R.id.username)).setText("13800138000");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        String reply = get("/panguso/client/login.action?account=13800138000&password=123456");
        String uid = reply.substring(reply.indexOf("<userId>") + 8, reply.indexOf("</userId>"));
        // Polls the user's favourite list until the unique title shows up, so the favourite was
        // saved after the login.
        assertTrue(Host.idleUntil(() -> get("/panguso/client/getUserFavList.action?userid=" + uid).contains(title), 10000));
    }

    @Test
    public void sysStartsTheNamedActivity() throws Exception {
        WebviewActivity page = open(PAGE, true);
        // With empty data and extras it starts the named class in this app's package.
        js(web(page), "bqssys", "start_activity", Intent.ACTION_MAIN, "", page.getPackageName(),
                "com.welrerio.panguso.view.MyPanguActivity", "");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("com.welrerio.panguso.view.MyPanguActivity", started.getComponent().getClassName());
    }

    @Test
    public void sysStartsActivitiesWithTypedExtras() throws Exception {
        WebviewActivity page = open(PAGE, true);
        WebView web = web(page);
        js(web, "bqssys", "start_activity", "com.example.SHOW", "http://www.example.com/x", "", "",
                "?sname=a%20b&icount=3&bfull=true");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("com.example.SHOW", started.getAction());
        assertEquals("a b", started.getStringExtra("name"));
        assertEquals(3, started.getIntExtra("count", 0));
        assertTrue(started.getBooleanExtra("full", false));
        // display_width answers the display's widthPixels as text.
        assertEquals(String.valueOf(page.getResources().getDisplayMetrics().widthPixels),
                js(web, "bqssys", "get_info", "display_width"));
    }

    @Test
    public void sysSmsWithoutAMessagingAppKeepsThePage() throws Exception {
        WebviewActivity page = open(PAGE, true);
        // With checkActivities on, starting an activity no app handles throws
        // ActivityNotFoundException, so compose_sms must not let it end the page.
        shadowOf(page.getApplication()).checkActivities(true);  // a device with no messaging app
        js(web(page), "bqssys", "compose_sms", "look at this");
        assertFalse(page.isFinishing());
    }

    @Test
    public void pluginChecksPackagesAndInstallsThroughTheBrowser() throws Exception {
        WebviewActivity page = open(PAGE, true);
        WebView web = web(page);
        // is_install answers true for this app's own package and false for one not installed.
        assertEquals("true", js(web, "bqsplugin", "is_install", page.getPackageName()));
        assertEquals("false", js(web, "bqsplugin", "is_install", "com.example.none"));
        // install starts ACTION_VIEW on the apk URL rather than downloading itself.
        js(web, "bqsplugin", "install", "http://" + HOST + "/panguso/client/panguso.apk");
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("http://" + HOST + "/panguso/client/panguso.apk", install.getDataString());
        // off cmwap/cmnet an app is started all the same; only the music plugin needs GPRS
        js(web, "bqsplugin", "invoke", "com.example.notes", "com.example.notes.Main", "", "");
        assertEquals("com.example.notes.Main", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pageOfAnotherSiteGetsNoAnswerFromTheBridges() throws Exception {
        WebviewActivity page = open(PAGE, false);
        WebView web = web(page);
        assertEquals("", js(web, "bqssys", "get_info", "os"));
        js(web, "bqssys", "start_activity", Intent.ACTION_MAIN, "", page.getPackageName(),
                "com.welrerio.panguso.view.MyPanguActivity", "");
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void downloadsGoToTheBrowser() throws Exception {
        WebviewActivity page = open(PAGE, true);
        WebView web = web(page);
        // onDownloadStart gets URL, user agent, content disposition, MIME type and length; the app
        // hands the URL to a VIEW intent after idling.
        shadowOf(web).getDownloadListener().onDownloadStart("http://www.example.com/a.apk", "ua", "", "application/octet-stream", 10);
        Host.idle(100);
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/a.apk", browser.getDataString());
    }
}
