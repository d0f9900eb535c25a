/*
 * Shows a list of audio tracks and lets the user play, inspect, delete or file them into
 * playlists. Which tracks are listed depends on the intent extras: a playlist, an artist, an
 * album, a history list, a genre, or all songs with a search box when none of these is given.
 * init() builds one shared cursor field from the DAO and binds it through IconCursorAdapter.
 * Clicks, both menus and the delete dialog then move that same cursor to a row position and read
 * its columns. start() copies every row into MusicItem objects and opens the playing screen. When
 * historyId is set, the rows use the column names url, name and contentid instead of the
 * MediaStore ones, so many reads pick their column from historyId.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentDao;
import com.welrerio.panguso.mobilemusic.persistent.Playlist;
import com.welrerio.panguso.mobilemusic.player.ID3V2;
import com.welrerio.panguso.mobilemusic.player.MP3File;
import com.welrerio.panguso.mobilemusic.util.MusicDrmAgent;
import com.welrerio.panguso.mobilemusic.util.MusicItem;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import unnamed.ActivityRegistry;

/**
 * List screen driven by the onSub* lifecycle hooks of AbstractMusicListActivity. The mode comes
 * from five long extras (pid, albumId, artistId, historyId, genreId); -1 means the extra is
 * absent.
 */
public class SongsBrowserActivity extends AbstractMusicListActivity
        implements View.OnCreateContextMenuListener {

    static final MyLogger logger = MyLogger.getLogger("SongsBrowserActivity");

    /**
     * Request codes passed to startActivityForResult and switched on in onActivityResult, which
     * also handles a literal code 1.
     */
    public static final int REQUEST_DELETE_CODE = 2;
    public static final int REQUEST_FOLDER_PATH = 5;
    public static final int REQUEST_FILE_PATH = 6;

    /**
     * Item ids shared by the options menu and the context menu. DELETE and STOP each have a case
     * in both onOptionsItemSelected and onContextItemSelected.
     */
    public static final int DELETE = 1;
    public static final int PLAY = 2;
    public static final int INFO = 3;
    public static final int ADD_TO_PLS = 4;
    public static final int PLS_SELECTED = 5;
    public static final int GET_RIGHTS = 6;
    public static final int STOP = 7;

    /**
     * Ids passed to showDialog and built in onCreateDialog.
     */
    public static final int DIALOG_DELETE = 1;
    public static final int DIALOG_PLAYLIST = 2;

    /**
     * Menu.FIRST is 1, so this item has the same id as DELETE and reaches the DELETE case of
     * onOptionsItemSelected.
     */
    public static final int MENU_ITEM_DELETE = Menu.FIRST;
    /**
     * Equals 3 and 4, the same values as INFO and ADD_TO_PLS, but options items are handled only
     * in onOptionsItemSelected, so the two never meet in one switch.
     */
    public static final int MENU_ITEM_ADD_FROM_FOLDER = Menu.FIRST + 2;
    public static final int MENU_ITEM_ADD_ONE_MUSIC = Menu.FIRST + 3;
    /**
     * Equals Menu.FIRST + 6, which is 7, the same value as STOP. Picking "remove from playlist" in
     * the options menu therefore runs the STOP case of onOptionsItemSelected.
     */
    public static final int MENU_ITEM_REMOVE = Menu.FIRST + 6;

    /**
     * A row whose path ends with this suffix is treated as DRM protected, and its rights are
     * checked before it is played.
     */
    public static final String DRM_SUFFIX = ".dcf";

    /**
     * Row position saved by the context menu DELETE or ADD_TO_PLS item. The delete dialog and the
     * PLS_SELECTED case read it later; it stays -1 until one of them runs.
     */
    int selectedPostion = -1;

    /**
     * Title passed unchanged to DeleteSongsActivity. When the shown title is swapped for a
     * localized unknown-album or unknown-artist text, this keeps the raw MediaStore unknown
     * string.
     */
    private String initTitle = null;
    /**
     * Playlist id from the intent, or -1. init() reads it again on each call.
     */
    long pid;
    private long albumId;
    private long artistId;
    /**
     * When not -1, the cursor holds history rows with url, name and contentid columns, and the
     * MediaStore DATA, TITLE, DURATION and ALBUM columns are not read.
     */
    long historyId;
    private long genreId;
    /**
     * The list's current cursor, shared by the adapter and every handler. init() and the search
     * watcher replace it, and onSubDestroy closes it.
     */
    Cursor cursor;

    /**
     * View ids matched to the adapter columns. It holds 3 entries for history rows and 4
     * otherwise; bindView uses its length to decide whether to show a duration.
     */
    private int[] ids = null;
    PersistentDao dao;
    /**
     * Raw list of MusicItem objects that start() rebuilds from all cursor rows. afterBindService
     * also hands it to the service.
     */
    ArrayList mPlayList = new ArrayList();
    private EditText mSearchBox = null;
    /**
     * Current search text, or null when the box is empty. It is forwarded to DeleteSongsActivity
     * as the "search" extra.
     */
    public String mSearchString = null;
    private String netinterface = "";

    /**
     * Projection for the MediaStore audio queries. The playlist branch of init() uses its own
     * local array of playlist member columns instead.
     */
    String[] cols = new String[]{
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID
    };

    AdapterView.AdapterContextMenuInfo tempinfo = null;
    /**
     * Redraws the visible rows when the queue-changed broadcast arrives, so that bindView sets the
     * playing icon again. It is registered in onSubCreate and unregistered in onSubDestroy.
     */
    private BroadcastReceiver mTrackListListener = new BroadcastReceiver() {
        public void onReceive(Context context,

                              Intent intent) {
            String action = intent.getAction();
            logger.e(" ---> [receiver]: receive " + action);
            if ("oms.mmarket.music.queuechanged".equals(action)) {
                getListView().invalidateViews();
            }
        }
    };
    /**
     * Handles two event codes: a data-state change is only logged and a timeout is ignored.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_DATA_STATE_CHANGED:
                    logger.i("MobileMusic, get data state changed.");
                    break;
                case EVENT_DATA_STATE_TIMEOUT:
                    break;
            }
        }
    };

    /**
     * Declared after the handler, but as static final compile-time constants they can still serve
     * as its case labels.
     */
    private static final int EVENT_DATA_STATE_CHANGED = 1;
    private static final int EVENT_DATA_STATE_TIMEOUT = 2;

    /**
     * Registers the activity with ActivityRegistry and the queue receiver, then reads the five
     * mode ids. With all five at -1 it uses the search layout and wires the search box. Otherwise
     * it uses the plain playlist layout. The list itself is filled later by init() from
     * onSubResume.
     */
    @Override
    protected void onSubCreate(Bundle bundle) {
        ActivityRegistry.getInstance().register(this);

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("oms.mmarket.music.queuechanged");
        // Registers a copy of the filter built above; the copy holds the same single action.
        registerReceiver(mTrackListListener, new IntentFilter(iFilter));
        dao = MusicDao.getInstance(this);

        Intent intent = getIntent();

        pid = intent.getLongExtra("pid", -1);
        albumId = intent.getLongExtra("albumId", -1);
        artistId = intent.getLongExtra("artistId", -1);
        historyId = intent.getLongExtra("historyId", -1);
        genreId = intent.getLongExtra("genreId", -1);
        // Uses the non-short-circuit & on booleans, which gives the same result as && here: the
        // search layout appears only when no mode id was passed.
        if (genreId == -1 & historyId == -1 & albumId == -1
                & artistId == -1 & pid == -1) {
            setContentView(R.layout.search_list);
            mSearchBox = (EditText) findViewById(R.id.search);
            mSearchBox.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                // Requeries on every text change. Non-empty text runs querySongs and stores it as
                // mSearchString; empty text reloads all songs and clears it. changeCursor swaps
                // the new cursor into the adapter and closes the previous one. For example, typing
                // "a" and then deleting it gives querySongs("a") followed by getSongs.
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String searchText = s.toString();
                    // If the cursor is still null (init has not produced one), even non-empty text
                    // falls to the full-list branch.
                    if (cursor != null && !searchText.equals("")) {
                        cursor = dao.querySongs(searchText, cols);
                        mSearchString = searchText;
                        ((CursorAdapter) getListAdapter()).changeCursor(cursor);
                        getListView().invalidateViews();
                    } else {
                        cursor = dao.getSongs(cols);
                        mSearchString = null;
                        ((CursorAdapter) getListAdapter()).changeCursor(cursor);
                        getListView().invalidateViews();
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            });
            mSearchBox.setHint(R.string.search_music_hint);
        } else {
            setContentView(R.layout.playlist_songs);
        }
    }

    @Override
    protected void onSubStart() {
        super.onSubStart();
    }

    @Override
    protected void onSubStop() {
        super.onSubStop();
    }

    /**
     * Unregisters the activity, closes the last cursor and removes the receiver registered in
     * onSubCreate.
     */
    @Override
    protected void onSubDestroy() {
        ActivityRegistry.getInstance().unregister(this);
        if (cursor != null) {
            cursor.close();
        }
        unregisterReceiver(mTrackListListener);
    }

    @Override
    public void onSubPause() {
    }

    /**
     * Rebuilds the list on every resume, so deletions or playlist edits made in other screens show
     * up.
     */
    @Override
    public void onSubResume() {
        init();
        getListView().invalidateViews();
    }

    /**
     * When the intent carries autoshuffle set to "true", the current mPlayList is sent to the
     * service starting at index 0. mPlayList is filled in start(), so before any start() call it
     * is still the empty list created with the field. A RemoteException is ignored.
     */
    @Override
    protected void afterBindService() {

        super.afterBindService();
        logger.v("afterBindService() ---> Enter");
        if (getIntent().getStringExtra("autoshuffle") != null) {
            if (getIntent().getStringExtra("autoshuffle").equals("true")) {
                try {
                    service.openlist(mPlayList, 0);

                } catch (RemoteException e) {
                }
            }
        }
        logger.v("afterBindService() ---> Exit");
    }

    /**
     * Builds the cursor for the current mode and binds it. The branches run in this order:
     * playlist, artist, album, history, genre, all songs. Each later branch whose id is not -1
     * overwrites the cursor set by an earlier one. The previous cursor is closed only after the
     * new adapter is set.
     */
    final void init() {
        // Without usable external storage it returns at once, leaving the cursor and the adapter
        // as they were.
        if (!MusicUtils.checkExternalStorage(this)) return;
        // Kept so it can be closed once the new cursor is bound, and not before, while the old
        // adapter may still read it.
        Cursor oldCursor = cursor;
        // The search layout set in onSubCreate is kept whenever the search box exists.
        if (mSearchBox == null) setContentView(R.layout.playlist_songs);
        String title = null;
        Intent intent = getIntent();

        pid = intent.getLongExtra("pid", -1);

        dao = MusicDao.getInstance(this);

        if (intent != null) {
            title = intent.getStringExtra("title");
            if (title == null) {
                title = getText(R.string.tracks).toString();
            }
            initTitle = title;
            // A title equal to the MediaStore unknown string is shown as a localized unknown-album
            // or unknown-artist text, chosen by the album or artist field. Those fields still hold
            // the values from the previous call or from onSubCreate. initTitle keeps the raw
            // string.
            if (title.equalsIgnoreCase(MediaStore.UNKNOWN_STRING)) {
                if (albumId != -1) {
                    title = getText(R.string.unknown_album_name).toString();
                    initTitle = MediaStore.UNKNOWN_STRING;
                } else if (artistId != -1) {
                    title = getText(R.string.unknown_artist_name).toString();
                    initTitle = MediaStore.UNKNOWN_STRING;
                }
            }
        }
        // Playlist rows need AUDIO_ID because the member _ID is the playlist entry's own id.
        // start, INFO, PLS_SELECTED and the delete dialog all read AUDIO_ID when pid is set.
        if (pid != -1) {
            String[] cols = new String[]{
                    MediaStore.Audio.Playlists.Members.AUDIO_ID,
                    MediaStore.Audio.Playlists.Members._ID,
                    MediaStore.Audio.Playlists.Members.ALBUM,
                    MediaStore.Audio.Playlists.Members.ALBUM_ID,
                    MediaStore.Audio.Playlists.Members.ARTIST,
                    MediaStore.Audio.Playlists.Members.TITLE,
                    MediaStore.Audio.Playlists.Members.DATA,
                    MediaStore.Audio.Playlists.Members.DURATION
            };

            cursor = dao.getSongsFromPlaylist(pid, cols);
            Playlist pls = dao.queryPlaylist(pid);
            if (pls == null) {
                logger.e("Got playlist error!");
            } else {
                String name = pls.getName();
                // Three built-in playlist names, compared case-insensitively, get localized
                // titles. Any other name keeps the title from the intent.
                if (name != null && name.equalsIgnoreCase("my favorites")) {
                    title = getText(R.string.default_local_pls_myfav).toString();
                } else if (name != null && name.equalsIgnoreCase("recent play")) {
                    title = getText(R.string.default_local_pls_recent).toString();
                } else if (name != null && name.equalsIgnoreCase("recent download")) {
                    title = getText(R.string.default_local_pls_dld).toString();
                }
            }
        }
        // The title is set before the artist, album, history and genre branches, which leave it as
        // it came from the intent.
        setTitle(title);

        // Each id is read again from the intent, so the fields and the chosen query always match
        // the current extras.
        artistId = intent.getLongExtra("artistId", -1);
        if (artistId != -1) {
            cursor = dao.getSongsFromArtist(artistId, cols);
        }
        albumId = intent.getLongExtra("albumId", -1);
        if (albumId != -1) {
            cursor = dao.getSongsFromAlbum(albumId, cols);
        }

        historyId = intent.getLongExtra("historyId", -1);
        if (historyId != -1) {
            cursor = dao.getItemsFromHistory(historyId);
        }

        genreId = intent.getLongExtra("genreId", -1);

        // When the search box exists, the genre id is not used for the query: the box's text
        // chooses between all songs and a search, as in the text watcher.
        if (genreId != -1) {
            if (mSearchBox != null) {
                String qString = mSearchBox.getText().toString();
                if (TextUtils.isEmpty(qString)) {
                    cursor = dao.getSongs(cols);
                    mSearchString = null;
                } else {
                    cursor = dao.querySongs(qString, cols);
                    mSearchString = qString;
                }
            } else {
                cursor = dao.getSongsByGenre(genreId, cols);
            }
        }

        // The all-songs fallback applies only when no mode id is set. The non-short-circuit &
        // gives the same result as && here.
        if (genreId == -1 & historyId == -1 & albumId == -1
                & artistId == -1 & pid == -1) {
            cursor = dao.getSongs(cols);
        }
        getListView().setOnItemSelectedListener(this);
        // A null cursor shows the database error and leaves any previous adapter bound.
        if (cursor == null) {
            MusicUtils.displayDatabaseError(this);
        } else {
            String[] cols_tmp;
            // History rows map url, name and artist to the icon and two text views. Other rows add
            // the duration to a fourth view, and the item layout is chosen the same way.
            if (historyId != -1) {
                cols_tmp = new String[]{"url", "name", "artist"};
                ids = new int[]{R.id.listicon1, R.id.text1, R.id.text2};
            } else {
                cols_tmp = new String[]{"_data", MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION};
                ids = new int[]{R.id.listicon1, R.id.text1, R.id.text2, R.id.text3};
            }
            if (cursor != null) {
                IconCursorAdapter adapter = new IconCursorAdapter(this, this,
                                historyId == -1 ? R.layout.cmcc_list_5 : R.layout.cmcc_list_4, cursor,
                        cols_tmp, ids);
                getListView().setOnCreateContextMenuListener(this);
                setListAdapter(adapter);
                // The old cursor is closed only if it differs from the new one, so a reused cursor
                // is never closed while bound.
                if (oldCursor != null && oldCursor != cursor) {
                    oldCursor.close();
                }
            }
        }
    }

    /**
     * Moves the shared cursor to the row as a side effect, which is why callers move it again
     * before reading other columns. The path column follows historyId.
     */
    private boolean isDrmFile(int position) {
        cursor.moveToPosition(position);
        String path = cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.DATA : "url"));
        return path.endsWith(DRM_SUFFIX);
    }

    /**
     * True only when the service is bound, reports playing, and its current URL equals the given
     * path. A RemoteException counts as not playing.
     */
    private boolean isPlaying(String path) {
        if (service == null) {
            return false;
        }
        try {
            if (service.isPlaying() && path.equals(service.getCurrentUrl())) {
                return true;
            } else {
                return false;
            }
        } catch (RemoteException ex) {
            return false;
        }
    }

    /**
     * An unknown playlist or one with a null name counts as not reserved.
     */
    private boolean reserved(long pid) {
        Playlist pls = MusicDao.getInstance(SongsBrowserActivity.this).queryPlaylist(pid);
        if (pls == null) {
            return false;
        } else {
            String name = pls.getName();
            if (name != null) {
                return reserved(name);
            } else {
                return false;
            }
        }
    }

    /**
     * Exact, case-sensitive match against two built-in names, unlike the case-insensitive title
     * check in init(). "my favorites" is not in the list, so favorites stay editable, and a name
     * such as "Recent Play" returns false.
     */
    private boolean reserved(String name) {
        final String[] defualts = new String[]{"recent download", "recent play"};
        for (int i = 0; i < defualts.length; i++) {
            if (defualts[i].equals(name)) return true;
        }
        return false;
    }

    /**
     * Copies every row of the cursor, not only the clicked one, into mPlayList. It then opens the
     * playing screen with that list and the clicked position as the start index. This walks the
     * shared cursor, so afterward it rests past the last row and later readers must move it first.
     */
    private void start(int position) {
        logger.v("start() ---> Enter");

        logger.d("Begin create playlist");

        // On a null or empty cursor, mPlayList keeps its previous contents and the playing screen
        // is still opened.
        if (cursor != null && cursor.getCount() > 0) {
            mPlayList.clear();
            cursor.moveToFirst();
            do {
                MusicItem musicitem = null;
                long id = -1;
                // History rows keep id -1 and duration -1 because their cursor has no MediaStore
                // id or duration column.
                if (historyId == -1) {
                    id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                }
                logger.d("song id is: " + id);
                // In playlist mode the id is replaced by AUDIO_ID. If that column cannot be read,
                // the exception is printed and the id read before it is kept.
                if (pid != -1) {
                    try {
                        id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                        logger.d("audio id is: " + id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                long duration = -1;
                if (historyId == -1) {
                    duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                }
                String path = cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.DATA : "url"));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.TITLE : "name"));
                Cursor c1 = cursor;
                int temp = 0;
                temp = (historyId < -1 ? -1 : (historyId == -1 ? 0 : 1));
                // The artist column is read in both modes, so a history cursor must also have an
                // artist column; the adapter maps it as well.
                String artist = c1.getString(c1.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

                // Below SDK 4, MP3 tags replace the title and artist, and the duration is worked
                // out from the file length and bit rate. The cast applies to getLength alone and
                // the division is integer, so 4,000,000 / 128,000 gives 31, then ×8×1000 gives
                // 248,000. Any failure, such as a missing DATA column in history mode, is printed
                // and keeps the cursor values.
                if (MusicUtils.getSDKNumber() < 4) {
                    try {
                        String path1 = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                        logger.d("data:" + path1);
                        if (path1 != null) {
                            if (path1.toLowerCase().endsWith(".mp3")) {
                                MP3File mp3File = new MP3File(path1);
                                ID3V2 id3v2 = mp3File.getId3v2();
                                title = id3v2.tit2();
                                artist = id3v2.tpe1();
                                duration = (int) mp3File.getLength() / mp3File.getBitRate() * 8 * 1000;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // History rows get the localized unknown-album text and album id 0.
                String album = null;
                int albumId = 0;
                if (historyId == -1) {
                    album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    albumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                } else {
                    album = getResources().getText(R.string.unknownalbum).toString().trim();
                }
                musicitem = new MusicItem(id, path, title, artist, albumId,
                        album, duration);

                if (historyId != -1) {
                    // Only history rows carry a content id, read from their contentid column.
                    musicitem.contentID = cursor.getString(cursor.getColumnIndexOrThrow("contentid"));
                }
                mPlayList.add(musicitem);

            } while (cursor.moveToNext());

        }
        Intent intent = new Intent(SongsBrowserActivity.this, MobileMusicOnlinePlayingActivity.class);
        // Removes any old "list" and "position" from this screen's intent. Otherwise putExtras,
        // which copies the whole intent afterward, would overwrite the new list and position with
        // stale values.
        ArrayList<MusicItem> list_tmp = (ArrayList) getIntent().getParcelableArrayListExtra("list");
        if (list_tmp != null) {
            getIntent().removeExtra("list");
        }
        int position_tmp = getIntent().getIntExtra("position", -1);
        if (position_tmp != -1) {
            getIntent().removeExtra("position");
        }
        intent.putParcelableArrayListExtra("list", mPlayList);
        intent.putExtra("position", position);
        // CLEAR_TOP brings an existing playing screen to the front with the new extras instead of
        // stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(getIntent());
        startActivity(intent);
        logger.v("start() ---> Enter");
    }

    /**
     * Shows groups Menu.FIRST (1) and Menu.FIRST + 6 (7) only when the cursor has rows. Of the
     * options items, only remove-from-playlist is added in group 7, so it is hidden for an empty
     * list.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (cursor != null && cursor.getCount() > 0) {
            menu.setGroupVisible(Menu.FIRST, true);
            menu.setGroupVisible(Menu.FIRST + 6, true);
        } else {
            menu.setGroupVisible(Menu.FIRST, false);
            menu.setGroupVisible(Menu.FIRST + 6, false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Lists other than playlists and history get Delete only while storage is mounted. A user
     * playlist that is not reserved gets add-from-folder, add-one and remove items. Reserved
     * playlists and history lists add no items of their own.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (pid == -1 & historyId == -1) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                menu.add(0, DELETE, 0, R.string.delete).setIcon(
                        getResources().getDrawable(R.drawable.cmcc_toolbar_del));
            }
        } else if (pid != -1) {
            if (!reserved(pid)) {
                menu.add(0, MENU_ITEM_ADD_FROM_FOLDER, 0, R.string.add_from_folder);
                menu.add(0, MENU_ITEM_ADD_ONE_MUSIC, 0, R.string.add_one_music);
                menu.add(Menu.FIRST + 6, MENU_ITEM_REMOVE, 0, R.string.remove_from_playlist);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Delete opens DeleteSongsActivity with the current filter ids. The two add items open a
     * picker for a folder or a file through ACTION_PICK. The STOP case, reached by the remove
     * item, opens DeleteSongsActivity with the playlist id, the raw title and the search text. All
     * return through onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case DELETE:
                Intent intent = new Intent(this, DeleteSongsActivity.class);
                intent.putExtra("artistId", artistId);
                intent.putExtra("albumId", albumId);
                intent.putExtra("genreId", genreId);
                intent.putExtra("title", getTitle().toString());
                startActivityForResult(intent, REQUEST_DELETE_CODE);
                break;
            case MENU_ITEM_ADD_FROM_FOLDER: {
                Intent getDirectory = new Intent(Intent.ACTION_PICK);
                // The MIME type asks the picker for a folder. The returned Uri's path is used by
                // addSongsInFolderToPlaylist.
                getDirectory.setType("oms.android.filemanager/folderpick");
                getDirectory.putExtra("rmnametext", true);
                getDirectory.putExtra("newfolder", false);
                this.startActivityForResult(getDirectory, REQUEST_FOLDER_PATH);
            }
            break;
            case MENU_ITEM_ADD_ONE_MUSIC: {
                Intent getFile = new Intent(Intent.ACTION_PICK);
                getFile.setType("oms.android.filemanager/filepick");
                getFile.putExtra("newfolder", false);
                this.startActivityForResult(getFile, REQUEST_FILE_PATH);
            }
            break;
            case STOP: {
                Intent removeIntent = new Intent(this, DeleteSongsActivity.class);
                removeIntent.putExtra("playlistId", pid);
                removeIntent.putExtra("artistId", artistId);
                removeIntent.putExtra("albumId", albumId);
                removeIntent.putExtra("genreId", genreId);
                removeIntent.putExtra("title",
                        initTitle);
                removeIntent.putExtra("search",
                        mSearchString);
                startActivityForResult(removeIntent, REQUEST_DELETE_CODE);
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Plays the clicked row. Non-history rows are blocked with a toast while storage is not
     * mounted. An empty cursor is ignored. A DRM row with invalid rights opens a dialog offering
     * to fetch rights and returns without playing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        logger.v("onListItemClick() ---> Enter");
        super.onListItemClick(l, v, position, id);
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                && historyId == -1) {
            Toast.makeText(this, getText(R.string.unmounted_sdcard_message),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (cursor.getCount() == 0) {
                return;
            }
            cursor.moveToPosition(position);
            String pathString = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    + "/" + cursor.getInt(0);
            // isDrmFile moved the cursor, so the row is selected again before its path and title
            // are read.
            if (isDrmFile(position)) {
                cursor.moveToPosition(position);
                String path = cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.DATA : "url"));
                String showName = cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.TITLE : "name"));
                String content = showName + getString(R.string.will_get_rights);
                // The result of calling drmagent drQuery() 
                MusicDrmAgent da = new MusicDrmAgent();
                android.drm.mobile1.DrmRights rl = da.drQuery(new File(path));
                if (!MusicDrmAgent.isDrmRightsValid(rl)) {
                    // Copied into final locals so the dialog's listener can pass them to
                    // DownloadRightsActivity.
                    final String finalPath = path;
                    final String finalShowName = showName;
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(SongsBrowserActivity.this, DownloadRightsActivity.class);
                            intent.putExtra("url", finalPath);
                            intent.putExtra("showname", finalShowName);
                            startActivity(intent);
                        }
                    });
                    dialog.setButton2(getText(android.R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.setMessage(content);
                    dialog.setTitle(R.string.tracks);
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.show();
                    return;
                }
            }
            // Reached for non-DRM rows and for DRM rows whose rights are valid.
            start(position);
        }
        logger.v("onListItemClick() ---> Exit");
    }

    /**
     * Code 1 closes the screen when canceled and otherwise rebuilds the list. A delete result
     * always rebuilds the list, whatever the result code. Picker results are used only when
     * RESULT_OK. Folder errors are logged here, while addSongToPlaylist swallows its own errors.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                } else {
                    init();
                }
                break;
            case REQUEST_DELETE_CODE:
                init();
                break;
            case REQUEST_FOLDER_PATH:
                if (resultCode == RESULT_OK) {
                    try {
                        addSongsInFolderToPlaylist(data.getData().getPath());
                    } catch (Exception e) {
                        logger.e(e.toString());
                    }
                }
                break;
            case REQUEST_FILE_PATH:
                if (resultCode == RESULT_OK) {
                    addSongToPlaylist(data.getData().getPath());
                }
                break;
        }
    }

    /**
     * Looks up the MediaStore id by exact path. The external volume is used when the path starts
     * with the SDCARD prefix, the internal one otherwise. No match toasts the zero-track plural,
     * and a song already in the playlist toasts the duplicate text. Otherwise the single id is
     * added and the one-track plural is shown. Any exception is ignored.
     */
    private void addSongToPlaylist(String path) {
        if (path != null) {
            try {
                ContentResolver resolver = getContentResolver();
                if (resolver == null) {
                    logger.e("Get content resolver in addFolderSongsToPlaylist() failed!");
                } else {
                    String whereClause = MediaStore.Audio.Media.DATA + "=?";
                    Cursor c = resolver.query(path.startsWith(MobileMusicMusicInfoActivity.SDCARD) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI :
                            MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, whereClause,
                            new String[]{path}, null);
                    if (c == null || c.getCount() == 0) {
                        String toast = "";
                        toast = getResources().getQuantityString(R.plurals.NNNtrackstoplaylist, 0, 0);
                        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
                    } else {
                        c.moveToFirst();

                        long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));

                        PersistentDao dao = MusicDao.getInstance(this);
                        String msg = null;
                        // Checked against the playlist in pid, the playlist this screen shows.
                        if (dao.isSongInPlaylist(id, pid)) {
                            msg = getResources().getString(R.string.duplicate_song_in_pls);
                        } else {
                            long[] ids = {id};
                            dao.addSongsToPlaylist(pid, ids);
                            msg = getResources().getQuantityString(R.plurals.NNNtrackstoplaylist, 1, 1);
                        }
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }
                    if (c != null) {
                        c.close();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Collects the MediaStore ids of audio files directly inside the folder and drops those
     * already in the playlist. It adds the rest and toasts how many were added, or a no-song
     * message when every one was present.
     */
    private void addSongsInFolderToPlaylist(String path) {
        if (path == null) {
            logger.e("The path for addFolderSongsToPlaylist() is invalid!");
        } else {
            try {
                ContentResolver resolver = getContentResolver();
                if (resolver == null) {
                    logger.e("Get content resolver in addFolderSongsToPlaylist() failed!");
                } else {
                    // Only files directly inside the folder, not in its subfolders
                    String whereClause = MediaStore.Audio.Media.DATA + " like ? and "
                            + MediaStore.Audio.Media.DATA + " not like ?";
                    // For path /sdcard/music, "/sdcard/music/a.mp3" matches the first pattern only
                    // and is kept. "/sdcard/music/live/b.mp3" also matches "/sdcard/music/%/%" and
                    // is excluded.
                    Cursor c = resolver.query(path.startsWith(MobileMusicMusicInfoActivity.SDCARD) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI :
                            MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID}, whereClause,
                            new String[]{path + "/%", path + "/%/%"}, null);
                    if (c == null || c.getCount() == 0) {
                        logger.e("The query result has no useful info");
                        String toast = "";
                        toast = getResources().getQuantityString(R.plurals.NNNtrackstoplaylist, 0, 0);
                        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
                    } else {
                        c.moveToFirst();
                        int count = c.getCount();

                        long[] selectList = new long[count];
                        int i = 0;
                        do {
                            selectList[i] = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                            i++;
                        }
                        while (c.moveToNext() && i < count);
                        PersistentDao dao = MusicDao.getInstance(this);
                        String msg = null;
                        // Reads the playlist's current member audio ids from the external volume,
                        // filtered by PLAYLIST_ID, whichever volume the folder was on.
                        final Cursor mCursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.valueOf(pid).longValue()),
                                new String[]{
                                        MediaStore.Audio.Playlists.Members.AUDIO_ID,
                                }, MediaStore.Audio.Playlists.Members.PLAYLIST_ID + "='" + pid + "'",
                                null, null);

                        // A null or empty member cursor skips the filtering, so every folder id is
                        // added.
                        if (mCursor != null && mCursor.getCount() != 0) {
                            mCursor.moveToFirst();
                            // songs of the folder that are not yet in the playlist
                            int remaining = count;
                            while (true) {
                                long id = mCursor.getLong(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                                for (i = 0; i < count; i++) {
                                    if (selectList[i] == id) {
                                        remaining--;
                                        // -1 marks the slot as already in the playlist. The
                                        // compaction below skips such slots, and the scan stops
                                        // early once none remain.
                                        selectList[i] = -1;
                                        break;
                                    }
                                }
                                if (!mCursor.moveToNext()
                                        || remaining <= 0) {
                                    break;
                                }
                            }
                            // For example, folder ids {10, 11, 12} and members {11, 40} leave
                            // remaining 2. If all three had been members, this message is shown
                            // and nothing is added.
                            if (remaining == 0) {
                                msg = getResources().getString(R.string.no_song_addto_playlist);
                                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Copies the unmarked ids in order. For {10, -1, 12} this gives {10,
                            // 12}, and count becomes 2 for the toast.
                            long[] newlist = new long[remaining];
                            int i2 = 0;
                            for (i = 0; i < selectList.length; i++) {
                                if (selectList[i] != -1) {
                                    if (i2 < remaining) {
                                        newlist[i2] = selectList[i];
                                        i2++;
                                    }
                                }
                            }
                            selectList = newlist;
                            count = remaining;
                        }

                        // Adds either the filtered list or, when the playlist was empty, all
                        // folder ids. The plural toast uses that final count.
                        dao.addSongsToPlaylist(pid, selectList);
                        msg = getResources().getQuantityString(R.plurals.NNNtrackstoplaylist, count, count);
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                        if (mCursor != null) {
                            mCursor.close();
                        }
                    }
                }
            } catch (Exception e) {
                logger.e("addFolderSongsToPlaylist() Exception : " + e.toString());
            }
        }
    }

    /**
     * Builds the long-press menu for one row. It offers Stop when that row's path is what the
     * service is playing, and Play otherwise. History rows stop after that, except that history id
     * 2 also gets a remove item. Other rows get Info, Get rights for DRM files, and, outside
     * reserved playlists, Delete or Remove plus an add-to-playlist submenu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The path read here drives both the Play/Stop choice and the isPlaying check below.
        cursor.moveToPosition(info.position);
        String path = cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.DATA : "url"));

        try {
            if (service != null) {
                if (service.getCurrentUrl() != null && service.getInitialized() && path.equals(service.getCurrentUrl()) && service.isPlaying()) {
                    menu.add(0, STOP, 0, getText(R.string.stop_playlist));
                } else {
                    menu.add(0, PLAY, 0, getText(R.string.play_playlist));
                }
            } else {
                menu.add(0, PLAY, 0, getText(R.string.play_playlist));
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }

        if (historyId != -1) {
            if (historyId == 2) {
                menu.add(0, DELETE, 3, R.string.remove_from_playlist);
            }
            return;
        }
        menu.add(0, INFO, 1, getText(R.string.songinfotext));
        if (isDrmFile(info.position)) {
            menu.add(0, GET_RIGHTS, 2, getText(R.string.get_rights_title));
        }

        // The short circuit avoids the playlist lookup when no playlist is shown (pid <= 0).
        if (pid <= 0
                || !reserved(MusicDao.getInstance(SongsBrowserActivity.this).queryPlaylist(pid).getName())) {

            // The delete or remove item is left out for the track that is playing now.
            if (!isPlaying(path)) {
                if (pid > 0) {
                    menu.add(0, DELETE, 3, R.string.remove_from_playlist);
                } else {
                    menu.add(0, DELETE, 3, R.string.delete_playlist);
                }
            }
            SubMenu subMenu = menu
                    .addSubMenu(0, ADD_TO_PLS, 4, R.string.add_to_playlist);

            // A local cursor over all playlists shadows the list cursor field. moveToNext from the
            // initial position visits every row, starting with the first.
            Cursor cursor = MusicDao.getInstance(SongsBrowserActivity.this).getPlaylists();
            if (cursor != null && cursor.getCount() > 0) {
                Intent intent = null;
                while (cursor.moveToNext()) {
                    intent = new Intent();
                    intent.putExtra("playlistId", cursor.getLong(cursor
                            .getColumnIndexOrThrow("_id")));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                    intent.putExtra("playlistName", name);
                    // Reserved playlists are not offered as targets. Each other entry carries its
                    // id and name in an intent that PLS_SELECTED reads back.
                    if (!reserved(name)) {
                        MenuItem item = subMenu.add(1, PLS_SELECTED, 0, MusicUtils.changeString(name, this));
                        item.setIntent(intent);
                    }
                }
            }
        }
    }

    /**
     * Runs the chosen context item against the row in the menu info. It returns true in every
     * case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        switch (item.getItemId()) {
            // Only saves the row and opens the confirm dialog. The deletion happens in the
            // dialog's OK handler, which reads selectedPostion.
            case DELETE:
                selectedPostion = info.position;

                showDialog(DIALOG_DELETE);

                break;
            case GET_RIGHTS: {
                cursor.moveToPosition(info.position);
                String path = cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.DATA
                        : "url"));
                String showName = cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.TITLE
                        : "name"));
                Intent intent = new Intent(SongsBrowserActivity.this, DownloadRightsActivity.class);
                intent.putExtra("url", path);
                intent.putExtra("showname", showName);
                startActivity(intent);
            }
            break;
            // Follows the same DRM flow as a list click: invalid rights lead to the fetch-rights
            // dialog, otherwise start() plays from this row.
            case PLAY: {
                cursor.moveToPosition(info.position);
                String path = cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.DATA
                        : "url"));
                if (isDrmFile(info.position)) {
                    cursor.moveToPosition(info.position);
                    final String path_tmp = cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.DATA
                            : "url"));
                    final String showName_tmp = cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.TITLE
                            : "name"));
                    String content = showName_tmp + getString(R.string.will_get_rights);
                    MusicDrmAgent da = new MusicDrmAgent();
                    android.drm.mobile1.DrmRights rl = da.drQuery(new File(path_tmp));
                    if (!MusicDrmAgent.isDrmRightsValid(rl)) {
                        AlertDialog dialog = new AlertDialog.Builder(this).create();
                        dialog.setButton(getText(android.R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(SongsBrowserActivity.this, DownloadRightsActivity.class);
                                intent.putExtra("url", path_tmp);
                                intent.putExtra("showname", showName_tmp);
                                startActivity(intent);
                            }
                        });
                        dialog.setButton2(getText(android.R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        dialog.setMessage(content);
                        dialog.setTitle(R.string.tracks);
                        dialog.setIcon(android.R.drawable.ic_dialog_alert);
                        dialog.show();
                    } else {
                        start(info.position);
                    }
                } else {
                    start(info.position);
                }
            }
            break;
            // Stops whatever the service is playing, whether or not it is this row. It then resets
            // the icon of every visible row to the not-playing image without waiting for a rebind.
            case STOP: {
                cursor.moveToPosition(info.position);
                String path = cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.DATA
                        : "url"));

                try {
                    if (service != null) {
                        if (service.getCurrentUrl() != null && service.getInitialized() && service.isPlaying()) {
                            service.stop();
                            ListView value = getListView();
                            int tempCount = value.getChildCount();
                            View tempView = null;
                            ImageView tempImg = null;
                            for (int i = 0; i < tempCount; i++) {
                                tempView = value.getChildAt(i);
                                if (tempView != null) {
                                    tempImg = (ImageView) tempView.findViewById(R.id.listicon1);
                                    if (tempImg != null) {
                                        tempImg.setImageResource(R.drawable.cmcc_list_music);
                                    }
                                }
                            }
                        }
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
            break;
            case INFO: {
                cursor.moveToPosition(info.position);
                // Playlist rows pass AUDIO_ID so the info screen gets the audio id; other rows
                // pass _ID. History rows never get this item.
                long id = cursor.getLong(cursor
                        .getColumnIndexOrThrow(pid == -1 ? MediaStore.Audio.Media._ID : MediaStore.Audio.Playlists.Members.AUDIO_ID));
                Intent intent = new Intent(SongsBrowserActivity.this, SongInfoActivity.class);
                intent.putExtra("sid", id);
                startActivity(intent);
            }
            break;
            // Only records the row. Choosing a playlist in the submenu then arrives as
            // PLS_SELECTED and uses this position.
            case ADD_TO_PLS: {
                selectedPostion = info.position;
            }

            break;
            case PLS_SELECTED: {
                Intent intent = item.getIntent();
                if (intent != null) {
                    // This local pid is the target playlist and shadows the field. this.pid below
                    // still refers to the list being shown.
                    long pid = intent.getLongExtra("playlistId", -1);
                    if (pid > 0) {
                        PersistentDao dao = MusicDao.getInstance(SongsBrowserActivity.this);

                        cursor.moveToPosition(selectedPostion);
                        // _ID exists in both projections. In playlist mode it is replaced by
                        // AUDIO_ID so the audio id, not the member row id, is added.
                        long id = cursor.getLong(cursor
                                .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                        if (this.pid != -1) {
                            id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                        }
                        // A song already in the target playlist shows the duplicate dialog and
                        // adds nothing.
                        if (dao.isSongInPlaylist(id, pid)) {
                            showDialog(DIALOG_PLAYLIST);
                            return true;
                        }
                        long[] ids = {id};
                        dao.addSongsToPlaylist(pid, ids);

                        Toast.makeText(SongsBrowserActivity.this,
                                "\"" + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE))
                                        + "\" " + getText(R.string.add_to_pls_message) + " " +
                                        MusicUtils.changeString(intent.getStringExtra("playlistName"), SongsBrowserActivity.this), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            break;
        }
        return true;
    }

    /**
     * Builds the dialogs requested with showDialog. For any other id it returns null.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        AlertDialog dialog = null;
        if (id == DIALOG_DELETE) {
            int title = R.string.delete, message = R.string.delete_songs_msg;
            // Inside a playlist the texts speak of removal, because the OK handler only takes the
            // song out of the playlist.
            if (pid != -1) {
                title = R.string.remove_from_playlist;
                message = R.string.confirm_remove_from_playlist;
            }
            dialog = new AlertDialog.Builder(SongsBrowserActivity.this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(title)
                    .setMessage(message)

                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                // Moves the cursor to the saved row. Playlist rows are removed
                                // from the playlist by AUDIO_ID. History rows are deleted by their
                                // _id and the list is rebuilt. Other rows stop playback if that
                                // file is playing, then delete the MediaStore entry by path, or by
                                // id from both volumes when the path is empty.
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    ContentResolver resolver = SongsBrowserActivity.this
                                            .getContentResolver();
                                    long id = -1;
                                    String path = null;
                                    cursor.moveToPosition(selectedPostion);
                                    if (pid != -1) {
                                        id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                                    } else if (historyId == -1) {
                                        id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                                        try {
                                            // Playback of the file is stopped before its
                                            // MediaStore row is deleted.
                                            if (service != null && service.getCurrentUrl() != null && service.getInitialized() && service.isPlaying()) {
                                                if (path.equals(service.getCurrentUrl())) {
                                                    service.stop();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (historyId != -1) {
                                        dao.deleteItemsFromHistory(historyId, new long[]{cursor.getLong(cursor.getColumnIndexOrThrow("_id"))});
                                        init();
                                    } else if (pid != -1) {
                                        dao.removeSongFromPlaylist(pid, id);
                                    } else if (!TextUtils.isEmpty(path)) {
                                        // The SDCARD prefix chooses the volume, as in the add
                                        // methods, and the row is matched by its exact path.
                                        resolver.delete(path.startsWith(MobileMusicMusicInfoActivity.SDCARD)
                                                        ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                                                        : MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                                                MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                                    } else {
                                        String where = MediaStore.MediaColumns._ID + "=?";
                                        String[] whereArgs = new String[]{String.valueOf(id)};
                                        resolver.delete(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where, whereArgs);
                                        resolver.delete(android.provider.MediaStore.Audio.Media.INTERNAL_CONTENT_URI, where, whereArgs);
                                    }
                                }
                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface d, int which) {
                                    d.dismiss();
                                    // removeDialog discards the cached dialog, so the next
                                    // showDialog builds it again with titles that match the
                                    // current pid.
                                    removeDialog(id);
                                }
                            }).create();
        } else if (id == DIALOG_PLAYLIST) {
            dialog = new AlertDialog.Builder(SongsBrowserActivity.this).setIcon(
                    android.R.drawable.ic_dialog_info).setTitle(
                    R.string.add_to_playlist).setMessage(
                    R.string.duplicate_song_in_pls).setPositiveButton(
                    android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    d.dismiss();

                    removeDialog(id);
                }
            }).create();
        }
        return dialog;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Inner adapter that reads the outer ids, historyId and isPlaying. Its bindView sets all views
     * itself and does not call the superclass binding.
     */
    public class IconCursorAdapter extends SimpleCursorAdapter {
        private AbstractMusicListActivity mActivity = null;

        public IconCursorAdapter(AbstractMusicListActivity activity, Context context, int layout, Cursor c, String[] from,
                                 int[] to) {
            super(context, layout, c, from, to);
            mActivity = activity;
        }

        /**
         * Shows the title or name, the artist, the duration when four view ids are set, and a
         * different icon for the track now playing.
         */
        public void bindView(View view, final Context context, Cursor cursor) {
            TextView text1 = (TextView) view.findViewById(ids[1]);
            if (text1 != null) {
                String name = cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.TITLE
                        : "name"));
                if (name != null) {
                    text1.setText(name);
                }
            }
            TextView text2 = (TextView) view.findViewById(ids[2]);
            if (text2 != null) {
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                text2.setText(artist);
            }
            // History lists have no duration column
            if (ids.length > 3) {
                TextView text3 = (TextView) view.findViewById(ids[3]);
                if (text3 != null) {
                    int index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);

                    // Passes the raw DURATION column value to makeAlbumDurationDisplay.
                    long seconds = cursor.getLong(index);
                    text3.setText(MusicUtils.makeAlbumDurationDisplay(mActivity,
                            seconds, false));
                }
            }
            ImageView iconView = (ImageView) view.findViewById(R.id.listicon1);
            if (iconView != null) {
                // Redrawn when the queue receiver invalidates the list, so the icon follows the
                // service's current track.
                if (isPlaying(cursor.getString(cursor.getColumnIndexOrThrow(historyId == -1 ? MediaStore.Audio.Media.DATA
                        : "url")))) {
                    iconView.setImageResource(R.drawable.gray_list_music);
                } else {
                    iconView.setImageResource(R.drawable.cmcc_list_music);
                }
            }
        }
    }

    /**
     * Shows the given message with one OK button whose handler does nothing, so pressing it just
     * closes the dialog.
     */
    public void showConfirmDialog(int resId) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setButton(getText(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.setMessage(getText(resId));
        dialog.show();
    }
}
