package com.welrerio.panguso.mobilemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.Menu;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

/**
 * M16: the local tab's rows open the artists, albums, genres and playlists, and from there the
 * songs; its menu rescans the card.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalLibraryTest {

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore media = FakeMediaStore.install();
        media.addSong(1, "/sdcard/music/moon.mp3", "Moon", "Singer A", 10, "Album X", 20, 180000, 30, "Pop");
        media.addSong(2, "/sdcard/music/sea.mp3", "Sea", "Singer B", 11, "Album Y", 21, 200000, 31, "Rock");
        media.addSong(3, "/sdcard/music/sun.mp3", "Sun", "Singer A", 10, "Album Y", 21, 150000, 30, "Pop");
        Host.hostServices();
    }


    @Test
    public void artistRowListsArtistsThenTheirSongs() throws Exception {
        MobileMusicLocalListActivity local = Host.start(MobileMusicLocalListActivity.class, new Intent());
        assertEquals(local.getText(R.string.artist).toString(), MusicTests.title(local, 1));

        Intent intent = MusicTests.click(local, 1);
        assertEquals(ArtistAlbumActivity.class.getName(), intent.getComponent().getClassName());
        ArtistAlbumActivity artists = Host.start(ArtistAlbumActivity.class, intent);
        assertEquals(2, artists.getListAdapter().getCount());
        assertEquals("Singer A", MusicTests.title(artists, 0));

        SongsBrowserActivity songs = Host.start(SongsBrowserActivity.class, MusicTests.click(artists, 0));
        assertEquals(2, songs.getListAdapter().getCount());
        assertEquals("Singer A", songs.getTitle().toString());
    }

    @Test
    public void albumRowListsAlbums() throws Exception {
        MobileMusicLocalListActivity local = Host.start(MobileMusicLocalListActivity.class, new Intent());
        ArtistAlbumActivity albums = Host.start(ArtistAlbumActivity.class, MusicTests.click(local, 0));
        assertEquals(2, albums.getListAdapter().getCount());
        assertEquals("Album X", MusicTests.title(albums, 0));
        SongsBrowserActivity songs = Host.start(SongsBrowserActivity.class, MusicTests.click(albums, 1));
        assertEquals(2, songs.getListAdapter().getCount());
    }

    @Test
    public void genreRowListsOnlyTheSongsOfTheGenre() throws Exception {
        MobileMusicLocalListActivity local = Host.start(MobileMusicLocalListActivity.class, new Intent());
        GenreActivity genres = Host.start(GenreActivity.class, MusicTests.click(local, 3));
        assertEquals(2, genres.getListAdapter().getCount());
        Intent intent = MusicTests.click(genres, 1);
        assertEquals("Rock", intent.getStringExtra("title"));
        SongsBrowserActivity songs = Host.start(SongsBrowserActivity.class, intent);
        assertEquals(1, songs.getListAdapter().getCount());
    }

    @Test
    public void playlistsRowListsTheDefaultPlaylists() throws Exception {
        MobileMusicLocalListActivity local = Host.start(MobileMusicLocalListActivity.class, new Intent());
        PlaylistActivity playlists = Host.start(PlaylistActivity.class, MusicTests.click(local, 4));
        assertEquals(local.getText(R.string.default_local_pls_myfav).toString(), MusicTests.title(playlists, 0));
        Intent intent = MusicTests.click(playlists, 0);
        assertEquals(SongsBrowserActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void scanMenuHandsTheCardsFilesToTheMediaScanner() throws Exception {
        File song = new File(MobileMusicMusicInfoActivity.SDCARD, "music/new.mp3");
        song.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[16]);
        }
        MobileMusicLocalListActivity local = Host.start(MobileMusicLocalListActivity.class, new Intent());
        local.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        String done = local.getText(R.string.scan_complete).toString();
        assertTrue(MusicTests.runUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(song.getPath()));
    }

    @Test
    public void withoutMediaStoreTheListWaitsForTheScanner() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowContentResolver.reset();
        MobileMusicLocalListActivity local = Host.start(MobileMusicLocalListActivity.class, new Intent());
        ArtistAlbumActivity artists = Host.start(ArtistAlbumActivity.class, MusicTests.click(local, 1));
        Intent wait = shadowOf(artists).getNextStartedActivity();
        assertEquals(ScanningProgress.class.getName(), wait.getComponent().getClassName());
    }
}
