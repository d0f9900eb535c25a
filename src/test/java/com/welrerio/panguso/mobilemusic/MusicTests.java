package com.welrerio.panguso.mobilemusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the music tests share: list clicks, row titles, and letting delayed messages run. */
final class MusicTests {
    private MusicTests() {
    }

    /** Taps a row and returns the intent the screen started. */
    static Intent click(ListActivity activity, int position) {
        activity.getListView().performItemClick(null, position, activity.getListAdapter().getItemId(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The title column (2) of a row backed by an in-memory cursor. */
    static String title(ListActivity activity, int position) {
        return ((Cursor) activity.getListAdapter().getItem(position)).getString(2);
    }

    /**
     * Moves the main looper's clock on in 50 ms steps, so delayed messages run, while the app's own
     * threads get real time, until {@code done} holds or {@code ms} of clock time pass.
     */
    static boolean runUntil(BooleanSupplier done, long ms) throws InterruptedException {
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
