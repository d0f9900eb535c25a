/*
 * Exercises song actions that go over the network, with `StandIns.start` run before each test. The
 * `Store` helpers open a song or list screen, pick menu items and tap rows, returning the intents
 * the screens start. `confirm` waits for a dialog with a given message and presses OK. The tests
 * chain such dialogs to follow the ring-back flow to its failure message, the recommend flow to
 * its send dialog, and the batch screen to the player it launches.
 */
package com.welrerio.panguso.mobilemusic;

import static com.welrerio.panguso.mobilemusic.Store.list;
import static com.welrerio.panguso.mobilemusic.Store.menu;
import static com.welrerio.panguso.mobilemusic.Store.song;
import static com.welrerio.panguso.mobilemusic.Store.store;
import static com.welrerio.panguso.mobilemusic.Store.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.util.MusicItem;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIns;

/**
 * A song's ring-back tone (the billing stand-in answers unpaid), recommending it
 * from its DCF policies, and batch play and download from a song list's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        Host.hostServices();
    }

    /** Waits for a dialog showing {@code text}, then presses its OK. */
    static void confirm(CharSequence text) throws Exception {
        // Polls up to 15000 ms of looper clock until the latest dialog's message equals `text`.
        // `String.valueOf` turns a missing message into "null" rather than throwing. A dialog left
        // open with the same message would also match.
        assertTrue(MusicTests.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.toString().equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 15000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the OK click posted to the main looper before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringBackToneNeedsTheServiceWhichStaysUnpaid() throws Exception {
        MobileMusicMusicInfoActivity info = song();
        menu(info, MobileMusicMusicInfoActivity.MENU_SET_TONE);
        // The tone info arrives asynchronously and becomes the first dialog's message.
        assertTrue(MusicTests.runUntil(() -> info.mToneInfo != null, 15000));
        confirm(info.mToneInfo);
        // The second dialog offers to register the service. After OK, the flow is expected to end
        // in a dialog reading `registerfail`.
        confirm(info.getText(R.string.registertone));
        assertTrue(MusicTests.runUntil(() -> info.getText(R.string.registerfail).toString().equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 15000));
    }

    @Test
    public void recommendPolicySendsTheSongToAFriend() throws Exception {
        MobileMusicMusicInfoActivity info = song();
        DownloadDcfActivity policies = list(DownloadDcfActivity.class, menu(info, MobileMusicMusicInfoActivity.MENU_DOWNLOAD_DCF), 5);
        // Row 2 of the policies list yields the recommend intent, which carries the policy id as
        // the string "5".
        Intent recommend = tap(policies, 2);
        assertEquals("5", recommend.getStringExtra("pid"));
        MobileMusicRecommendToFriendActivity send = Host.start(MobileMusicRecommendToFriendActivity.class, recommend);
        assertEquals(send.getText(R.string.recommend_to_friend).toString(), send.getTitle().toString());
        ((EditText) send.findViewById(R.id.friendnumber)).setText("13912345678");
        // Item 0 of the recommend screen's menu sends to the number typed above. The screen's
        // answer is a dialog with the `sendsongtofriend` text.
        menu(send, 0);
        assertTrue(MusicTests.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && send.getText(R.string.sendsongtofriend)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 15000));
    }

    @Test
    public void batchPlayQueuesTheCheckedSongsButBatchDownloadIsNotOrdered() throws Exception {
        MobileMusicContentListActivity songs = list(MobileMusicContentListActivity.class, tap(store(), 0), 10);
        MultiProcessListActivity batch = Host.start(MultiProcessListActivity.class,
                menu(songs, MobileMusicContentListActivity.MENU_ITEM_MULTI_PROCESS));
        // Item 1 is refused at once with a toast, so the toast is checked without waiting.
        menu(batch, 1);
        assertEquals(batch.getText(R.string.cannot_batch_download), ShadowToast.getTextOfLatestToast());

        // Item 2 is chosen before item 0. The confirmation message and the queue of 10 below
        // depend on that order.
        menu(batch, 2);
        menu(batch, 0);
        confirm("批量试听 10 首");
        // Pressing OK in `confirm` started the player, and its queue arrives as the `list` extra
        // of `MusicItem` parcelables.
        Intent play = shadowOf(batch).getNextStartedActivity();
        ArrayList<MusicItem> queue = play.getParcelableArrayListExtra("list");
        assertEquals(10, queue.size());
        assertEquals(MobileMusicOnlinePlayingActivity.class.getName(), play.getComponent().getClassName());
    }
}
