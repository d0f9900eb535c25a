/*
 * Walks the online store from the catalogue rows down to playback and search. Each step taps a row
 * or menu item through the Store helpers, which return the intent that was started. list() takes
 * the activity class, that intent and the expected row count. Song details come from Store.song(),
 * and their menu is built on a RoboMenu so its entries can be counted. Playback is checked on the
 * running MobileMusicPlayBackService. One test clears the MusicDao singleton by reflection so that
 * it starts from a new database.
 */
package com.welrerio.panguso.mobilemusic;

import static com.welrerio.panguso.mobilemusic.Store.list;
import static com.welrerio.panguso.mobilemusic.Store.menu;
import static com.welrerio.panguso.mobilemusic.Store.rows;
import static com.welrerio.panguso.mobilemusic.Store.song;
import static com.welrerio.panguso.mobilemusic.Store.store;
import static com.welrerio.panguso.mobilemusic.Store.tap;
import static com.welrerio.panguso.mobilemusic.Store.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.HistoryItem;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.util.MusicItem;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.StandIns;

/**
 * From the online tab, a catalogue row opens nested catalogues and a song
 * list; the song list pages; a song opens its details, whose menu follows the control flags; Play
 * streams it; the search screen's keywords and typed text give result lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicStoreTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        Host.hostServices();
    }

    @Test
    public void catalogueRowOpensNestedCataloguesThenASongList() throws Exception {
        // Row 2 of the store opens a catalogue of 4 rows. Its row 3 opens a nested catalogue of 3
        // rows, and that catalogue's row 1 opens a song list whose title begins with the nested
        // catalogue's title.
        MobileMusicCatalogListActivity shows = list(MobileMusicCatalogListActivity.class, tap(store(), 2), 4);
        assertEquals("音乐秀场热门", title(shows, 0));
        MobileMusicCatalogListActivity nested = list(MobileMusicCatalogListActivity.class, tap(shows, 3), 3);
        assertEquals("音乐秀场分类", nested.getTitle().toString());
        MobileMusicContentListActivity songs = list(MobileMusicContentListActivity.class, tap(nested, 1), 10);
        assertEquals("音乐秀场分类最新", songs.getTitle().toString());
    }

    @Test
    public void songListPagesThroughItsPages() throws Exception {
        MobileMusicContentListActivity songs = list(MobileMusicContentListActivity.class, tap(store(), 0), 10);
        TextView page = songs.findViewById(R.id.pageinfo);
        // The list opens on page 1 of 3, so the previous-page button is disabled.
        assertEquals("1/3", page.getText().toString());
        assertFalse(songs.findViewById(R.id.prevpage).isEnabled());

        // The last-page button jumps to page 3, which holds 5 rows. That makes 25 songs as 10, 10
        // and 5, and on the last page the next-page button is disabled.
        songs.findViewById(R.id.lastpage).performClick();
        assertTrue(MusicTests.runUntil(() -> "3/3".equals(page.getText().toString()), 15000));
        assertEquals(5, rows(songs));
        assertFalse(songs.findViewById(R.id.nextpage).isEnabled());

        // Going back from page 3 lands on page 2, which is a full page of 10 rows.
        songs.findViewById(R.id.prevpage).performClick();
        assertTrue(MusicTests.runUntil(() -> "2/3".equals(page.getText().toString()), 15000));
        assertEquals(10, rows(songs));
    }

    @Test
    public void songDetailsShowTheSongAndAMenuByItsControlFlags() throws Exception {
        MobileMusicMusicInfoActivity info = song();
        String name = ((TextView) info.findViewById(R.id.song_name_value)).getText().toString();
        assertFalse(name.isEmpty());
        assertFalse(name.contains("("));
        RoboMenu menu = new RoboMenu(info);
        // onCreateOptionsMenu is called on a fresh RoboMenu, so the size counts only the entries
        // the activity adds.
        info.onCreateOptionsMenu(menu);
        // control "1111": listen, DCF download, ringtone, ring-back tone, then the three fixed entries
        assertEquals(7, menu.size());
        // The listen entry comes first.
        assertEquals(info.getText(R.string.menu_onlineplaying1), menu.getItem(0).getTitle());
    }

    @Test
    public void playStreamsTheSongInThePlayer() throws Exception {
        // Any source is reported as 60000 ms long with no preparation delay, which lets the shadow
        // player prepare and start the stream.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        MobileMusicMusicInfoActivity info = song();
        Intent play = menu(info, MobileMusicMusicInfoActivity.MENU_ONLINE_PLAY);
        ArrayList<MusicItem> queue = play.getParcelableArrayListExtra("list");
        // The intent carries the queue as "list" and the chosen index as "position". If "position"
        // were missing, the -1 default would make get() throw.
        MusicItem item = queue.get(play.getIntExtra("position", -1));
        assertTrue(item.url.startsWith("http://127.0.0.1:" + StandIns.MUSIC_PORT + "/media/"));

        Host.start(MobileMusicOnlinePlayingActivity.class, play);
        MobileMusicPlayBackService service = Host.service(MobileMusicPlayBackService.class);
        // The service has up to 20 s to start playing, and the URL it plays must be the queued
        // item's URL.
        assertTrue(MusicTests.runUntil(service::isPlaying, 20000));
        assertEquals(item.url, service.getCurrentUrl());
        // the list, the details, the stream and the lyric fetch all went through the WAP proxy
        assertTrue(MusicTests.runUntil(() -> MusicTests.proxied("/content.aspx", "/getcontentinfo.aspx",
                java.net.URI.create(item.url).getPath(), "/lrcinfo.aspx"), 5000));
    }

    @Test
    public void playWorksWithFifteenOnlineFavouritesAndNoRecentPlays() throws Exception {
        // a fresh database: no recent online plays yet, fifteen online favourites
        Field instance = MusicDao.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MusicDao dao = MusicDao.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 15; i++) {
            HistoryItem item = new HistoryItem();
            item.setName("Song " + i);
            item.setArtist("Singer");
            item.setUrl("http://127.0.0.1:" + StandIns.MUSIC_PORT + "/media/fav" + i + ".mp3");
            // History id 2 holds the online favourites and id 1 the recent online plays, as the
            // counts at the end show.
            item.setHistoryId(2L);
            dao.createHistoryItem(item);
        }
        Intent play = menu(song(), MobileMusicMusicInfoActivity.MENU_ONLINE_PLAY);
        assertNotNull(play);
        assertEquals(MobileMusicOnlinePlayingActivity.class.getName(), play.getComponent().getClassName());
        // Playing one song adds a single recent play, and the fifteen favourites stay unchanged.
        assertEquals(1, dao.getItemsFromHistory(1L).getCount());
        assertEquals(15, dao.getItemsFromHistory(2L).getCount());
    }

    @Test
    public void searchKeywordAndTypedTextListSongs() throws Exception {
        MobileMusicSearchActivity search = Host.start(MobileMusicSearchActivity.class,
                menu(store(), MobileMusicOnlineListActivity.MENU_SEARCH));
        // The first child of searchinfo is a keyword view. Clicking it starts a result list whose
        // first title begins with the keyword, and tapping that row opens the song details.
        TextView keyword = (TextView) ((android.view.ViewGroup) search.findViewById(R.id.searchinfo)).getChildAt(0);
        assertEquals("月光", keyword.getText().toString());
        keyword.performClick();
        MobileMusicSearchResultListActivity found = list(MobileMusicSearchResultListActivity.class,
                shadowOf(search).getNextStartedActivity(), 10);
        assertTrue(title(found, 0).startsWith("月光"));
        assertEquals(MobileMusicMusicInfoActivity.class.getName(), tap(found, 0).getComponent().getClassName());

        ((TextView) search.findViewById(R.id.searchcontent)).setText("love song");
        // Typed text is not searched on this screen. It is handed on as the "searchcontent" extra
        // of the next started activity.
        search.findViewById(R.id.search).performClick();
        assertEquals("love song", shadowOf(search).getNextStartedActivity().getStringExtra("searchcontent"));
    }
}
