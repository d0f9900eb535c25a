/*
 * Robolectric tests that drive the music screens against two scanned MP3 files, Moon and Sea, and
 * check list counts, dialogs, started intents and what MusicDao stores. setUp writes both files
 * into the music folder and rescans, so each test starts with exactly those two songs. Screens
 * open through Host.start and menu choices are simulated with RoboMenuItem. Each started intent is
 * read back with getNextStartedActivity and started in turn, so one test can walk the same path a
 * user would across several activities. Tests that create playlists or history rows add
 * System.nanoTime to names and URLs to keep them unique.
 */
package com.welrerio.panguso.mobilemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.HistoryItem;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.persistent.Playlist;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StandIns;

/**
 * The song list's search box, rights offer for a locked song, info and removal from the
 * favourites; creating a playlist; deleting songs.
 */
@RunWith(RobolectricTestRunner.class)
public class SongListTest {
    /**
     * Written in setUp; its parent folder is where tests put extra files, and its path is used to
     * look up the song's id.
     */
    private File moon;

    @Before
    public void setUp() throws Exception {
        // Set before the music folder is made and scanned, since the songs live on external
        // storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MusicTests.musicDir();
        // The 185000 here is what the info test expects to see as 03:05, i.e. 185000 ms is 3 min 5
        // s.
        moon = MusicTests.mp3("moon.mp3", "Moon", "Singer A", "Album X", "Pop", 185000, "");
        MusicTests.mp3("sea.mp3", "Sea", "Singer B", "Album Y", "Rock", 200000, "");
        Host.hostServices();
        // Runs last, after both files exist and host services are up, so the store lists two
        // songs; tests that add or remove files rescan again.
        MusicTests.rescan();
    }

