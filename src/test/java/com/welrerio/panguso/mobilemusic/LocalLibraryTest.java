/*
 * Drives the local library screens under Robolectric against three tagged MP3 files that are
 * written before each test. Each test starts the local list, clicks a row by its index, starts the
 * activity named in the returned intent, and checks that activity's row count and title. Because
 * of this, local rows 1, 3 and 4 are fixed by these tests. The rescan in setUp must come after the
 * files are written and Host.hostServices() has run, because every count depends on the store
 * holding exactly these songs.
 */
package com.welrerio.panguso.mobilemusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The local tab's menu rescans the card, which fills the media store from the songs' tags; its
 * rows open the artists, genres and playlists, and from there the songs.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalLibraryTest {

    @Before
    public void setUp() throws Exception {
        // Storage is marked mounted before anything is written or scanned. The order in setUp is
        // state, directory, files, services, then rescan.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MusicTests.musicDir();
        // Singer A has Moon (Pop, Album X) and Sun (Pop, Album Y), and Singer B has Sea (Rock).
        // This gives 2 artists, 2 songs for Singer A, 2 genres and 1 Rock song, which are the
        // counts asserted below.
        MusicTests.mp3("moon.mp3", "Moon", "Singer A", "Album X", "Pop", 180000, "");
        MusicTests.mp3("sea.mp3", "Sea", "Singer B", "Album Y", "Rock", 200000, "");
        MusicTests.mp3("sun.mp3", "Sun", "Singer A", "Album Y", "Pop", 150000, "");
        Host.hostServices();
        MusicTests.rescan();
    }


    @Test
    public void artistRowListsArtistsThenTheirSongs() throws Exception {
        MobileMusicLocalListActivity local = Host.start(MobileMusicLocalListActivity.class, new Intent());
        // Row 1 of the local list is checked by its label to be the artist row.
        assertEquals(local.getText(R.string.artist).toString(), MusicTests.title(local, 1));

        Intent intent = MusicTests.click(local, 1);
        assertEquals(ArtistAlbumActivity.class.getName(), intent.getComponent().getClassName());
        ArtistAlbumActivity artists = Host.start(ArtistAlbumActivity.class, intent);
        // The three files name two distinct artists, and Singer A comes first at row 0.
        assertEquals(2, artists.getListAdapter().getCount());
        assertEquals("Singer A", MusicTests.title(artists, 0));

        SongsBrowserActivity songs = Host.start(SongsBrowserActivity.class, MusicTests.click(artists, 0));
        // Singer A's list holds Moon and Sun, and the screen takes the artist's name as its title.
        assertEquals(2, songs.getListAdapter().getCount());
        assertEquals("Singer A", songs.getTitle().toString());
    }

    @Test
    public void genreRowListsOnlyTheSongsOfTheGenre() throws Exception {
        MobileMusicLocalListActivity local = Host.start(MobileMusicLocalListActivity.class, new Intent());
        GenreActivity genres = Host.start(GenreActivity.class, MusicTests.click(local, 3));
        assertEquals(2, genres.getListAdapter().getCount());
        // The test does not rely on the order of the genres, so the Rock row is found by its title
        // and not by its position.
        int rock = "Rock".equals(MusicTests.title(genres, 1)) ? 1 : 0;
        Intent intent = MusicTests.click(genres, rock);
        // The genre reaches the song list as the "title" extra. Only Sea is Rock, so one song is
        // listed.
        assertEquals("Rock", intent.getStringExtra("title"));
        SongsBrowserActivity songs = Host.start(SongsBrowserActivity.class, intent);
        assertEquals(1, songs.getListAdapter().getCount());
    }

    @Test
    public void playlistsRowListsTheDefaultPlaylists() throws Exception {
        MobileMusicLocalListActivity local = Host.start(MobileMusicLocalListActivity.class, new Intent());
        PlaylistActivity playlists = Host.start(PlaylistActivity.class, MusicTests.click(local, 4));
        // Row 4 opens the playlists, where the default favourites playlist sits at row 0. Tapping
        // that row leads to the song browser.
        assertEquals(local.getText(R.string.default_local_pls_myfav).toString(), MusicTests.title(playlists, 0));
        Intent intent = MusicTests.click(playlists, 0);
        assertEquals(SongsBrowserActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void scanMenuTakesInANewSong() throws Exception {
        // A fourth file by a new artist is added. The local list that rescan() returns is then
        // used to reach the artists.
        java.io.File added = MusicTests.mp3("new.mp3", "New", "Singer C", "Album Z", "Jazz", 100000, "");
        MobileMusicLocalListActivity local = MusicTests.rescan();
        ArtistAlbumActivity artists = Host.start(ArtistAlbumActivity.class, MusicTests.click(local, 1));
        // Singer C makes a third artist, listed at row 2, with one song.
        assertEquals(3, artists.getListAdapter().getCount());
        assertEquals("Singer C", MusicTests.title(artists, 2));
        SongsBrowserActivity songs = Host.start(SongsBrowserActivity.class, MusicTests.click(artists, 2));
        assertEquals(1, songs.getListAdapter().getCount());
        // The DAO counts four songs after the scan. Once the file is deleted and the card is
        // scanned again, the count must fall back to three, so the scan drops rows for files that
        // are gone.
        assertEquals(4, MusicDao.getInstance(local).getSongs(new String[] {"_id"}).getCount());
        added.delete();
        MusicTests.rescan();
        assertEquals(3, MusicDao.getInstance(local).getSongs(new String[] {"_id"}).getCount());
    }

    @Test
    public void withoutMediaStoreTheListWaitsForTheScanner() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Resetting the shadow content resolver clears its state, so nothing answers the media
        // store queries. Opening the artists then starts ScanningProgress instead of listing rows.
        org.robolectric.shadows.ShadowContentResolver.reset();
        MobileMusicLocalListActivity local = Host.start(MobileMusicLocalListActivity.class, new Intent());
        ArtistAlbumActivity artists = Host.start(ArtistAlbumActivity.class, MusicTests.click(local, 1));
        Intent wait = shadowOf(artists).getNextStartedActivity();
        assertEquals(ScanningProgress.class.getName(), wait.getComponent().getClassName());
    }
}
