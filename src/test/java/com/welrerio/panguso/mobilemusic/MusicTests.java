/*
 * Builds the music tests' fixtures and drives the app the way a user would. `musicDir` and `mp3`
 * write tagged songs into one canonical folder on the card. `rescan` then runs the local tab's
 * scan until its completion toast shows, so the media store holds those songs. After that,
 * `songId`, `click` and `title` read rows back. `runUntil` is the clock all the waits share: it
 * advances the main looper in fixed steps and polls a condition.
 */
package com.welrerio.panguso.mobilemusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * What the music tests share: songs on the card and the local tab's rescan that takes them in, list
 * clicks, row titles, and letting delayed messages run.
 */
final class MusicTests {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private MusicTests() {
    }

    /** The card's music folder, emptied of earlier tests' files. */
    static File musicDir() throws Exception {
        // Built the same canonical way as in `mp3`, so the paths that `mp3` returns match the
        // folder this method cleans.
        File dir = new File(MobileMusicMusicInfoActivity.SDCARD, "music").getCanonicalFile();
        // `listFiles` gives null when the folder does not exist yet, and the loop guard covers
        // that first run. Only direct entries are removed, and a failed delete is ignored.
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // Does nothing when the folder already exists, so calling this twice is harmless.
        dir.mkdirs();
        return dir;
    }

    /**
     * An mp3 file in the card's music folder: ID3v2.3 tag with title, artist, album, genre, length (ms)
     * and lyric, then MPEG-1 layer III frames.
     */
    static File mp3(String name, String title, String artist, String album, String genre, long ms, String lyric)
            throws Exception {
        // Frames are collected in memory first because the tag header written below needs their
        // total length.
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frame(frames, "TIT2", concat(new byte[] {3}, title.getBytes(StandardCharsets.UTF_8)));
        frame(frames, "TPE1", concat(new byte[] {3}, artist.getBytes(StandardCharsets.UTF_8)));
        frame(frames, "TALB", concat(new byte[] {3}, album.getBytes(StandardCharsets.UTF_8)));
        frame(frames, "TCON", concat(new byte[] {3}, genre.getBytes(StandardCharsets.UTF_8)));
        frame(frames, "TLEN", concat(new byte[] {3}, String.valueOf(ms).getBytes(StandardCharsets.UTF_8)));
        // The lyric frame holds the encoding byte, the three-letter language, an empty descriptor
        // ended by 0, and then the lyric text.
        frame(frames, "USLT", concat(new byte[] {3, 'e', 'n', 'g', 0}, lyric.getBytes(StandardCharsets.UTF_8)));
        byte[] body = frames.toByteArray();
        // Size of the frames alone, not counting the 10-byte tag header.
        int n = body.length;
        File file = new File(new File(MobileMusicMusicInfoActivity.SDCARD, "music").getCanonicalFile(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The tag size is written as four 7-bit groups, highest first. For example, n = 300
            // gives the bytes 0, 0, 2, 44, since 2 × 128 + 44 = 300.
            out.write(new byte[] {'I', 'D', '3', 3, 0, 0, (byte) (n >> 21 & 0x7f), (byte) (n >> 14 & 0x7f),
                    (byte) (n >> 7 & 0x7f), (byte) (n & 0x7f)});
            out.write(body);
            // Twenty identical 417-byte frames (a 4-byte header plus 413 zero bytes) add 8340
            // bytes of audio after the tag.
            for (int i = 0; i < 20; i++) {
                out.write(new byte[] {(byte) 0xff, (byte) 0xfb, (byte) 0x90, 0});
                out.write(new byte[413]);
            }
        }
        return file;
    }

    /**
     * Each frame is a four-character id, then a plain 32-bit big-endian size, then two zero flag
     * bytes, then the data. ISO-8859-1 keeps the id at one byte per character.
     */
    private static void frame(ByteArrayOutputStream out, String id, byte[] data) throws Exception {
        out.write(id.getBytes(StandardCharsets.ISO_8859_1));
        int n = data.length;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n, 0, 0});
        out.write(data);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** The local tab's menu "scan", run until the screen says the scan is complete. */
    static MobileMusicLocalListActivity rescan() throws Exception {
        MobileMusicLocalListActivity local = Host.start(MobileMusicLocalListActivity.class, new Intent());
        // The count is taken before the scan, so a "scan complete" toast left over from an earlier
        // rescan cannot satisfy the wait.
        int toasts = ShadowToast.shownToastCount();
        local.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        String done = local.getText(R.string.scan_complete).toString();
        // The wait needs both a new toast and that the latest one says the scan finished. The
        // 10000 ms is looper clock time, not wall time.
        if (!runUntil(() -> ShadowToast.shownToastCount() > toasts && done.equals(ShadowToast.getTextOfLatestToast()),
                10000)) {
            throw new AssertionError("the rescan did not complete");
        }
        return local;
    }

    /** The media store's id of the song at path. */
    static long songId(String path) {
        // Returns -1 when no row has that exact path. The cursor is closed in `finally`, even when
        // reading it throws.
        Cursor c = MusicDao.getInstance(RuntimeEnvironment.getApplication()).getSongByUrl(path);
        try {
            return c.moveToFirst() ? c.getLong(c.getColumnIndexOrThrow("_id")) : -1;
        } finally {
            c.close();
        }
    }

    /** Taps a row and returns the intent the screen started. */
    static Intent click(ListActivity activity, int position) {
        // The row id is taken from the adapter, so the click handler gets the same position and id
        // a real tap would give. The returned intent is removed from the shadow's queue, and it is
        // null when nothing was started.
        activity.getListView().performItemClick(null, position, activity.getListAdapter().getItemId(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The title column (2) of a row backed by an in-memory cursor. */
    static String title(ListActivity activity, int position) {
        // Throws `ClassCastException` if the adapter's items are not cursors.
        return ((Cursor) activity.getListAdapter().getItem(position)).getString(2);
    }

    /** Whether the music stand-in got each of these paths in proxy form, i.e. through music_wap_proxy. */
    static boolean proxied(String... paths) {
        // With no paths given, the result is true. Each check is a substring test on the property,
        // so a path that is a prefix of a recorded path also counts.
        for (String p : paths) {
            if (!System.getProperty("stubs.server.music.proxied", "").contains(p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the main looper's clock on in 50 ms steps, so delayed messages run, while the app's own
     * threads get real time, until {@code done} holds or {@code ms} of clock time pass.
     */
    static boolean runUntil(BooleanSupplier done, long ms) throws InterruptedException {
        // Each pass idles 50 ms of looper time before checking. With ms = 10000, that is 201
        // checks at t = 0, 50, …, 10000, and then false.
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            // The real 10 ms sleep gives the app's background threads a chance to progress between
            // clock steps.
            Thread.sleep(10);
        }
        return false;
    }
}
