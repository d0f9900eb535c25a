/*
 * Drives the music store screens the way a user would. store() starts the online tab and waits for
 * its six rows. tap() and menu() fire a row click or a menu choice and hand back the intent that
 * was started. list() checks that intent names the expected screen, starts it and waits for a
 * given row count. song() chains these from the first store row to a song's detail screen. Every
 * wait polls for up to 15000 ms and fails its assertion if the condition is not met by then.
 */
package com.welrerio.panguso.mobilemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;

import com.welrerio.panguso.Host;

import org.robolectric.fakes.RoboMenuItem;

/** The music store's steps as a user takes them: the online tab, list rows, menu entries. */
final class Store {
    /**
     * Only static steps live here, so no instance is ever made.
     */
    private Store() {
    }

    /** The online tab, as the launcher's tab starts it, after the init reply filled its six rows. */
    static MobileMusicOnlineListActivity store() throws Exception {
        MobileMusicOnlineListActivity online = Host.start(MobileMusicOnlineListActivity.class, new Intent());
        assertTrue(MusicTests.runUntil(() -> rows(online) == 6, 15000));
        return online;
    }

    static int rows(ListActivity a) {
        // Counts 0 while no adapter is set, so the waits in store() and list() can poll before the
        // reply has filled the list.
        return a.getListAdapter() == null ? 0 : a.getListAdapter().getCount();
    }

    static String title(ListActivity a, int pos) {
        Cursor c = (Cursor) a.getListAdapter().getItem(pos);
        // Rows are cursors; getColumnIndexOrThrow throws if the row has no "title" column.
        return c.getString(c.getColumnIndexOrThrow("title"));
    }

    /** Taps a list row; returns the intent of the screen it starts, if any. */
    static Intent tap(ListActivity a, int pos) {
        shadowOf(a.getListView()).performItemClick(pos);
        // Robolectric removes the returned intent from its queue of started activities, and
        // returns null when the tap started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Picks an options-menu entry; returns the intent of the screen it starts, if any. */
    static Intent menu(Activity a, int id) {
        a.onOptionsItemSelected(new RoboMenuItem(id));
        return shadowOf(a).getNextStartedActivity();
    }

    static <T extends ListActivity> T list(Class<T> cls, Intent intent, int rows) throws Exception {
        // A null intent, meaning the tap started no screen, stops here with a NullPointerException
        // before anything is started.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Host.start(cls, intent);
        assertTrue(MusicTests.runUntil(() -> rows(a) == rows, 15000));
        return a;
    }

    /** A song's detail screen, reached from the first-listen row's song list. */
    static MobileMusicMusicInfoActivity song() throws Exception {
        // Row 0 of the store leads to a song list, which must reach exactly 10 rows before its
        // first song is tapped.
        MobileMusicContentListActivity songs = list(MobileMusicContentListActivity.class, tap(store(), 0), 10);
        Intent intent = tap(songs, 0);
        assertEquals(MobileMusicMusicInfoActivity.class.getName(), intent.getComponent().getClassName());
        MobileMusicMusicInfoActivity info = Host.start(MobileMusicMusicInfoActivity.class, intent);
        // The info screen is ready once its control field is set; the extra 100 ms lets the work
        // queued after that run.
        assertTrue(MusicTests.runUntil(() -> info.control != null, 15000));
        Host.idle(100);
        return info;
    }
}
