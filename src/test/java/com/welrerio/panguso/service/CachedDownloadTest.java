/*
 * Opens WidgetActivity from a placed widget and sends cached_download tasks that point at the
 * server StandIns runs on SERVICE_PORT. With a "uri" target the reply body is written to that file
 * and no bytes are returned. With a null uri the body comes back in content_bytes. A 404 reply
 * maps to errcode -5. A clear_cache task then removes the downloaded file from the cache
 * directory.
 */
package com.welrerio.panguso.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandIns;
import unnamed.BkServiceHelper;

/**
 * A screen asks the service for a cached download (to a file or as bytes) and for clearing the
 * cache.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedDownloadTest {

    /**
     * The StandIns server is started once for the class and answers every request these tests
     * make.
     */
    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * The task must be accepted with an id above 0; the call then idles for up to 15 s until the
     * callback delivers the bundle, and fails otherwise.
     */
    private static Bundle run(BkServiceHelper helper, Bundle request) {
        Result result = new Result();
        assertTrue(helper.sendTask(request, result) > 0);
        assertTrue(Host.idleUntil(() -> result.bundle != null, 15000));
        return result.bundle;
    }

    private static Bundle download(String path, String target) {
        Bundle request = new Bundle();
        request.putString("__obj", "network");
        request.putString("__action", "cached_download");
        request.putString("method", "GET");
        request.putString("url", "http://127.0.0.1:" + StandIns.SERVICE_PORT + path);
        // A null target means the body is returned as bytes in the result rather than written to a
        // file.
        request.putString("uri", target);
        // The scheduler runs lower priority values first, so 9 ranks behind any task queued with a
        // smaller value.
        request.putInt("priority", 9);
        return request;
    }

    @Test
    public void downloadGoesToTheFileOrComesBackAsBytesAndClearCacheRemovesIt() throws Exception {
        Host.hostServices();
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        int widgetId = shadowOf(widgets).createWidget(Provider.class, R.layout.widget);
        WidgetActivity screen = Robolectric.buildActivity(WidgetActivity.class,
                new Intent().putExtra("widgetid", widgetId)).setup().get();
        Host.idle(200);
        BkServiceHelper helper = screen.getServiceHelper();

        // The target sits inside the cache dir, so the clear_cache at the end must delete it.
        File target = new File(screen.getCacheDir(), "dl/ver.xml");
        Bundle toFile = run(helper, download("/panguso/client/ver.xml", target.getAbsolutePath()));
        assertEquals(0, toFile.getInt("errcode"));
        assertEquals(200, toFile.getInt("code"));
        assertEquals(target.getAbsolutePath(), toFile.getString("uri"));
        // When the body went to a file, the result carries no content bytes.
        assertNull(toFile.getByteArray("content_bytes"));
        assertTrue(new String(Files.readAllBytes(target.toPath()), "UTF-8").contains("<versioncode>"));

        Bundle asBytes = run(helper, download("/panguso/client/ver.xml", null));
        assertNotNull(asBytes.getByteArray("content_bytes"));
        assertTrue(new String(asBytes.getByteArray("content_bytes"), "UTF-8").contains("<versioncode>"));

        Bundle missing = run(helper, download("/panguso/client/none.xml", null));
        assertEquals(404, missing.getInt("code"));
        // A missing file is reported with the HTTP code 404 and errcode -5, the code used for
        // errors other than 401, X-Updating or WAP pages.
        assertEquals(-5, missing.getInt("errcode"));

        Bundle clear = new Bundle();
        clear.putString("__obj", "network");
        clear.putString("__action", "clear_cache");
        assertEquals(0, run(helper, clear).getInt("errcode"));
        assertFalse(target.exists());
    }
}
