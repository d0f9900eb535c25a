/*
 * Exercises the pref content provider through PanguPrefs and WidgetSettings on a Robolectric
 * application, plus the provider's file endpoint under the cache directory. The first test
 * registers a ContentObserver on prefUri, writes and deletes grouped string prefs, and idles the
 * main looper before counting notifications. The second stores settings keyed by widget id and
 * reads them back. The third writes, reads and deletes the camera capture file through the
 * resolver, then checks that an encoded parent-directory path is refused.
 */
package com.welrerio.panguso.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PanguPrefs;
import unnamed.WidgetSettings;

/**
 * The provider's pref table behind PanguPrefs, its change notification, and its cache file
 * store (the camera capture target).
 */
@RunWith(RobolectricTestRunner.class)
public class ProviderPrefsTest {

    /**
     * Counts every onChange call so the test can check that writes notify watchers of prefUri;
     * with no Handler given, onChange runs on whichever thread dispatches the notification.
     */
    static final class Seen extends ContentObserver {
        int changes;

        Seen() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            changes++;
        }
    }

    @Test
    public void prefsAreStoredPerGroupAndWatchersAreTold() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();
        Seen seen = new Seen();
        // notifyForDescendants is true, so a change reported on any URI below prefUri, such as one
        // group or key, also reaches seen.
        cr.registerContentObserver(PanguPrefs.prefUri, true, seen);

        // The value mixes non-ASCII text, quotes and an ampersand; it must come back unchanged
        // once overwritten and read.
        PanguPrefs.putPrefString(cr, "pangu_user", "nick", "张三 \"x\" & y");
        // Same key in another group: groups are kept apart, so this must not overwrite
        // pangu_user's nick.
        PanguPrefs.putPrefString(cr, "pangu_stat", "nick", "other group");
        // Overwrites the first key; the read below must see this later value.
        PanguPrefs.putPrefString(cr, "pangu_user", "nick", "李四");
        // Runs pending main-looper work so any notification posted there has reached seen before
        // the count is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("李四", PanguPrefs.getPrefString(cr, "pangu_user", "nick", "none"));
        assertEquals("other group", PanguPrefs.getPrefString(cr, "pangu_stat", "nick", "none"));
        // A lower bound, not an exact count: three puts need at least one notification each, and
        // extra notifications still pass.
        assertTrue(seen.changes >= 3);

        // Deleting removes only pangu_user's key, so the default comes back while the other group
        // keeps its value.
        PanguPrefs.deletePrefString(cr, "pangu_user", "nick");
        assertEquals("none", PanguPrefs.getPrefString(cr, "pangu_user", "nick", "none"));
        assertEquals("other group", PanguPrefs.getPrefString(cr, "pangu_stat", "nick", "none"));
    }

    @Test
    public void widgetSettingsLiveInOneRowPerWidget() {
        Application app = RuntimeEnvironment.getApplication();
        // The value holds spaces, '=' and ';', which must survive storage and come back exactly.
        WidgetSettings.putSetting(app, 3, "cur_kw", "天气 a=b; c");
        WidgetSettings.putSetting(app, 3, "cur_tab", "7");
        // A second widget id keeps its own cur_tab, so widgets 3 and 4 must not share a row.
        WidgetSettings.putSetting(app, 4, "cur_tab", "8");

        assertEquals("天气 a=b; c", WidgetSettings.getSetting(app, 3, "cur_kw", ""));
        assertEquals("7", WidgetSettings.getSetting(app, 3, "cur_tab", "0"));
        assertEquals("8", WidgetSettings.getSetting(app, 4, "cur_tab", "0"));
        // A key never written for widget 4 returns the supplied default.
        assertEquals("1", WidgetSettings.getSetting(app, 4, "tab1", "1"));
    }

    @Test
    public void cacheFilesAreWrittenReadAndDeletedInsideTheCacheOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver cr = app.getContentResolver();

        // Closing the stream at the end of the try block finishes the write before the file's
        // existence is checked.
        try (OutputStream out = cr.openOutputStream(PanguPrefs.camCaptureUri)) {
            out.write("photo".getBytes("UTF-8"));
        }
        File file = new File(app.getCacheDir(), PanguPrefs.cacheDirName + "/cam_capture");
        assertTrue(file.exists());
        try (InputStream in = cr.openInputStream(PanguPrefs.camCaptureUri)) {
            byte[] buf = new byte[16];
            // One read into a 16-byte buffer is expected to return all five bytes of the written
            // text.
            assertEquals("photo", new String(buf, 0, in.read(buf), "UTF-8"));
        }

        // delete reports one affected row, and the file must be gone from the cache directory
        // afterwards.
        assertEquals(1, cr.delete(PanguPrefs.camCaptureUri, null, null));
        assertFalse(file.exists());

        // Uri.encode turns the slashes into %2F, so the parent-directory path reaches the provider
        // as a single encoded segment under file/.
        Uri outside = Uri.parse("content://com.welrerio.panguso/file/" + Uri.encode("../../escape"));
        try {
            cr.openOutputStream(outside).close();
            // fail throws AssertionError, which catch (Exception) does not catch, so the test
            // fails if the open succeeds.
            fail("a path outside the cache was opened");
        } catch (Exception expected) {
            // Whatever was thrown, nothing may have been created one level above the cache
            // directory.
            assertFalse(new File(app.getCacheDir(), "../escape").exists());
        }
    }
}
