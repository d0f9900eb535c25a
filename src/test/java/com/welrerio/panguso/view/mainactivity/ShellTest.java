package com.welrerio.panguso.view.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;

import java.security.Permission;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIns;
import unnamed.WeatherInfo;

/**
 * More → Refresh and About; the two ways out (Back twice within 2 s, More → Exit →
 * confirm); a launch with widget_url; a city chosen in the home city chooser gets its weather.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @BeforeClass
    public static void servers() {
        // Started once before any test runs; the widget test builds its page URL on
        // StandIns.SERVICE_PORT at 127.0.0.1.
        StandIns.start();
    }

    @After
    public void disarmExit() {
        // The exit-pending state is set through a static call, so it outlives each activity;
        // resetting it after every test keeps a Back press in one test from counting in the next.
        MainActivity.setExitPending(false);
    }

    private static void key(MainActivity main, int code) {
        // Only an ACTION_DOWN event is sent, straight to onKeyDown; no key-up follows.
        main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** Menu key → More → entry {@code pos} of the More list (0 refresh, 1 help, 2 about, 3 exit). */
    private static void more(MainActivity main, int pos) {
        key(main, KeyEvent.KEYCODE_MENU);
        main.findViewById(R.id.item4).performClick();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Guards the positions callers pass: with exactly four entries, pos 0 to 3 match the
        // javadoc, and a changed menu fails here instead of clicking the wrong item.
        assertEquals(4, list.getListView().getAdapter().getCount());
        shadowOf(list).clickOnItem(pos);
    }

    /** The exit the app asks for (finish + System.exit), caught before it ends the test JVM. */
    private static final class ExitCaught extends SecurityException {
        /**
         * The status passed to System.exit, carried from checkExit out to exitStatusOf.
         */
        final int status;

        ExitCaught(int status) {
            this.status = status;
        }
    }

    /** Runs {@code action} with System.exit turned into ExitCaught; returns the status asked for. */
    @SuppressWarnings("removal")
    private static int exitStatusOf(Runnable action) {
        // Saved so the finally block can put it back for later tests and the runner.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission allows every other check, including the setSecurityManager
            // call in finally, so only exits are stopped.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // As a SecurityException this propagates out of System.exit, so the JVM keeps
                // running and the status reaches the catch below.
                throw new ExitCaught(status);
            }
        });
        try {
            action.run();
        } catch (ExitCaught exit) {
            return exit.status;
        } finally {
            System.setSecurityManager(before);
        }
        // Reached only when action returned without calling System.exit.
        fail("the app did not exit");
        // Never runs, since fail throws, but the compiler still needs a return value.
        return -1;
    }

    @Test
    public void moreRefreshSearchesTheShownResultsAgain() throws Exception {
        // The st and kw extras start the activity directly on the web search results for the
        // keyword.
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "0").putExtra("kw", "panguso"));
        MainContentViewSearchResultAdvise results = main.viewManager.webSearchResult;
        assertTrue(Host.idleUntil(() -> Host.rows(results, R.id.listview) > 1, 8000));
        // Refresh must empty the list at once; the check that follows catches that state before
        // the new results arrive.
        more(main, 0);
        assertTrue("the list is emptied for the new request", Host.rows(results, R.id.listview) <= 1);
        assertTrue(Host.idleUntil(() -> Host.rows(results, R.id.listview) > 1, 8000));
        assertTrue(Host.dump(results).contains("panguso"));
    }

    @Test
    public void moreAboutShowsVersionAndCopyright() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        more(main, 2);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        String text = ((TextView) about.findViewById(R.id.about_view)).getText().toString();
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        // The text must begin with the version label followed directly by versionName from the
        // package info, with nothing between them.
        assertTrue(text, text.startsWith(main.getString(R.string.versioninfo_version) + version));
        assertTrue(text.contains(main.getString(R.string.versioninfo_copyright)));
        // A leftover {0} would mean a placeholder in the string was never filled.
        assertFalse(text.contains("{0}"));
    }

    @Test
    public void moreExitAsksThenEndsTheApp() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        more(main, 3);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.dialog_confirm_exit),
                ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        // Opening the confirm dialog alone must not finish the activity; only confirming does.
        assertFalse(main.isFinishing());
        int status = exitStatusOf(() -> {
            confirm.findViewById(R.id.button1).performClick();
            // Lets queued work run for 100 ms so an exit posted after the click is still caught
            // inside exitStatusOf.
            Host.idle(100);
        });
        // A status of 0 together with isFinishing shows the finish-then-exit path ran.
        assertEquals(0, status);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheApp() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        key(main, KeyEvent.KEYCODE_BACK);
        assertEquals(main.getString(R.string.click_again_to_exit),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // after more than 2 s the first Back no longer counts: the next one only asks again
        Thread.sleep(2300);
        // Clears recorded toasts, so the non-null check after the next Back proves a new toast was
        // shown rather than the first one.
        ShadowToast.reset();
        key(main, KeyEvent.KEYCODE_BACK);
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(main.isFinishing());
        // a second Back within 2 s ends the app
        assertEquals(0, exitStatusOf(() -> key(main, KeyEvent.KEYCODE_BACK)));
        assertTrue(main.isFinishing());
    }

    @Test
    public void widgetUrlOpensOnTheNewsTab() throws Exception {
        String page = "http://127.0.0.1:" + StandIns.SERVICE_PORT + "/portal/page.action?c=1&i=3&q=news";
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("widget_url", page));
        assertTrue(main.mainViewShown);
        assertEquals(R.id.tab_news, main.viewManager.tabState.selectedTab);
        assertEquals(View.VISIBLE, main.viewManager.webView.getVisibility());
        assertEquals(View.GONE, main.viewManager.newsHome.getVisibility());
        String loaded = shadowOf(main.viewManager.webView.webView).getLastLoadedUrl();
        // The page URL is carried UTF-8 URL-encoded at the end of the loaded address, so the
        // encoded form is compared, not the raw one.
        assertTrue(loaded, loaded.endsWith(java.net.URLEncoder.encode(page, "UTF-8")));
        // a first start has no transcoder list yet: the news transcoder of the settings
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:" + StandIns.SERVICE_PORT + "/news?"));
    }

    @Test
    public void cityChosenOnTheHomeScreenGetsItsWeather() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        TextView city = (TextView) main.findViewById(R.id.home_weather_city);
        TextView condition = (TextView) main.findViewById(R.id.home_weather_condition);
        // Waits for the start-up weather, so that before holds the city shown before the choice.
        assertTrue(Host.idleUntil(() -> city.getText().length() > 0
                && condition.getText().toString().trim().length() > 0, 8000));
        String before = city.getText().toString();

        main.findViewById(R.id.home_city_line).performClick();
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        int checked = cities.getListView().getCheckedItemPosition();
        // Picks an entry other than the checked one: a checked position of 3 gives 4, and any
        // other checked position gives 3.
        int pick = checked == 3 ? 4 : 3;
        String chosen = cities.getListView().getAdapter().getItem(pick).toString();
        // Guards that the pick really changes the shown city.
        assertFalse(chosen.equals(before));
        shadowOf(cities).clickOnItem(pick);

        assertFalse(cities.isShowing());
        // The city label changes immediately on the click, before any weather arrives.
        assertEquals(chosen, city.getText().toString());
        // Polls until the stored weather names the chosen city with non-empty weather text and the
        // condition label is filled.
        assertTrue(Host.idleUntil(() -> condition.getText().toString().trim().length() > 0
                && chosen.equals(WeatherInfo.loadWeather(main.getContentResolver()).cityName)
                && WeatherInfo.loadWeather(main.getContentResolver()).weather.length() > 0, 8000));
        // The condition label shows the stored weather text for the new city.
        assertTrue(condition.getText().toString().contains(WeatherInfo.loadWeather(main.getContentResolver()).weather));
    }
}
