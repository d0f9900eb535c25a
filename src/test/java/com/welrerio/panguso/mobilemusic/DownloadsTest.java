/*
 * Drives the music client's download flows end to end under Robolectric: DCF and ringtone
 * downloads from a song's detail menu, the download manager's running and complete tabs, timed
 * downloads set through alarms, and rights renewal for a downloaded DCF. setUp resets the
 * DownloadList and MusicDao singletons by reflection, clears the download folder on the SD card
 * and sets its free space with ShadowStatFs, so each test starts from an empty list. Because
 * downloads and services finish in the background, the helpers poll with MusicTests.runUntil until
 * a file is complete or an expected screen has been started. Every rights reply here is "no
 * licence", so a bought DCF never gains valid rights.
 */
package com.welrerio.panguso.mobilemusic;

import static com.welrerio.panguso.mobilemusic.Store.list;
import static com.welrerio.panguso.mobilemusic.Store.menu;
import static com.welrerio.panguso.mobilemusic.Store.rows;
import static com.welrerio.panguso.mobilemusic.Store.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.download.DownloadItem;
import com.welrerio.panguso.mobilemusic.download.DownloadList;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MusicDrmAgent;
import com.welrerio.panguso.mobilemusic.util.MusicItem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIns;

/**
 * A song's DCF and ringtone downloads from its detail menu, the download
 * manager's two tabs, timed downloads, and renewing the rights of a downloaded DCF, which the
 * rights stand-in refuses, so the DCF never plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.TabContent.class)
public class DownloadsTest {
    /**
     * The SD card is mounted and sized, and StandIns.start() has run, before Host.hostServices()
     * is called last.
     */
    @Before
    public void setUp() throws Exception {
        StandIns.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        space(100000);
        // a fresh process: no download list or database kept from an earlier test
        for (Field f : new Field[] {DownloadList.class.getDeclaredField("m_instance"), MusicDao.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            f.set(null, null);
        }
        // Removes the 12530 folder left by earlier downloads, then makes sure SDCARD itself exists
        // for the files written next.
        delete(new File(MobileMusicMusicInfoActivity.SDCARD + "/12530"));
        new File(MobileMusicMusicInfoActivity.SDCARD).mkdirs();
        Host.hostServices();
    }

    /**
     * Deletes depth first: listFiles returns null for a plain file or a missing path, which ends
     * the recursion, and each directory is emptied before its own delete.
     */
    private static void delete(File f) {
        File[] inside = f.listFiles();
        for (int i = 0; inside != null && i < inside.length; i++) {
            delete(inside[i]);
        }
        f.delete();
    }

    /** Free blocks (4 KiB) on the SD card. */
    private static void space(int blocks) {
        // The card reports 100000 blocks in total, with the given number free and available;
        // space(0) leaves no room, which pausedDownload uses to stall a download. The song and
        // ringtone store directories always report full space, so only the SDCARD figures change.
        ShadowStatFs.registerStats(MobileMusicMusicInfoActivity.SDCARD, 100000, blocks, blocks);
        ShadowStatFs.registerStats(InitServiceInfo.getSDSongStoreDIR(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(InitServiceInfo.getSDRingtoneStoreDIR(), 100000, 100000, 100000);
    }

    /**
     * Polls the shared DownloadList for up to 20 s until an item has status 5, a name ending in
     * suffix and an existing file. The one-element array carries the match out of the lambda, and
     * if several items match, the last one in the list is kept.
     */
    private static DownloadItem done(String suffix) throws Exception {
        DownloadList downloads = DownloadList.getInstance(RuntimeEnvironment.getApplication());
        DownloadItem[] found = new DownloadItem[1];
        assertTrue(MusicTests.runUntil(() -> {
            for (Object o : downloads.getList()) {
                DownloadItem i = (DownloadItem) o;
                if (i.getStatus() == 5 && i.getFileName().endsWith(suffix) && new File(i.getFileName()).exists()) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 20000));
        return found[0];
    }

    /** The next screen the app (a service or a receiver) starts of this class. */
    private static Intent started(Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        assertTrue(MusicTests.runUntil(() -> {
            // Drains the application's started-activity queue for up to 10 s; intents for other
            // classes are consumed and lost, while the loop stops at the first match and leaves
            // later intents queued.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = cls.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        }, 10000));
        return found[0];
    }

    /** The download manager as a screen's menu opens it, and the intent its tab starts. */
    private static Intent tab(Intent manager, String tag) throws Exception {
        // The menu's intent must target DownloadTabHostActivity; the tab's content intent is
        // returned for the caller to start, since the tab host does not start it in these tests.
        assertEquals(DownloadTabHostActivity.class.getName(), manager.getComponent().getClassName());
        DownloadTabHostActivity tabs = Host.start(DownloadTabHostActivity.class, manager);
        return shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
    }

    /**
     * Clicks a button of the newest AlertDialog, then idles the main looper so work posted by the
     * click runs before the next assertion.
     */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A DCF bought with the paid policy from the song's menu; the rights reply is awaited. */
    private static DownloadItem boughtDcf() throws Exception {
        MobileMusicMusicInfoActivity info = Store.song();
        // The DCF menu entry must open a five-row policy list, and tapping the first policy opens
        // the download manager. done only waits for the file, so the service's m_errDes is awaited
        // separately for the rights reply.
        DownloadDcfActivity policies = list(DownloadDcfActivity.class, menu(info, MobileMusicMusicInfoActivity.MENU_DOWNLOAD_DCF), 5);
        assertEquals(DownloadTabHostActivity.class.getName(), tap(policies, 0).getComponent().getClassName());
        DownloadItem item = done(".dcf");
        DownloadService service = Host.service(DownloadService.class);
        assertTrue(MusicTests.runUntil(() -> service.m_errDes != null, 10000));
        return item;
    }

    /** The complete tab's Play on the downloaded DCF: without rights it offers the rights screen. */
    private static Intent playRefused(DownloadItem item) throws Exception {
        // Opens the download manager from the store's menu and builds its complete tab, which must
        // hold only this DCF. Choosing the first dialog item shows the song name followed by
        // will_get_rights, and confirming starts a screen whose url extra is the DCF's path.
        DownloadCompleteListActivity complete = Host.start(DownloadCompleteListActivity.class,
                tab(menu(Store.store(), MobileMusicOnlineListActivity.MENU_DOWNLOAD_LIST), "complete_list"));
        assertEquals(1, rows(complete));
        tap(complete, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(item.getShowName() + complete.getText(R.string.will_get_rights),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent rights = shadowOf(complete).getNextStartedActivity();
        assertEquals(item.getFileName(), rights.getStringExtra("url"));
        return rights;
    }

    @Test
    public void boughtDcfDownloadsButTheRightsAreRefusedSoItDoesNotPlay() throws Exception {
        DownloadItem item = boughtDcf();
        // m_errDes holds the rights reply text, and drQuery on the downloaded file yields rights
        // that are not valid.
        assertEquals("no licence", Host.service(DownloadService.class).m_errDes);
        assertFalse(MusicDrmAgent.isDrmRightsValid(new MusicDrmAgent().drQuery(new File(item.getFileName()))));
        assertEquals(DownloadRightsActivity.class.getName(), playRefused(item).getComponent().getClassName());
        // the policy tapped again for a song already on the card: the list takes it in with that pid
        DownloadList downloads = DownloadList.getInstance(RuntimeEnvironment.getApplication());
        // The list row is removed while the file stays on the card; tapping the same policy again
        // must add the existing file back to the list with the same type as before.
        downloads.removeItem(item.getItemId());
        tap(list(DownloadDcfActivity.class, menu(Store.song(), MobileMusicMusicInfoActivity.MENU_DOWNLOAD_DCF), 5), 0);
        assertEquals(item.getType(), downloads.getItemByFileName(item.getFileName()).getType());
    }

    @Test
    public void renewingTheRightsOfALocalDcfIsRefused() throws Exception {
        DownloadItem item = boughtDcf();
        // The rights screen shows three rows; the first is tapped and confirmed, and the refusal
        // arrives as a toast containing "no licence" within 15 s, after which the file's rights
        // are still not valid.
        DownloadRightsActivity renew = list(DownloadRightsActivity.class, playRefused(item), 3);
        tap(renew, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(MusicTests.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("no licence"), 15000));
        assertFalse(MusicDrmAgent.isDrmRightsValid(new MusicDrmAgent().drQuery(new File(item.getFileName()))));
    }

    @Test
    public void playerRefusesADcfWithoutRightsAndOffersThem() throws Exception {
        DownloadItem item = boughtDcf();
        ArrayList<MusicItem> queue = new ArrayList<MusicItem>();
        // The player is started on a one-item queue, at position 0, that points at the downloaded
        // DCF's path.
        queue.add(new MusicItem(-1L, item.getFileName(), item.getShowName(), "", -1, "<unknown>", -1L));
        Host.start(MobileMusicOnlinePlayingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MobileMusicOnlinePlayingActivity.class).putParcelableArrayListExtra("list", queue).putExtra("position", 0));
        // Instead of playing, the app starts ShowDialogActivity with NO_RIGHTS and the song's
        // path, and the playback service must not be playing.
        Intent refused = started(ShowDialogActivity.class);
        assertEquals("NO_RIGHTS", refused.getStringExtra("DIALOG_TYPE"));
        assertEquals(item.getFileName(), refused.getStringExtra("SONG_URL"));
        assertFalse(Host.service(MobileMusicPlayBackService.class).isPlaying());
    }

    @Test
    public void ringtoneDownloadEndsInTheSetRingtoneDialog() throws Exception {
        MobileMusicMusicInfoActivity info = Store.song();
        // The ringtone entry asks for confirmation first; accepting it opens the download manager.
        menu(info, MobileMusicMusicInfoActivity.MENU_DOWNLOAD_RINGTONE);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DownloadTabHostActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        DownloadItem item = done(".mp3");
        assertTrue(MusicTests.proxied("_ring.mp3"));
        // When the ringtone finishes, the app itself starts ShowDialogActivity with SET_RINGTONE
        // and the file path; starting that intent must show the download_rington_complete message.
        Intent ask = started(ShowDialogActivity.class);
        assertEquals("SET_RINGTONE", ask.getStringExtra("DIALOG_TYPE"));
        assertEquals(item.getFileName(), ask.getStringExtra("FILE_URL"));
        Host.start(ShowDialogActivity.class, ask);
        assertEquals(info.getText(R.string.download_rington_complete),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** A DCF whose download found the card full: the running tab lists it as paused. */
    private static DownloadRunningListActivity pausedDownload() throws Exception {
        // With zero free blocks on the card, the DCF download cannot proceed, so the running tab
        // keeps its one row. Space is restored before returning so the download can finish once
        // resumed.
        space(0);
        MobileMusicMusicInfoActivity info = Store.song();
        DownloadDcfActivity policies = list(DownloadDcfActivity.class, menu(info, MobileMusicMusicInfoActivity.MENU_DOWNLOAD_DCF), 5);
        Intent manager = tap(policies, 0);
        DownloadRunningListActivity running = Host.start(DownloadRunningListActivity.class, tab(manager, "running_list"));
        assertEquals(1, rows(running));
        space(100000);
        return running;
    }

    @Test
    public void pausedDownloadResumesFromTheRunningTab() throws Exception {
        DownloadRunningListActivity running = pausedDownload();
        // Tapping the paused row and choosing the first dialog item resumes the download; once it
        // completes, the running tab must empty within 5 s.
        tap(running, 0);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        done(".dcf");
        assertTrue(MusicTests.runUntil(() -> rows(running) == 0, 5000));
    }

    @Test
    public void timedDownloadAlarmStartsThePausedDownloads() throws Exception {
        DownloadRunningListActivity running = pausedDownload();
        // Turns on timed downloads with a 23:00 start and a 06:00 end, then saves through the
        // options item with id 0.
        Intent settings = menu(running, DownloadRunningListActivity.MENU_OPTION_ITEM_SET_TIME);
        DownloadAlarmSettingActivity alarm = Host.start(DownloadAlarmSettingActivity.class, settings);
        ((CheckBox) alarm.findViewById(R.id.checktimedownload)).setChecked(true);
        ((TimePicker) alarm.findViewById(R.id.start_time)).setCurrentHour(23);
        ((TimePicker) alarm.findViewById(R.id.end_time)).setCurrentHour(6);
        alarm.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(0));

        AlarmManager alarms = (AlarmManager) alarm.getSystemService(Context.ALARM_SERVICE);
        // Saving schedules two alarms, each repeating daily; only the one aimed at
        // DownloadStartAlarm is fired, by broadcasting its saved intent.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent fire = shadowOf(a.operation).getSavedIntent();
            assertEquals(AlarmManager.INTERVAL_DAY, a.getIntervalMs());
            if (fire.getComponent().getClassName().equals(DownloadStartAlarm.class.getName())) {
                RuntimeEnvironment.getApplication().sendBroadcast(fire);
            }
        }
        // The alarm receiver opens the download manager with the start-alarm launch type.
        Intent opened = started(DownloadTabHostActivity.class);
        assertEquals(DownloadRunningListActivity.TAG_LAUNCH_TYPE_START_ALARM_DOWNLOAD,
                opened.getStringExtra(DownloadRunningListActivity.TAG_LAUNCH_TYPE));
        // the alarm finds the app's process gone: the download manager has not bound its service yet
        DownloadTabHostActivity.download_service = null;
        // Started from that intent with no bound service, the download manager must still carry
        // the paused DCF through to completion.
        Host.start(DownloadTabHostActivity.class, opened);
        done(".dcf");
    }
}
