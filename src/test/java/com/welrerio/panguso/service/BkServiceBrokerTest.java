/*
 * Opens WidgetActivity from a placed widget with the services hosted, then works through the
 * screen's BkServiceHelper. A task that is accepted gets a positive id, and that id comes back in
 * the callback with errcode 0. An unknown obj/action pair is refused with -1, while setInfo and
 * getInfo still round-trip a value. Destroying the screen leaves the service with no registered
 * callbacks. Each test calls open() first, because it hosts the services and sets up the bind that
 * the checks rely on.
 */
package com.welrerio.panguso.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.widget.Provider;
import com.welrerio.panguso.widget.WidgetActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.BkServiceHelper;

/**
 * A screen binds BkService, sends requests by id and gets the results back as callback events.
 * The screen is the widget's search screen, a BasicActivity like every other.
 */
@RunWith(RobolectricTestRunner.class)
public class BkServiceBrokerTest {

    private ActivityController<WidgetActivity> open() throws Exception {
        // Services are hosted before the screen is built, so the bind made during setup can reach
        // BkService; the first test checks isBound right after this.
        Host.hostServices();
        // The screen opens from a placed widget, whose view it hides while in front.
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // The widget id travels to the screen as the "widgetid" extra.
        int widgetId = shadowOf(widgets).createWidget(Provider.class, R.layout.widget);
        Intent intent = new Intent().putExtra("widgetid", widgetId);
        ActivityController<WidgetActivity> controller =
                Robolectric.buildActivity(WidgetActivity.class, intent).setup();
        // The 200 ms of idle time lets the bind and the screen's queued startup work finish before
        // the caller uses the helper.
        Host.idle(200);
        return controller;
    }

    @Test
    public void requestResultComesBackToTheTaskThatAskedForIt() throws Exception {
        ActivityController<WidgetActivity> controller = open();
        BkServiceHelper helper = controller.get().getServiceHelper();
        assertTrue(helper.isBound());

        // An empty file in a subdirectory of the cache dir makes the effect of clear_cache
        // visible: it must be gone once the result arrives.
        File cached = new File(controller.get().getCacheDir(), "page/old.html");
        cached.getParentFile().mkdirs();
        new FileOutputStream(cached).close();

        Bundle request = new Bundle();
        request.putString("__obj", "network");
        request.putString("__action", "clear_cache");
        Result result = new Result();
        // The returned id is positive when the task is accepted; the second test shows -1 for an
        // unknown request.
        int id = helper.sendTask(request, result);

        assertTrue(id > 0);
        // The callback runs off the test thread; the wait gives up after 5000 ms, and the volatile
        // bundle field makes the write visible here.
        assertTrue(Host.idleUntil(() -> result.bundle != null, 5000));
        assertEquals(id, result.taskId);
        assertEquals(0, result.bundle.getInt("errcode"));
        assertEquals("clear_cache", result.bundle.getString("__action"));
        assertFalse(cached.exists());
    }

    @Test
    public void unknownRequestIsRefusedAndServiceInfoIsKept() throws Exception {
        ActivityController<WidgetActivity> controller = open();
        BkServiceHelper helper = controller.get().getServiceHelper();

        Bundle request = new Bundle();
        request.putString("__obj", "nothing");
        request.putString("__action", "nothing");
        assertEquals(-1, helper.sendTask(request, new Result()));

        // setInfo is called straight on the helper's service object, and the value is then read
        // back through the helper as a boolean.
        assertTrue(helper.service.setInfo("mode.online", "true"));
        Bundle info = helper.getInfo("mode.online");
        assertNotNull(info);
        assertTrue(info.getBoolean("mode.online"));
    }

    @Test
    public void closingTheScreenUnregistersItsCallback() throws Exception {
        ActivityController<WidgetActivity> controller = open();
        BkService service = Host.service(BkService.class);
        assertTrue(service.hasCallbacks());

        // Goes through the full lifecycle in order; only after destroy must the service report
        // that it has no callbacks.
        controller.pause().stop().destroy();

        assertFalse(service.hasCallbacks());
    }
}
