/*
 * Robolectric tests that place the small widget (Provider, R.layout.widget) or the big one
 * (BigProvider, R.layout.widget_big) with ShadowAppWidgetManager and then drive every step by
 * hand, because started services do not run on their own under Robolectric. A click on a widget
 * view queues an intent for WidgetService; nextStarted takes it off the application's queue, and
 * buildService(...).startCommand runs it. Where WidgetService hands work on to BkService, that
 * intent is run the same way. Results are read from the redrawn widget view, from WidgetSettings
 * for the widget id, from WeatherInfo, or from the activity intent that a screen starts. Placing a
 * small widget queues a weather-check intent first, so a test that taps a view must take that
 * intent off the queue before it can reach the tap's intent.
 */
package com.welrerio.panguso.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.ui.RecognizerDialog;
import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.service.BkService;
import com.welrerio.panguso.view.mainactivity.MainActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandIns;
import unnamed.WeatherInfo;
import unnamed.WidgetNewsItem;
import unnamed.WidgetSettings;

/**
 * The home screen places the small and the big widget through AppWidgetManager; taps on the
 * widget reach WidgetService, which redraws it or asks BkService for news.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @BeforeClass
    public static void servers() {
        // StandIns.start runs once for the whole class, before the first test, and not again
        // before each test.
        StandIns.start();
    }

    private static String text(View root, int id) {
        // The found view is cast to TextView, so an id that names no view or a non-text view fails
        // the test with an exception rather than an assertion message.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int color(View root, int id) {
        // The colour comes back as an ARGB int; the tests compare it with 0xFF000000 for the
        // selected tab and with 0xFFFFFFFF for the others.
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    /** The intent the widget last handed to a service, run by that service as Android would. */
    private static Intent nextStarted(Application app, Class<?> service) {
        // Every getNextStartedService call removes the intent from the shadow's queue. Intents for
        // other services met on the way are therefore dropped for good, and a later call for those
        // services will not see them.
        Intent intent = shadowOf(app).getNextStartedService();
        while (intent != null && !service.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        // The loop stops on a match or when the queue runs empty, so a null here means no intent
        // for this service was left queued.
        assertNotNull("no intent for " + service.getSimpleName(), intent);
        return intent;
    }

    @Test
    public void smallWidgetShowsFourTabsAndATapSelectsOne() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

        // createWidget builds the provider and runs its update. That lays out the widget and
        // queues the weather-check intent that is read a few lines below.
        int id = host.createWidget(Provider.class, R.layout.widget);
        View widget = host.getViewFor(id);
        assertEquals(app.getString(R.string.tab_news), text(widget, R.id.tab1));
        assertEquals(app.getString(R.string.tab_webpage), text(widget, R.id.tab2));
        assertEquals(app.getString(R.string.tab_pic), text(widget, R.id.tab3));
        assertEquals(app.getString(R.string.tab_book), text(widget, R.id.tab4));
        // Before any tap, tab 2 is drawn black and tab 3 white, so tab 2 is the selected tab of a
        // new widget.
        assertEquals(0xFF000000, color(widget, R.id.tab2));
        assertEquals(0xFFFFFFFF, color(widget, R.id.tab3));
        Intent weather = nextStarted(app, WidgetService.class);
        assertEquals("com.welrerio.panguso.Action.CheckLoadWidgetWeather", weather.getStringExtra("Act"));

        // The click fires the intent set on tab 3, and that only queues a WidgetService start;
        // nothing changes until the service is run on the next lines.
        widget.findViewById(R.id.tab3).performClick();
        Intent tap = nextStarted(app, WidgetService.class);
        // startCommand(0, 1) passes flags 0 and start id 1, running the tap intent through
        // onStartCommand of a freshly created service.
        Robolectric.buildService(WidgetService.class, tap).create().startCommand(0, 1);

        // The stored tab is a type code, not a position: tab 3, which shows Pictures, is saved as
        // "7". In the tests below, Books is "8" and Music is "4".
        assertEquals("7", WidgetSettings.getSetting(app, id, "cur_tab", ""));
        // The view is fetched again so the colours are read from the widget as the service redrew
        // it, not from the view taken before the tap.
        widget = host.getViewFor(id);
        // After the tap the colours swap: tab 3 is now black (selected) and tab 2 white.
        assertEquals(0xFF000000, color(widget, R.id.tab3));
        assertEquals(0xFFFFFFFF, color(widget, R.id.tab2));
    }

    @Test
    public void bigWidgetLoadsNewsThroughTheServiceAndPagesIt() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));

        int id = host.createWidget(BigProvider.class, R.layout.widget_big);
        View widget = host.getViewFor(id);
        // A new big widget has no news stored, so it shows the error view and hides the first news
        // line.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.news_error).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.news_one).getVisibility());

        // onUpdate asks WidgetService to check the news; with none stored it asks BkService.
        Intent check = nextStarted(app, WidgetService.class);
        // Any other WidgetService intents queued by the update come first; they are skipped, and
        // thereby dropped, until the news check is found.
        while (!"com.welrerio.panguso.Action.CheckLoadWidgetNews".equals(check.getStringExtra("Act"))) {
            check = nextStarted(app, WidgetService.class);
        }
        Robolectric.buildService(WidgetService.class, check).create().startCommand(0, 1);
        // Running the check with no news stored queues a BkService start whose __action is
        // refresh_widget_news.
        Intent refresh = nextStarted(app, BkService.class);
        assertEquals("refresh_widget_news", refresh.getStringExtra("__action"));
        Robolectric.buildService(BkService.class, refresh).create().startCommand(0, 1);

        // The news does not show as soon as startCommand returns, so Host.idleUntil polls until
        // the first news line is visible, with 10000 as its limit. A false result fails the test.
        assertTrue(Host.idleUntil(() -> host.getViewFor(id).findViewById(R.id.news_one)
                .getVisibility() == View.VISIBLE, 10000));
        widget = host.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.news_error).getVisibility());
        String first = text(widget, R.id.news_one);
        // Only checks that some text arrived; the words depend on the news that was loaded.
        assertTrue(first.length() > 0);

        // The right button pages on by three items of the widget's news type.
        int ofType = 0;
        // Counts the stored items of type 0, the type this test takes as the big widget's, to know
        // whether a second page of three exists.
        for (Object o : WidgetNewsItem.loadList(app)) {
            if (((WidgetNewsItem) o).type == 0) {
                ofType++;
            }
        }
        // The right button queues its intent like a tab tap does, and the next lines run it
        // through the service at once.
        widget.findViewById(R.id.news_right_btn).performClick();
        Robolectric.buildService(WidgetService.class, nextStarted(app, WidgetService.class))
                .create().startCommand(0, 1);
        // With more than three items of the type, the index moves to 3: for example, 5 items give
        // "3". With 3 items or fewer there is no next page and the setting reads "0", which is
        // also the default passed to getSetting.
        assertEquals(ofType > 3 ? "3" : "0", WidgetSettings.getSetting(app, id, "news_idx", "0"));
    }

    @Test
    public void logoTapOpensTheWidgetScreenWhereTheFourTabsAreChosen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(Provider.class, R.layout.widget);
        nextStarted(app, WidgetService.class); // the weather check of onUpdate

        host.getViewFor(id).findViewById(R.id.logo).performClick();
        Robolectric.buildService(WidgetService.class, nextStarted(app, WidgetService.class))
                .create().startCommand(0, 1);
        // Idling the main looper for 150 ms lets delayed work run, so the start of the widget
        // screen is queued before getNextStartedActivity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), open.getComponent().getClassName());
        // While the screen is open the widget frame is INVISIBLE, so it still keeps its space; it
        // is checked again after the screen pauses.
        assertEquals(View.INVISIBLE, host.getViewFor(id).findViewById(R.id.widget_frame).getVisibility());

        // Called before the activity is built, as openScreen also does.
        Host.hostServices();
        ActivityController<WidgetActivity> screen = Robolectric.buildActivity(WidgetActivity.class, open).setup();
        // The tab chooser shows only after idling, so the latest dialog is read after 500 ms on
        // the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shadow = shadowOf(chooser);
        // The chooser lists five tabs while the widget holds four. Toggling one off and one on
        // keeps the count at four.
        assertEquals(5, shadow.getItems().length);
        shadow.clickOnItem(2);  // drop Pictures
        shadow.clickOnItem(4);  // add Music
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the saved choice and the redrawn screen settle before the settings are read.
        Host.idle(100);

        // The checked tabs fill the four slots in list order. With Pictures dropped, Books moves
        // up to tab 3 ("8") and Music takes tab 4 ("4").
        assertEquals("8", WidgetSettings.getSetting(app, id, "tab3", ""));
        assertEquals("4", WidgetSettings.getSetting(app, id, "tab4", ""));
        assertEquals(app.getString(R.string.tab_music), text(screen.get().getWindow().getDecorView(), R.id.tab4));

        // Pausing the screen brings the widget frame back and shows the new tab labels on the
        // widget.
        screen.pause();
        View widget = host.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_frame).getVisibility());
        assertEquals(app.getString(R.string.tab_book), text(widget, R.id.tab3));
        assertEquals(app.getString(R.string.tab_music), text(widget, R.id.tab4));
    }

    @Test
    public void placedWidgetGetsTheWeatherIconOfTheFirstCity() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(Provider.class, R.layout.widget);
        // A new widget shows no weather icon until weather has been loaded.
        assertNull(((ImageView) host.getViewFor(id).findViewById(R.id.weather)).getDrawable());

        Robolectric.buildService(WidgetService.class, nextStarted(app, WidgetService.class))
                .create().startCommand(0, 1);
        // Running the weather check queued a BkService start whose __action is refresh_weather.
        Intent refresh = nextStarted(app, BkService.class);
        assertEquals("refresh_weather", refresh.getStringExtra("__action"));
        Robolectric.buildService(BkService.class, refresh).create().startCommand(0, 1);

        // Waits, with 10000 as the limit, until an icon has been set on the widget's weather view.
        assertTrue(Host.idleUntil(() -> ((ImageView) host.getViewFor(id).findViewById(R.id.weather))
                .getDrawable() != null, 10000));
        WeatherInfo weather = WeatherInfo.loadWeather(app.getContentResolver());
        assertTrue(weather.cityName.length() > 0);
        assertTrue(weather.iconUrl.startsWith("http://127.0.0.1:"));
        assertTrue(weather.iconUrl.endsWith(".png"));
        // The description ends with a space and then the weather text; for example, weather
        // "Sunny" gives a description ending in " Sunny".
        assertTrue(weather.description.endsWith(" " + weather.weather));
    }

    /** A tap on widget view {@code viewId}, run through WidgetService, opens the widget screen. */
    private static WidgetActivity openScreen(Application app, ShadowAppWidgetManager host, int id, int viewId)
            throws Exception {
        host.getViewFor(id).findViewById(viewId).performClick();
        // The caller must first take the weather-check intent of the widget's update off the
        // queue. Otherwise nextStarted returns that intent instead of this tap's.
        Robolectric.buildService(WidgetService.class, nextStarted(app, WidgetService.class))
                .create().startCommand(0, 1);
        // Lets delayed main-looper work run, so the screen's start intent is queued before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetActivity.class.getName(), open.getComponent().getClassName());
        Host.hostServices();
        WidgetActivity screen = Robolectric.buildActivity(WidgetActivity.class, open).setup().get();
        // searchController is set some time after setup, so the screen is returned only once it
        // exists; the search and voice steps use it. If it never appears within 5000, the
        // assertion fails.
        assertTrue(Host.idleUntil(() -> screen.searchController != null, 5000));
        return screen;
    }

    @Test
    public void queryOnTheWidgetScreenSearchesInTheChosenTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(Provider.class, R.layout.widget);
        nextStarted(app, WidgetService.class); // the weather check of onUpdate
        WidgetActivity screen = openScreen(app, host, id, R.id.searchbox);

        // Tapping tab 4 (Books) on the screen picks the type that the search will carry.
        screen.findViewById(R.id.tab4).performClick();  // Books
        ((TextView) screen.findViewById(R.id.searchbar_inputbox)).setText("红楼梦");
        // The search button hands the query to MainActivity and closes the screen.
        screen.findViewById(R.id.searchbar_search_btn).performClick();

        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // st carries the chosen tab's type code, here "8" for Books as in the settings test above,
        // and kw carries the typed words unchanged.
        assertEquals("8", main.getStringExtra("st"));
        assertEquals("红楼梦", main.getStringExtra("kw"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void voiceFromTheWidgetSearchesTheSpokenWords() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(Provider.class, R.layout.widget);
        nextStarted(app, WidgetService.class); // the weather check of onUpdate
        WidgetActivity screen = openScreen(app, host, id, R.id.search_bar_voice);

        // about 460 ms after the service connects the screen starts the recognizer
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RecognizerDialog
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        // The delivered text ends with the recognizer's end mark from
        // R.string.iflytek_rec_end_dot. The screen drops that mark, so kw below holds only the
        // spoken words.
        RecognizerDialog.getShownDialog().deliverResult("天气" + app.getString(R.string.iflytek_rec_end_dot));

        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("0", main.getStringExtra("st"));
        assertEquals("天气", main.getStringExtra("kw"));
        // As with a typed search, the screen finishes after starting MainActivity.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void weatherCityChosenOnTheWidgetScreenGetsItsWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        int id = host.createWidget(Provider.class, R.layout.widget);
        // the widget's first weather check loads the city list and the first city's weather
        Robolectric.buildService(WidgetService.class, nextStarted(app, WidgetService.class))
                .create().startCommand(0, 1);
        // Takes the first BkService intent without checking its action; in the icon test above,
        // the same check queued refresh_weather.
        Robolectric.buildService(BkService.class, nextStarted(app, BkService.class)).create().startCommand(0, 1);
        assertTrue(Host.idleUntil(() -> ((ImageView) host.getViewFor(id).findViewById(R.id.weather))
                .getDrawable() != null, 10000));
        // The first city's name is kept so a different city can be picked and the change in stored
        // weather can be seen.
        String first = WeatherInfo.loadWeather(app.getContentResolver()).cityName;

        // the widget's own weather icon has no tap action; the widget screen's icon opens the chooser
        WidgetActivity screen = openScreen(app, host, id, R.id.searchbox);
        screen.findViewById(R.id.weather).performClick();
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 3's text is the city name that is compared with WeatherInfo below. It must differ
        // from the first city, or the wait could pass on the old data.
        String chosen = cities.getListView().getAdapter().getItem(3).toString();
        assertTrue(!chosen.equals(first));
        shadowOf(cities).clickOnItem(3);

        // Requires the stored record to name the chosen city and to hold both weather text and an
        // icon URL, so a record written in part does not pass.
        assertTrue(Host.idleUntil(() -> {
            WeatherInfo w = WeatherInfo.loadWeather(app.getContentResolver());
            return chosen.equals(w.cityName) && w.weather.length() > 0 && w.iconUrl.length() > 0;
        }, 10000));
        // Then waits for the screen's own icon view to receive its image.
        assertTrue(Host.idleUntil(() -> screen.contentHelper.iconView.getDrawable() != null, 5000));
    }
}
