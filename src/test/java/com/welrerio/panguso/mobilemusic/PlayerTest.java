/*
 * Plays songs through the player screen and the playback service on a card holding exactly two
 * tagged songs, Moon and Sea. `setUp` writes both files, gives the media player shadow their
 * durations, and rescans them into the media store. `playFirstSong` then taps row 0 of the
 * all-songs list, opens the player with the resulting intent, and waits until the service plays.
 * The tests drive buttons, menu items and broadcasts, and check the service, the database and the
 * screen's views.
 */
package com.welrerio.panguso.mobilemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.skin.SkinController;
import com.welrerio.panguso.mobilemusic.skin.SkinStyleItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A song tapped in the song list plays in the player screen with its tag's
 * lyric and joins the recent plays; the screen pauses, skips, stops, adds the song to a playlist
 * and wears the chosen skin; the queue screen lists the songs; service commands pause and skip.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Paths returned by `mp3`, reused to look up song ids and to register media-player behaviour
     * per source.
     */
    private String moon;
    private String sea;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Clearing the folder first is what makes the song list exactly two rows long.
        MusicTests.musicDir();
        moon = MusicTests.mp3("moon.mp3", "Moon", "Singer A", "Album X", "Pop", 180000,
                "[00:00.00]Moon line one\n[00:50.00]Moon line two\n").getPath();
        sea = MusicTests.mp3("sea.mp3", "Sea", "Singer B", "Album Y", "Rock", 200000, "[00:00.00]Sea line\n").getPath();
        // The media player shadow can only prepare sources it has info for. The durations match
        // the `TLEN` values written in the tags.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(moon), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sea), new ShadowMediaPlayer.MediaInfo(200000, 0));
        Host.hostServices();
        // Runs after the files exist and the services are hosted, so the scan finds both songs.
        MusicTests.rescan();
    }

    /**
     * Row 0 is expected to be Moon: the tests that follow assert Moon first and Sea after `next`.
     */
    private MobileMusicOnlinePlayingActivity playFirstSong() throws Exception {
        SongsBrowserActivity songs = Host.start(SongsBrowserActivity.class, new Intent().putExtra("title", "Songs"));
        assertEquals(2, songs.getListAdapter().getCount());
        Intent play = MusicTests.click(songs, 0);
        assertEquals(MobileMusicOnlinePlayingActivity.class.getName(), play.getComponent().getClassName());
        MobileMusicOnlinePlayingActivity player = Host.start(MobileMusicOnlinePlayingActivity.class, play);
        MobileMusicPlayBackService service = Host.service(MobileMusicPlayBackService.class);
        // Playback starts asynchronously, so this waits up to 5000 ms of looper time.
        assertTrue(MusicTests.runUntil(service::isPlaying, 5000));
        return player;
    }

    @Test
    public void tappedSongPlaysWithItsLyric() throws Exception {
        MobileMusicOnlinePlayingActivity.LYRIC_TEXT_SIZE = 0; // as in a fresh process: the first player screen
        MobileMusicOnlinePlayingActivity player = playFirstSong();
        MobileMusicPlayBackService service = Host.service(MobileMusicPlayBackService.class);
        assertEquals("Moon", service.getCurrentName());
        assertEquals("Moon", player.getTitle().toString());
        // Moon's first lyric line is stamped at 00:00.00, so it is the line shown at the start of
        // playback.
        assertTrue(MusicTests.runUntil(() -> ((TextView) ((TextSwitcher) player.findViewById(
                com.welrerio.panguso.R.id.lyric1)).getCurrentView()).getText().toString().startsWith("Moon line one"), 3000));
        // Fails if the screen does not choose a text size itself when starting from 0.
        assertTrue(((TextView) ((TextSwitcher) player.findViewById(com.welrerio.panguso.R.id.lyric1)).getCurrentView()).getTextSize() > 0);
        assertEquals("Singer A", ((TextView) player.findViewById(com.welrerio.panguso.R.id.artist)).getText().toString());
    }

    @Test
    public void buttonsPauseSkipAndStop() throws Exception {
        MobileMusicOnlinePlayingActivity player = playFirstSong();
        MobileMusicPlayBackService service = Host.service(MobileMusicPlayBackService.class);
        ImageView play = player.findViewById(com.welrerio.panguso.R.id.play);
        // The pause and resume are checked right after each click, so the toggle must act
        // synchronously.
        play.performClick();
        assertFalse(service.isPlaying());
        play.performClick();
        assertTrue(service.isPlaying());

        player.findViewById(com.welrerio.panguso.R.id.next).performClick();
        // Sea follows Moon in the queue because it was the second list row.
        assertTrue(MusicTests.runUntil(() -> service.isPlaying() && "Sea".equals(service.getCurrentName()), 5000));

        player.findViewById(com.welrerio.panguso.R.id.stop).performClick();
        // A condition that never holds just advances 200 ms of clock, letting any delayed stop
        // work run before the check.
        MusicTests.runUntil(() -> false, 200);
        assertFalse(service.isPlaying());
    }

    @Test
    public void playedSongJoinsRecentPlayAndTheMenuAddsItToAPlaylist() throws Exception {
        MobileMusicOnlinePlayingActivity player = playFirstSong();
        MusicDao dao = MusicDao.getInstance(player);
        // Adding to recent plays happens after playback starts, hence the wait up to 3000 ms.
        long recent = dao.queryPlaylist(MusicDao.RECENT_PLAY).getId();
        long id = MusicTests.songId(moon);
        assertTrue(MusicTests.runUntil(() -> dao.isSongInPlaylist(id, recent), 3000));

        long favourites = dao.queryPlaylist(MusicDao.MY_FAVORITES).getId();
        assertFalse(dao.isSongInPlaylist(id, favourites));
        // The screen reads the target playlist from the item's intent extras, not from the item
        // id.
        RoboMenuItem add = new RoboMenuItem(0);
        add.setIntent(new Intent().putExtra("playlistId", favourites).putExtra("playlistName", "My favourites"));
        player.onOptionsItemSelected(add);
        // Checked without waiting, so the menu's add is synchronous.
        assertTrue(dao.isSongInPlaylist(id, favourites));
    }

    @Test
    public void previousOverAQueueOfUnreadableSongsKeepsTheSong() throws Exception {
        MobileMusicOnlinePlayingActivity player = playFirstSong();
        // Registered after Moon is already playing, so only the next opens of either source throw.
        // Going back then fails for every queued song, and the service is expected to stay on
        // Moon.
        ShadowMediaPlayer.addException(DataSource.toDataSource(moon), new IOException());
        ShadowMediaPlayer.addException(DataSource.toDataSource(sea), new IOException());
        player.findViewById(com.welrerio.panguso.R.id.prev).performClick();
        assertEquals("Moon", Host.service(MobileMusicPlayBackService.class).getCurrentName());
    }

    @Test
    public void chosenSkinPaintsThePlayerBackground() throws Exception {
        File zip = new File(SkinController.SKIN_ZIP_FILE_PATH);
        // The skin file's folder may not exist yet.
        zip.getParentFile().mkdirs();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // One 4×4 PNG is encoded once and its bytes are reused for all seven image entries.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String[] parts = {"playscreenbg", "playlistbtn", "repeatallbtn", "repeatnonebtn", "repeatonebtn",
                "shuffleclosebtn", "shuffleopenbtn"};
        // The config names a single skin, Blue. Each element gives the zip entry path of its
        // image, for example `<playscreenbg>blue/playscreenbg.png</playscreenbg>`.
        StringBuilder xml = new StringBuilder("<skins><item><name>Blue</name>");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String part : parts) {
                xml.append('<').append(part).append(">blue/").append(part).append(".png</").append(part).append('>');
                out.putNextEntry(new ZipEntry("blue/" + part + ".png"));
                out.write(png.toByteArray());
            }
            xml.append("</item></skins>");
            // The config entry goes in last, after all images, and the zip is closed before the
            // controller reads it.
            out.putNextEntry(new ZipEntry(SkinController.SKIN_CONFIG_FILE_NAME));
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        SkinController skins = SkinController.getInstance(RuntimeEnvironment.getApplication());
        // With only this archive present, Blue is the first skin listed.
        assertEquals("Blue", ((SkinStyleItem) skins.getSkinItemList().get(0)).name);
        assertTrue(skins.setSkinStyle("Blue"));

        MobileMusicOnlinePlayingActivity player = playFirstSong();
        // The background must be the very drawable the controller holds for the selected skin's
        // `playscreenbg`.
        assertEquals(skins.getSelectedSkinDrawable().playscreenbg,
                player.findViewById(com.welrerio.panguso.R.id.backview).getBackground());
        // The selection lives in the controller instance from `getInstance`, so it is set back to
        // the default here.
        skins.setSkinStyle(SkinController.DEFAULT_SKIN_NAME);
    }

    @Test
    public void queueScreenListsTheSongs() throws Exception {
        MobileMusicOnlinePlayingActivity player = playFirstSong();
        player.findViewById(com.welrerio.panguso.R.id.playlist).performClick();
        // The playlist button starts the queue screen, and its intent is taken from the player's
        // started-activity queue.
        Intent queue = shadowOf(player).getNextStartedActivity();
        NowPlayingListActivity list = Host.start(NowPlayingListActivity.class, queue);
        // Two rows: both scanned songs were queued when row 0 was tapped.
        assertEquals(2, list.getListAdapter().getCount());
    }

    @Test
    public void serviceCommandsPauseAndSkip() throws Exception {
        playFirstSong();
        MobileMusicPlayBackService service = Host.service(MobileMusicPlayBackService.class);
        // The service's receiver acts on the `SERVICECMD` action according to the `CMDNAME` extra.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MobileMusicPlayBackService.SERVICECMD)
                .putExtra(MobileMusicPlayBackService.CMDNAME, MobileMusicPlayBackService.CMDTOGGLEPAUSE));
        // Advances 100 ms of clock so the broadcast is delivered before `isPlaying` is checked.
        MusicTests.runUntil(() -> false, 100);
        assertFalse(service.isPlaying());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MobileMusicPlayBackService.SERVICECMD)
                .putExtra(MobileMusicPlayBackService.CMDNAME, MobileMusicPlayBackService.CMDNEXT));
        assertTrue(MusicTests.runUntil(() -> service.isPlaying() && "Sea".equals(service.getCurrentName()), 5000));
    }
}
