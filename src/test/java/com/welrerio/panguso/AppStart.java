/*
 * A single Robolectric test method, run with native graphics, launches the app as a device would.
 * It starts the servers StandIns provides, then either places a home-screen widget when
 * start.widget is set, or resolves and starts an activity. After that it runs the main looper for
 * start.wait milliseconds, prints the decor view tree through Host.dump and saves a screenshot.
 * Activity lookup tries Host.launcher first and falls back to a class name when no launcher
 * matches.
 */
package com.welrerio.panguso;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import stubs.server.StandIns;

/**
 * The start command (build/start.sh): starts the stand-in servers, then the launcher activity that the
 * manifest declares (-Dstart.launcher=MainActivity or MobileMusicTabHostActivity), as a user's tap on its
 * icon does, or any activity by class name (e.g. view.MyPanguHistoryActivity) with intent extras
 * (-Dstart.extras=st=1,kw=music); prints the screen's view tree and writes target/screens/start.png.
 * With -Dstart.widget=Provider or BigProvider it places that home-screen widget instead, as a home
 * screen does, and writes target/screens/widget.png.
 * Not named *Test, so the test run leaves it to the start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StandIns.start();
        // An unset or empty start.widget means an activity start.
        String widget = System.getProperty("start.widget", "");
        if (widget.length() > 0) {
            placeWidget(widget);
            return;
        }
        String name = System.getProperty("start.launcher", "MainActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Class<? extends Activity> cls;
        try {
            // Host.launcher matches by substring, so the default MainActivity picks the first
            // launcher whose class name contains it.
            cls = Host.launcher(name);
        } catch (IllegalStateException notLauncher) {
            // Names starting with com. are used whole; others go under the app package with one
            // leading dot dropped, so .view.A and view.A name the same class.
            cls = Class.forName(name.startsWith("com.") ? name : "com.welrerio.panguso." + name.replaceFirst("^\\.", ""))
                    .asSubclass(Activity.class);
            // A plain intent, without MAIN and LAUNCHER, for an activity started by name.
            intent = new Intent();
        }
        // Pairs without = are skipped; only the first = splits, so a value may contain = but never
        // a comma, e.g. st=1,kw=music gives String extras st "1" and kw "music".
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            if (pair.contains("=")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        Activity activity = Host.start(cls, intent);
        // 3000 ms of looper time unless start.wait says otherwise.
        Host.idle(Long.getLong("start.wait", 3000L));
        System.out.println(Host.dump(activity.getWindow().getDecorView()));
        System.out.println("screenshot: " + Host.screenshot(activity.getWindow().getDecorView(), "start").getAbsolutePath());
    }

    /**
     * As a home screen places a widget: binds a new widget id to the provider, sends the provider
     * APPWIDGET_UPDATE for it, and runs the services the widget starts (WidgetService, then BkService
     * for the stand-ins' weather and news) until the widget shows them. The host view is the one the
     * widget's RemoteViews were applied to (RemoteViews.apply, then reapply on each update).
     */
    private static void placeWidget(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Class<? extends AppWidgetProvider> cls = Class.forName(name.startsWith("com.") ? name
                : "com.welrerio.panguso.widget." + name).asSubclass(AppWidgetProvider.class);
        Host.hostServices();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
        // A fixed id of 1, as only one widget is placed per run.
        int id = 1;
        host.bindAppWidgetId(id, new ComponentName(app, cls));
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, cls))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
        // Delivers the update straight to a new provider instance, as the broadcast to the
        // manifest receiver would.
        cls.getDeclaredConstructor().newInstance().onReceive(app, update);

        // Providers whose simple name starts with Big also wait for the news row.
        boolean big = cls.getSimpleName().startsWith("Big");
        // Kept in an array so the lambda can raise it; each started service gets the next start
        // id.
        int[] startId = {0};
        // Each poll runs every service start queued since the last one on the instance
        // hostServices made, then checks the view; it waits 10000 ms by default, longer than an
        // activity start.
        boolean shown = Host.idleUntil(() -> {
            for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
                try {
                    Service service = Host.service(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class));
                    service.onStartCommand(i, 0, ++startId[0]);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Done once the host view exists and its weather image has a drawable, and for a Big
            // provider once news_one is also visible.
            View v = host.getViewFor(id);
            return v != null && ((ImageView) v.findViewById(R.id.weather)).getDrawable() != null
                    && (!big || v.findViewById(R.id.news_one).getVisibility() == View.VISIBLE);
        }, Long.getLong("start.wait", 10000L));
        View view = host.getViewFor(id);
        // The view is dumped and drawn either way; a missed update only prints a notice.
        if (!shown) {
            System.out.println("the widget's updates did not all arrive");
        }
        // Measured at exactly 480 wide and at most 800 high, then laid out at its measured size,
        // so screenshot draws it at that size instead of its 480x800 default.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        System.out.println(Host.dump(view));
        System.out.println("screenshot: " + Host.screenshot(view, "widget").getAbsolutePath());
    }
}