    /** A context-menu choice on a list row. */
    private static RoboMenuItem rowItem(int id, int position) {
        // Context-menu handlers read the row from getMenuInfo, which a plain RoboMenuItem leaves
        // null, so this override supplies one; only the position carries meaning, with a null view
        // and row id 0.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, 0);
            }
        };
    }

    private static void confirm() {
        // Clicks the positive button of the latest AlertDialog; if no dialog was shown,
        // getLatestAlertDialog gives null and this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click (deletes, list refreshes, activity starts) run before
        // the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void searchBoxFiltersAllSongs() throws Exception {
        // With a title extra and no pid, the list shows every scanned song, two after setUp.
        SongsBrowserActivity songs = Host.start(SongsBrowserActivity.class, new Intent().putExtra("title", "Songs"));
        EditText search = songs.findViewById(R.id.search);
        assertNotNull(search);
        search.setText("Sea");
        // Read right after setText with no idling, so the filter must apply at once: of Moon and
        // Sea only Sea matches.
        assertEquals(1, songs.getListAdapter().getCount());
    }

    @Test
    public void lockedSongOffersRightsInsteadOfPlaying() throws Exception {
        // A 64-byte .dcf file beside the MP3s; after the rescan it is the third row, and the click
        // below shows it is row 0.
        File locked = new File(moon.getParentFile(), "Locked.dcf");
        try (FileOutputStream out = new FileOutputStream(locked)) {
            out.write(new byte[64]);
        }
        MusicTests.rescan();
        SongsBrowserActivity songs = Host.start(SongsBrowserActivity.class, new Intent().putExtra("title", "Songs"));
        assertEquals(3, songs.getListAdapter().getCount());
        MusicTests.click(songs, 0);
        // Clicking the locked row starts nothing until the dialog is answered.
        assertNull(shadowOf(songs).getNextStartedActivity());
        // The message is the file's base name with will_get_rights appended directly, no
        // separator.
        assertEquals("Locked" + songs.getString(R.string.will_get_rights),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // Confirming starts DownloadRightsActivity with the file's full path as the url extra.
        Intent rights = shadowOf(songs).getNextStartedActivity();
        assertEquals(DownloadRightsActivity.class.getName(), rights.getComponent().getClassName());
        assertEquals(locked.getPath(), rights.getStringExtra("url"));
    }

    @Test
    public void songInfoShowsTagsSizeAndPath() throws Exception {
        SongsBrowserActivity songs = Host.start(SongsBrowserActivity.class, new Intent().putExtra("title", "Songs"));
        // INFO on row 0 (Moon) starts SongInfoActivity with the song's id as the sid extra; the
        // test then starts that intent itself to render the screen.
        songs.onContextItemSelected(rowItem(SongsBrowserActivity.INFO, 0));
        Intent info = shadowOf(songs).getNextStartedActivity();
        assertEquals(MusicTests.songId(moon.getPath()), info.getLongExtra("sid", -1));
        SongInfoActivity screen = Host.start(SongInfoActivity.class, info);
        // Each field is its label, a colon, then the value; the size is length/1000 by integer
        // division plus KB, so a 4500-byte file shows 4KB.
        assertEquals(screen.getText(R.string.info_name) + ":Moon",
                ((TextView) screen.findViewById(R.id.info_name)).getText().toString());
        assertEquals(screen.getText(R.string.info_duration) + ":03:05",
                ((TextView) screen.findViewById(R.id.info_duration)).getText().toString());
        assertEquals(screen.getText(R.string.info_filesize) + ":" + moon.length() / 1000 + "KB",
                ((TextView) screen.findViewById(R.id.info_filesize)).getText().toString());
    }

    @Test
    public void artworkOfAnAlbumWithNoSongsIsNone() throws Exception {
        SongsBrowserActivity songs = Host.start(SongsBrowserActivity.class, new Intent().putExtra("title", "Songs"));
        songs.onContextItemSelected(rowItem(SongsBrowserActivity.INFO, 0));
        SongInfoActivity screen = Host.start(SongInfoActivity.class, shadowOf(songs).getNextStartedActivity());
        // The screen is opened only to supply a context and its mService; artwork for album id
        // 987654 is expected to be null.
        assertNull(MusicUtils.getArtwork(screen.mService, screen, 987654));
    }

    @Test
    public void songInfoOfASongGoneFromTheCardOpensEmpty() throws Exception {
        SongsBrowserActivity songs = Host.start(SongsBrowserActivity.class, new Intent().putExtra("title", "Songs"));
        songs.onContextItemSelected(rowItem(SongsBrowserActivity.INFO, 0));
        // The intent is taken before the file is deleted and rescanned, so the screen gets a sid
        // that no longer matches a song and must open with an empty name.
        Intent info = shadowOf(songs).getNextStartedActivity();
        moon.delete();
        MusicTests.rescan();
        SongInfoActivity screen = Host.start(SongInfoActivity.class, info);
        assertEquals("", ((TextView) screen.findViewById(R.id.info_name)).getText().toString());
    }

    @Test
    public void folderAddsOnlyItsOwnSongsToAPlaylist() throws Exception {
        // The sibling folder is the music folder's path with box appended (e.g. music becomes
        // musicbox), so its path starts with the chosen folder's path.
        File sibling = new File(moon.getParent() + "box", "other.mp3");
        sibling.getParentFile().mkdirs();
        // A copy of Moon, so the rescan finds a real song in the prefixed folder.
        Files.copy(moon.toPath(), sibling.toPath(), StandardCopyOption.REPLACE_EXISTING);
        try {
            MusicTests.rescan();
            MusicDao dao = MusicDao.getInstance(RuntimeEnvironment.getApplication());
            String name = "Folder " + System.nanoTime();
            dao.createPlaylist(name);
            long pid = dao.queryPlaylist(name).getId();
            // The pid extra opens the list of that one playlist.
            SongsBrowserActivity list = Host.start(SongsBrowserActivity.class, new Intent().putExtra("pid", pid));
            list.onOptionsItemSelected(new RoboMenuItem(SongsBrowserActivity.MENU_ITEM_ADD_FROM_FOLDER));
            // Feeds back the folder chooser's result as if the user picked the music folder:
            // RESULT_OK with a file Uri of Moon's parent.
            shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(moon.getParentFile())));
            // Moon and Sea from the chosen folder; other.mp3, whose folder only shares the path
            // prefix, must stay out.
            assertEquals(2, dao.getSongsFromPlaylist(pid, null).getCount());
            assertFalse(dao.isSongInPlaylist(MusicTests.songId(sibling.getPath()), pid));
        } finally {
            sibling.delete();
            sibling.getParentFile().delete();
        }
    }

    @Test
    public void createdPlaylistHoldsTheCheckedSong() throws Exception {
        MobileMusicLocalListActivity local = Host.start(MobileMusicLocalListActivity.class, new Intent());
        // Row 4 of the local list opens the playlist screen; click returns the intent it started.
        PlaylistActivity playlists = Host.start(PlaylistActivity.class, MusicTests.click(local, 4));
        // Menu.FIRST on the playlist screen starts the create-playlist editor.
        playlists.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        CreatePlaylistActivity editor = Host.start(CreatePlaylistActivity.class,
                shadowOf(playlists).getNextStartedActivity());
        String name = "Road trip " + System.nanoTime();
        ((EditText) editor.findViewById(R.id.widget30)).setText(name);
        ((ListView) editor.findViewById(R.id.widget39)).setItemChecked(1, true);
        // Item 1 saves the playlist; a successful save finishes the editor.
        editor.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(editor.isFinishing());

        MusicDao dao = MusicDao.getInstance(editor);
        Playlist playlist = dao.queryPlaylist(name);
        assertNotNull(playlist);
        Cursor members = dao.getSongsFromPlaylist(playlist.getId(), null);
        assertEquals(1, members.getCount());
        members.moveToFirst();
        assertEquals(MusicTests.songId(new File(moon.getParentFile(), "sea.mp3").getPath()),
                members.getLong(members.getColumnIndexOrThrow("audio_id")));

        PlaylistActivity again = Host.start(PlaylistActivity.class, new Intent());
        // A fresh playlist screen shows one row more than the one opened before the save.
        assertEquals(playlists.getListAdapter().getCount() + 1, again.getListAdapter().getCount());

        SongsBrowserActivity list = Host.start(SongsBrowserActivity.class, new Intent().putExtra("pid", playlist.getId()));
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        // A playlist's own list offers three options, among them MENU_ITEM_REMOVE.
        assertEquals(3, menu.size());
        list.onOptionsItemSelected(menu.findItem(SongsBrowserActivity.MENU_ITEM_REMOVE));
        DeleteSongsActivity remove = Host.start(DeleteSongsActivity.class, shadowOf(list).getNextStartedActivity());
        // The playlist holds one song, so row 0 is its only row; confirming removes it from the
        // playlist.
        remove.getListView().setItemChecked(0, true);
        remove.onOptionsItemSelected(new RoboMenuItem(1));
        confirm();
        assertEquals(0, dao.getSongsFromPlaylist(playlist.getId(), null).getCount());
    }

    /** The playlist screen's "add to playlist" choice on the row of the playlist named name. */
    private static CreatePlaylistActivity editPlaylist(String name) throws Exception {
        PlaylistActivity playlists = Host.start(PlaylistActivity.class, new Intent());
        long id = MusicDao.getInstance(playlists).queryPlaylist(name).getId();
        // Menu.FIRST + 1 on a row starts the editor for that playlist; the looked-up playlist id
        // goes in as the row id while the position is always 0. The lookup throws if no playlist
        // has that name.
        playlists.onContextItemSelected(new RoboMenuItem(Menu.FIRST + 1) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 0, id);
            }
        });
        return Host.start(CreatePlaylistActivity.class, shadowOf(playlists).getNextStartedActivity());
    }

    @Test
    public void songAddedToRecentPlaysIsSaved() throws Exception {
        CreatePlaylistActivity editor = editPlaylist(MusicDao.RECENT_PLAY);
        MusicDao dao = MusicDao.getInstance(editor);
        // Counted before the edit so the test can show that adding to recent plays creates no
        // playlist.
        int playlists = dao.getPlaylists().getCount();
        ((ListView) editor.findViewById(R.id.widget39)).setItemChecked(0, true);
        editor.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(editor.isFinishing());
        // Row 0 (Moon) is the one song now in recent plays.
        assertEquals(1, dao.getSongsFromPlaylist(dao.queryPlaylist(MusicDao.RECENT_PLAY).getId(), null).getCount());
        assertEquals(playlists, dao.getPlaylists().getCount());
    }

    @Test
    public void renamingToATakenNameThenBackRenamesThePlaylist() throws Exception {
        MusicDao dao = MusicDao.getInstance(RuntimeEnvironment.getApplication());
        String taken = "Rock " + System.nanoTime();
        String old = "Pop " + System.nanoTime();
        dao.createPlaylist(taken);
        dao.createPlaylist(old);
        int playlists = dao.getPlaylists().getCount();
        CreatePlaylistActivity editor = editPlaylist(old);
        ((EditText) editor.findViewById(R.id.widget30)).setText(taken);
        // Back with changed text saves the rename and finishes the editor.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
        assertNull(dao.queryPlaylist(old));
        // A rename to a name already taken gets " 1" appended, e.g. "Rock 123" becomes "Rock 123
        // 1", and the old name is freed.
        assertNotNull(dao.queryPlaylist(taken + " 1"));
        // Renaming neither adds nor removes a playlist.
        assertEquals(playlists, dao.getPlaylists().getCount());
    }

    @Test
    public void deleteScreenRemovesTheCheckedSong() throws Exception {
        SongsBrowserActivity songs = Host.start(SongsBrowserActivity.class, new Intent().putExtra("title", "Songs"));
        // DELETE from the options menu opens DeleteSongsActivity listing both songs.
        songs.onOptionsItemSelected(new RoboMenuItem(SongsBrowserActivity.DELETE));
        DeleteSongsActivity delete = Host.start(DeleteSongsActivity.class, shadowOf(songs).getNextStartedActivity());
        assertEquals(2, delete.getListView().getAdapter().getCount());
        delete.getListView().setItemChecked(0, true);
        delete.onOptionsItemSelected(new RoboMenuItem(1));
        confirm();
        assertTrue(delete.isFinishing());
        // Deleting row 0 (Moon) removes its database row, leaving one song, and removes the file
        // on disk.
        assertEquals(1, MusicDao.getInstance(delete).getSongs(new String[] {"_id"}).getCount());
        assertFalse(moon.exists());
        // the row menu's delete: the open list drops the row at once, and the file goes with it
        assertEquals(1, songs.getListAdapter().getCount());
        // Row 0 of the still-open list is now Sea.
        songs.onContextItemSelected(rowItem(SongsBrowserActivity.DELETE, 0));
        confirm();
        assertEquals(0, songs.getListAdapter().getCount());
        assertFalse(new File(moon.getParentFile(), "sea.mp3").exists());
    }

    @Test
    public void songRemovedFromOnlineFavouritesLeavesTheList() throws Exception {
        MusicDao dao = MusicDao.getInstance(RuntimeEnvironment.getApplication());
        HistoryItem item = new HistoryItem();
        item.setName("Sea");
        item.setArtist("Singer B");
        item.setUrl("http://127.0.0.1:" + StandIns.MUSIC_PORT + "/media/" + System.nanoTime());
        // History id 2 is the list the online favourites screen reads, as the matching counts
        // below show.
        item.setHistoryId(2L);
        dao.createHistoryItem(item);
        int favourites = dao.getItemsFromHistory(2L).getCount();

        PlaylistActivity online = Host.start(PlaylistActivity.class, new Intent().putExtra("type", "online"));
        // Row 1 of the online playlist screen is titled default_local_pls_myfav.
        assertEquals(online.getText(R.string.default_local_pls_myfav).toString(), MusicTests.title(online, 1));
        SongsBrowserActivity list = Host.start(SongsBrowserActivity.class, MusicTests.click(online, 1));
        assertEquals(favourites, list.getListAdapter().getCount());
        list.onContextItemSelected(rowItem(SongsBrowserActivity.DELETE, 0));
        confirm();
        // Removing row 0 through the row menu drops one history row and one list row, e.g. 3
        // favourites become 2.
        assertEquals(favourites - 1, dao.getItemsFromHistory(2L).getCount());
        assertEquals(favourites - 1, list.getListAdapter().getCount());
    }
}
