/*
 * Acts as the app's single data-access object over two stores. Its own SQLite database, opened
 * through DatabaseHelper, holds download records, DRM path-to-content-id records, the two
 * histories and the named playlist rows. The system MediaStore, reached through the
 * ContentResolver, holds songs, albums, artists, genres and playlist members. Callers get it only
 * through getInstance, which builds it once, swaps in the caller's context and reruns init so the
 * three built-in playlists exist before use. Playlist rows are created in the local table, while
 * their members are read and written under MediaStore's Audio.Playlists.Members URI for the same
 * numeric id. Most MediaStore reads go through the private query helper, so they yield null
 * instead of throwing.
 */
package com.welrerio.panguso.mobilemusic.persistent;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.welrerio.panguso.mobilemusic.util.MediaScanner;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Audio.Playlists;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.download.DownloadItem;
import com.welrerio.panguso.mobilemusic.util.MusicItem;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.util.ArrayList;
import java.util.Date;

public class MusicDao implements PersistentDao {
    private static final String TAG = "MusicDao";
    private static final MyLogger logger = MyLogger.getLogger(TAG);
    /**
     * The one shared instance, created by the first getInstance call and kept for the life of the
     * process.
     */
    private static MusicDao instance = null;

    public static final String DB_NAME = "mobile_music";
    public static final String RECENT_PLAY = "recent play";
    public static final String MY_FAVORITES = "my favorites";
    public static final String RECENT_DOWNLOAD = "recent download";
    /**
     * Cap of 15 shared by two lists: the members of the recent-play playlist in
     * addSongsToPlaylist, and the rows of history 1 in createHistoryItem.
     */
    public static final int MAX_CONUT = 15;
    public static final int MAX_DEFAULT_ITEM = 2;
    public static final String T_PLAYLIST = "playlist";
    private static final String T_DOWNLOAD = "downloadlist";
    private static final String T_DCFINFO = "dcflist";
    // columns of the download table
    private static final String[] DOWNLOAD_COLUMNS = { "_id", "status",
            "url", "timestep", "filename", "showname",
            "filesize", "downloadsize", "type", "contentid",
            "groupcode", "attachid", "songid" };
    // columns of the DRM (DCF) table
    private static final String[] DCF_COLUMNS = { "_id", "url", "contentid" };

    /**
     * Opened writable once in the constructor and kept open; every local-table method uses this
     * handle directly.
     */
    private SQLiteDatabase db = null;
    /**
     * Replaced on every getInstance call, so ContentResolver access, strings and toasts use the
     * context of the most recent caller.
     */
    private Context ctx = null;
    private DatabaseHelper mOpenHelper;
    /**
     * Volume name passed to the MediaStore getContentUri calls for playlist and genre members.
     */
    public final static String EXTERNAL = "external";

    /**
     * getWritableDatabase is where DatabaseHelper's onCreate or onUpgrade runs, the first time the
     * database file is opened or its version changes.
     */
    private MusicDao(Context ctx) {
        this.ctx = ctx;
        mOpenHelper = new DatabaseHelper(this, this.ctx);
        db = mOpenHelper.getWritableDatabase();
    }

    /**
     * Returns the member count of a MediaStore URI by asking for a count(*) projection. For
     * example, a playlist with 3 members yields 3. A null cursor yields -1, which
     * addSongsToPlaylist treats as "do nothing".
     */
    private int count(ContentResolver resolver, Uri uri) {
        Cursor cursor = resolver.query(uri, new String[] { "count(*)" }, null, null, null);
        
        int size = -1;
        if (cursor == null) {
            return size;
        }

        cursor.moveToFirst();
        size = cursor.getInt(0);
        cursor.close();

        return size;
    }

    /**
     * Each call, not just the first, resets the context and reruns init. A call therefore costs up
     * to three playlist lookups, plus inserts for any built-in playlist that is missing.
     */
    public static MusicDao getInstance(Context c) {
        if (instance == null) {
            instance = new MusicDao(c);
        }
        instance.ctx = c;
        instance.init();
        return instance;
    }

    /**
     * Checks whether a DCF record exists for the given path.
     */
    private boolean isDcfInfoExist(String path) {
        // Starts as true, so an exception during the query reports the record as existing.
        // createDcfInfo then takes the update path instead of inserting.
        boolean isExist = true;

        try {
            // String.valueOf turns a null path into the text "null", so a null path is matched
            // against that literal value.
            Cursor cursor = db.query(T_DCFINFO, null, DCF_COLUMNS[1] + "=?", new String[] { String.valueOf(path) },
                    null, null, null);
            if (cursor.getCount() == 0) {
                isExist = false;
            } else {
                isExist = true;
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isExist;
    }

    /**
     * Checks whether a download item with the given id exists.
     */
    private boolean isDownloadItemExist(long itemId) {
        boolean isExist = true;

        try {
            // The item id is embedded as a quoted literal. SQLite compares it against the integer
            // _id column after type affinity conversion.
            Cursor cursor = db.query(T_DOWNLOAD, null, DOWNLOAD_COLUMNS[0] + "='" + itemId + "'", null, null, null, null);
            if (cursor.getCount() == 0) {
                isExist = false;
            } else {
                isExist = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isExist;

    }

    /**
     * Shared MediaStore query wrapper. It returns null both when the context has no resolver and
     * when the provider throws, logging the latter, so every caller must null-check the cursor and
     * close it.
     */
    private Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor c = null;
        ContentResolver resolver = ctx.getContentResolver();
        if (resolver == null) {
            return c;
        }

        try {
            c = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
            return c;
        } catch (Exception e) {
            logger.e("query got exception", e);
        }

        return null;
    }

    @Override
    public void addItemsToHistory(long historyId, long[] ids) {
        // Moves existing history entries into another history by rewriting their historyid, one
        // update per id. Ids with no matching row are skipped silently.
        if (ids == null || ids.length == 0) {
            throw new IllegalArgumentException("id should not be null");
        }

        for (int i = 0; i < ids.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("historyid", historyId);
            db.update("historyitem", cv, "_id=" + ids[i], null);
        }
    }

    @Override
    public void addSongsToPlaylist(long playlistId, long[] songIds) {
        try {
            // Any exception in this method, including this IllegalArgumentException, is caught by
            // the empty catch at the end. Invalid input therefore ends in a silent return.
            if (playlistId < 0 || songIds == null || songIds.length == 0) {
                throw new IllegalArgumentException("illegal arguments fro addSongsToPlaylist");
            }

            ContentResolver resolver = ctx.getContentResolver();
            Uri speicificUri = Audio.Playlists.Members.getContentUri(EXTERNAL, playlistId);

            if (resolver == null) {
                return;
            }
            // The current member count serves two purposes: it is the capacity check for recent
            // play and the starting play order for other playlists. A failed count (-1) aborts
            // before anything is written.
            int size = count(resolver, speicificUri);
            
            if (size == -1) {
                return;
            }

            // If the recent-play playlist is missing, queryPlaylist returns null and the getId
            // call throws, which the outer catch absorbs. Only songIds[0] is used on this branch.
            if (playlistId == queryPlaylist(RECENT_PLAY).getId()) {
                Uri baseUri = Audio.Playlists.Members.getContentUri(EXTERNAL, playlistId);

                ContentValues values = new ContentValues();
                // A song already in recent play is deleted and reinserted with play order 0. The
                // member count stays the same and the song gets a new member _id.
                if (isSongInPlaylist(songIds[0], playlistId)) {
                    // move the song to the top of the recent play list
                    resolver.delete(Audio.Playlists.Members.getContentUri(EXTERNAL, playlistId), Audio.Playlists.Members.AUDIO_ID + "=" + songIds[0], null);
                    values.put(Audio.Playlists.Members.AUDIO_ID, songIds[0]);
                    values.put(Audio.Playlists.Members.PLAY_ORDER, 0);
                    resolver.insert(baseUri, values);
                } else {
                    // When the list holds 15 or more members, the member with the smallest _id,
                    // the earliest inserted, is deleted before the insert. Example: 15 members,
                    // one removed and one added, still 15.
                    if(size >= MAX_CONUT) {
                        // list is full, drop the oldest entry
                        Cursor c = query(baseUri, new String[] {Playlists.Members.PLAYLIST_ID, Playlists.Members._ID},
                                Playlists.Members.PLAYLIST_ID + "=" + playlistId, null, Playlists.Members._ID + " asc");
                        c.moveToFirst();
                        resolver.delete(baseUri, Media._ID + "=" + c.getLong(c.getColumnIndexOrThrow(Audio.Playlists.Members._ID)), null);
                        c.close();
                        
                    }
                    values.clear();
                    values.put(Audio.Playlists.Members.AUDIO_ID, songIds[0]);
                    values.put(Audio.Playlists.Members.PLAY_ORDER, 0);
                    resolver.insert(baseUri, values);
                }
            } else {

                // Other playlists receive the whole batch in one bulkInsert. Duplicates of songs
                // already present are not checked.
                ContentValues[] contentValues = new ContentValues[songIds.length];
                int j = 0;
                for (int i = 0; i < songIds.length; i++) {
                    ContentValues values = new ContentValues();
                    values.put(Audio.Playlists.Members.AUDIO_ID, songIds[i]);
                    // Play order continues after the current member count, so a new batch follows
                    // the songs already in the list.
                    values.put(Audio.Playlists.Members.PLAY_ORDER, size + i);
                    contentValues[j++] = values;
                }

                resolver.bulkInsert(speicificUri, contentValues);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public long createDcfInfo(String key, String id) {

        // Inserts or updates keyed by file path. The return value means different things per
        // branch: the number of rows updated when a record exists, otherwise the new row id, or -1
        // if the insert fails.
        if (key == null) {
            throw new NullPointerException("null downloadItem");
        }
        long result = -1;
        if (isDcfInfoExist(key)) {
            result = updateDcfInfo(key, id);
        } else {
            ContentValues initialValues = new ContentValues();

            initialValues.put(DCF_COLUMNS[1], key);
            initialValues.put(DCF_COLUMNS[2], id);

            result = db.insert(T_DCFINFO, null, initialValues);
        }

        return result;

    }

    /**
     * Creates a download item.
     */
    @Override
    public long createDownloadItem(DownloadItem item) throws PersistentException {

        if (item == null) {
            throw new NullPointerException("null downloadItem");
        }

        // Rejects an item whose id already exists, throwing PersistentException with code 200. The
        // insert below does not set _id, so the returned row id comes from autoincrement and may
        // differ from item.getItemId().
        if (isDownloadItemExist(item.getItemId())) {

            throw new PersistentException(200);
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put(DOWNLOAD_COLUMNS[1], item.getStatus());
        initialValues.put(DOWNLOAD_COLUMNS[2], item.getUrl());
        initialValues.put(DOWNLOAD_COLUMNS[3], item.getTimeStep());
        initialValues.put(DOWNLOAD_COLUMNS[4], item.getFileName());
        initialValues.put(DOWNLOAD_COLUMNS[5], item.getShowName());
        initialValues.put(DOWNLOAD_COLUMNS[6], item.getFileSize());
        initialValues.put(DOWNLOAD_COLUMNS[7], item.getDownloadSize());
        initialValues.put(DOWNLOAD_COLUMNS[8], item.getType());

        // OMA DRM information
        initialValues.put(DOWNLOAD_COLUMNS[9], item.getContentId());
        initialValues.put(DOWNLOAD_COLUMNS[10], item.getGroupCode());
        initialValues.put(DOWNLOAD_COLUMNS[11], item.getAttachId());

        initialValues.put(DOWNLOAD_COLUMNS[12], item.m_songid);
        long id = db.insert(T_DOWNLOAD, null, initialValues);

        return id;

    }

    /**
     * Keyed on url within one history. A repeat only refreshes createTime. A new url is inserted,
     * and history 1 first evicts its oldest entry when it is full.
     */
    @Override
    public void createHistoryItem(HistoryItem item) {
        if (item == null) {
            throw new NullPointerException("item can not be null");
        }
        Cursor c = db.query("historyitem", null, "url=?" + " and " + "historyid" + "=" + item.getHistoryId(),
                new String[] { String.valueOf(item.getUrl()) }, null, null, null);

        if (c.moveToFirst()) {
            ContentValues cv = new ContentValues();
            cv.put("createTime", new Date().getTime());
            db.update("historyitem", cv, "url=?" + " and " + "historyid" + "=" + item.getHistoryId(),
                    new String[] { String.valueOf(item.getUrl()) });
            c.close();
        } else {
            // Only history 1 is capped. Entries for any other history id are inserted without a
            // size check.
            if (item.getHistoryId() == 1L) {

                // This count covers only the rows of history 1. The row removed below
                // is the oldest of history 1.
                Cursor count = db.query("historyitem", new String[] { "count(*)" }, "historyid=1", null, null, null, null);
                count.moveToFirst();
                int len = count.getInt(0);
                count.close();
                
                if (len >= MAX_CONUT) {
                    // drop the oldest item of the recent history
                    StringBuffer buf = new StringBuffer();
                    buf.append("historyid").append("=1");
                    Cursor cr = db.query("historyitem", null, buf.toString(), null, null, null, "createTime"
                            + " asc");
                    cr.moveToFirst();

                    // The oldest row by createTime, at the first cursor position, is the one
                    // deleted. Example: 15 entries present, one deleted, one inserted, leaving 15.
                    db.delete("historyitem", "_id" + "=" + cr.getInt(cr.getColumnIndexOrThrow("_id")), null);
                    cr.close();
                }
            }
            ContentValues cv = new ContentValues();
            cv.put("name", item.getName());
            cv.put("artist", item.getArtist());
            cv.put("url", item.getUrl());
            cv.put("createTime", new Date().getTime());
            cv.put("historyid", item.getHistoryId());
            cv.put("contentid", item.getContentID());
            db.insert("historyitem", null, cv);
        }

    }

    @Override
    public void createPlaylist(String name) throws PersistentException {
        try {
            if (name == null) {
                throw new NullPointerException("The name of playlist must not be null");
            }
            
            if (queryPlaylist(name) != null) {
                // Code 100 signals a duplicate playlist name; updatePlaylist uses the same code.
                throw new PersistentException(100);
            }

            ContentValues cv = new ContentValues();
            cv.put("name", name);

            db.insert(T_PLAYLIST, null, cv);

        } catch (Exception e) {
            if (e instanceof PersistentException) {
                throw (PersistentException) e;
            }
        }

    }

    @Override
    public void deleteDcfInfo(String path) {
        // Removes every DRM record stored for the path. A null path is matched as the text "null".
        db.delete(T_DCFINFO, DCF_COLUMNS[1] + "=?", new String[] { String.valueOf(path) });
    }

    /**
     * Deletes a download item.
     */
    @Override
    public void deleteDownloadItem(long itemId) {
        // Removes the download row by its table _id. An unknown id deletes nothing.
        db.delete(T_DOWNLOAD, DOWNLOAD_COLUMNS[0] + "=" + itemId, null);
    }

    @Override
    public void deleteItemsFromHistory(long histroyId, long[] ids) {

        // History 1 cannot be edited through this method. For any other history id, rows are
        // matched by _id alone, so the ids given decide what is removed regardless of which
        // history they belong to.
        if (histroyId == 1) {
            throw new UnsupportedOperationException("can not delete items from favoriate history");
        }

        if (ids == null || ids.length == 0) {
            throw new IllegalArgumentException("id should not be null");
        }
        for (int i = 0; i < ids.length; i++) {

            db.delete("historyitem", "_id" + "=" + ids[i], null);

        }

    }

    @Override
    public void deletePlaylist(long playlistId) {
        try {
            // Deletes only the local playlist row. Member rows stored in MediaStore under that id
            // are not touched here.
            db.delete(T_PLAYLIST, "_id" + "=" + playlistId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteSong(long id) {
        try {
            ContentResolver resolver = ctx.getContentResolver();
            if (resolver != null) {
                // Deletes the song's row from the external MediaStore audio table. Errors are
                // logged, not rethrown.
                resolver.delete(Audio.Media.EXTERNAL_CONTENT_URI, Audio.Media._ID + "=" + id, null);
            }
        
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        
    }

    @Override
    public void deleteSongsFromPlaylist(long playlistId) {
        try {
            ContentResolver resolver = ctx.getContentResolver();
            if (resolver != null) {
                // Empties the playlist by deleting every member row under its MediaStore members
                // URI.
                resolver.delete(Audio.Playlists.Members.getContentUri(EXTERNAL, playlistId),
                        Audio.Playlists.Members.PLAYLIST_ID + "=" + playlistId, null);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void deleteSongsFromPlaylist(long playlistId, long[] songIds) {
        try {
            if (playlistId < 0 || songIds == null || songIds.length == 0) {
                throw new IllegalArgumentException("illegal arguments fro deleteSongsToPlaylist");
            }

            ContentResolver resolver = ctx.getContentResolver();
            if (resolver != null) {
                for (int i = 0; i < songIds.length; i++) {
                    // Matches Members._ID, the member row id, not the audio id. Callers must pass
                    // ids from a members cursor, unlike removeSongFromPlaylist, which matches
                    // AUDIO_ID.
                    resolver.delete(Audio.Playlists.Members.getContentUri(EXTERNAL, playlistId), Audio.Playlists.Members._ID
                            + "=" + songIds[i], null);
                }
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void removeSongFromPlaylist(long playlistId, long audioId) {
        try {
            ContentResolver resolver = ctx.getContentResolver();
            if (resolver != null) {
                // Deletes every member entry for this audio id, so a song listed twice loses both
                // entries.
                resolver.delete(Audio.Playlists.Members.getContentUri(EXTERNAL, playlistId),
                        Audio.Playlists.Members.AUDIO_ID + "=?", new String[] { String.valueOf(audioId) });
            }
        } catch (Exception e) {

        }
    }

    @Override
    public Cursor getAlbums() {
        // Returns null when the MediaStore query fails. The caller owns and must close any cursor
        // returned.
        Cursor c = query(Audio.Albums.EXTERNAL_CONTENT_URI, null, null, null, Audio.Albums.DEFAULT_SORT_ORDER);
        return c;
    }

    @Override
    public Cursor getArtists() {
        Cursor c = query(Audio.Artists.EXTERNAL_CONTENT_URI, null, null, null, Audio.Artists.DEFAULT_SORT_ORDER);
        return c;
    }

    @Override
    public Cursor getGenres() {
        Cursor c = null;
        try {
            c = query(Audio.Genres.EXTERNAL_CONTENT_URI, null, null, null, null);
        } catch (Exception e) {

        }

        return c;
    }

    @Override
    public History getHistory(long id) {
        // Returns null when no history has this id. Otherwise it builds a History from the first
        // row.
        Cursor c = db.query("history", null, "_id" + "=" + id, null, null, null, null);
        History h = null;
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            h = new History(c.getString(c.getColumnIndexOrThrow("name")));
            h.setCreateTime(c.getLong(c.getColumnIndexOrThrow("createTime")));
            h.setId(c.getLong(c.getColumnIndexOrThrow("_id")));

            if (c != null) {
                c.close();
            }

        }
        return h;
    }

    @Override
    public History getHistory(String name) {
        // Same lookup as getHistory(long), but by exact name through a bound argument.
        Cursor c = db.query("history", null, "name" + "=?", new String[] { String.valueOf(name) }, null, null, null);
        History h = null;
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            h = new History(c.getString(c.getColumnIndexOrThrow("name")));
            h.setCreateTime(c.getLong(c.getColumnIndexOrThrow("createTime")));
            h.setId(c.getLong(c.getColumnIndexOrThrow("_id")));

            if (c != null) {
                c.close();
            }

        }
        return h;
    }

    @Override
    public Cursor getHistorys() {
        // Returns every history row, unfiltered and unsorted, for the caller to iterate and close.
        Cursor c = db.query("history", null, null, null, null, null, null);
        return c;
    }

    @Override
    public Cursor getItemsFromHistory(long historyid) {

        StringBuffer buf = new StringBuffer();
        buf.append("historyid");
        // Accepts only history 1 or 2 and throws for anything else. Rows come newest first by
        // createTime.
        if (historyid == 1) {
            buf.append("=1");
        } else if (historyid == 2) {
            buf.append("=2");
        } else {
            throw new IllegalArgumentException("illegal history id,1 or 2");
        }
        Cursor c = db.query("historyitem", null, buf.toString(), null, null, null, "createTime" + " desc");

        return c;

    }

    @Override
    public Cursor getPlaylists() {
        Cursor c = null;
        try {
            // Playlists ordered by date_added ascending. Returns null if the query throws.
            c = db.query(T_PLAYLIST, null, null, null, null, null, "date_added" + " asc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return c;
    }

    /**
     * Ensures the three built-in playlists exist, creating them in the order favorites, recent
     * play, recent download. On an empty table they receive local ids 1, 2 and 3. Recent play is
     * therefore playlist 2 but history 1.
     */
    public void init() {
        logger.v("init() ---> Enter");
        String[] names = { MY_FAVORITES, RECENT_PLAY, RECENT_DOWNLOAD };
        for (int i = 0; i < names.length; i++) {
            try {
                // The lookup avoids the duplicate-name PersistentException that createPlaylist
                // would raise. Such an exception is caught and logged here anyway.
                if (queryPlaylist(names[i]) == null) {
                    createPlaylist(names[i]);
                    logger.i("Create playlist: " + names[i]);
                }
                
            } catch (PersistentException e) {
                logger.e("init(): ", e);
            } catch (UnsupportedOperationException e) {
                logger.e("init(): ", e);
            }
        }

        logger.v("init() ---> Exit");
    }

    @Override
    public Cursor getSong(String path) {

        ContentResolver resolver = ctx.getContentResolver();
        MediaScanner scanner = new MediaScanner(ctx);
        String state = Environment.getExternalStorageState();
        String[] mCursorCols = new String[] { MediaStore.Audio.Media._ID
                , MediaStore.Audio.Media.DATA };
        Cursor cursor;

        if (path.startsWith("content://")) {
            // resolve the content uri to a file path
            cursor = resolver.query(Uri.parse(path), mCursorCols, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() != 0) {

                // On a fresh cursor, moveToNext lands on the first row, whose column 1 holds the
                // DATA path.
                cursor.moveToNext();
            } else {
                return cursor;
            }

            path = cursor.getString(1);

        }
        // Paths under /system/media/audio/ are looked up in the internal MediaStore. Any other
        // path is looked up in the store that getContentUriForPath selects.
        if (path.startsWith("/system/media/audio/")) {
            cursor = resolver.query(Media.INTERNAL_CONTENT_URI, null,
                    Media.DATA + "=?", new String[] { path }, null);
        } else {

            if (state.equals(Environment.MEDIA_MOUNTED)) {
                // The file is passed to the app's MediaScanner before the lookup, but only when
                // external storage is mounted.
                scanner.scanSingleFile(path, "external", null);
            }
            cursor = resolver.query(MediaStore.Audio.Media.getContentUriForPath(path), null,
                    MediaStore.Audio.Media.DATA + "=?", new String[] { path }, null);
        }

        return cursor;
    }

    @Override
    public Cursor getSongByUrl(String url) {
        // Single quotes are doubled so the path can sit inside a quoted SQL literal. Example:
        // O'Neil.mp3 becomes O''Neil.mp3.
        String baseUrl = url.replaceAll("'", "''");
        Cursor c = query(Media.EXTERNAL_CONTENT_URI, null, Media.DATA + "='" + baseUrl + "'", null, null);
        return c;
    }

    @Override
    public Cursor getSongs(int[] id, String[] projection) {
        if (id == null || id.length == 0) {
            throw new IllegalArgumentException("Illegal arguments ,ids can not be null");
        }
        StringBuffer buf = new StringBuffer();
        // Joins the ids with "or". Example: ids {3, 7, 9} give "_id=3 or _id=7 or _id=9". The last
        // id is appended after the loop so no trailing "or" is left.
        for (int i = 0; i < id.length - 1; i++) {
            buf.append(Media._ID + "=" + id[i]).append(" or ");
        }
        buf.append(Media._ID + "=" + id[id.length - 1]);
        return query(Media.EXTERNAL_CONTENT_URI, projection, buf.toString(), null, null);
    }

    @Override
    public Cursor getSongs(String[] projection) {
        // A null projection returns every column, which songsToArray relies on.
        return query(Media.EXTERNAL_CONTENT_URI, projection, null, null, Media.DEFAULT_SORT_ORDER);
    }

    @Override
    public Cursor getSongsByGenre(long genreId, String[] projection) {
        String[] genreMembersCols = { Audio.Genres.Members.AUDIO_ID, Audio.Genres.Members._ID };
        // Returns all columns of the members of the given genre, or null if the query fails.
        Cursor c = query(Audio.Genres.Members.getContentUri(EXTERNAL, genreId), null, null, null, null);
        return c;
    }

    @Override
    public Cursor getSongsFromAlbum(long albumId, String[] projection) {
        // Songs of one album ordered by title; getSongsFromArtist does the same for one artist.
        return query(Media.EXTERNAL_CONTENT_URI, projection, Media.ALBUM_ID + "=" + albumId, null, Media.TITLE);
    }

    @Override
    public Cursor getSongsFromArtist(long artistId, String[] projection) {
        return query(Media.EXTERNAL_CONTENT_URI, projection, Media.ARTIST_ID + "=" + artistId, null, Media.TITLE);
    }

    @Override
    public Cursor getSongsFromPlaylist(long playlistId, String[] projection) {
        Cursor c = null;

        try {
            String[] playlistCols = projection;
            // The default projection mixes member columns with media columns such as title and
            // duration. Rows are ordered by PLAY_ORDER, so the recent-play entries inserted with
            // order 0 sort first.
            if (projection == null) {
                playlistCols = new String[] { Audio.Playlists.Members.AUDIO_ID, Audio.Playlists.Members._ID, Audio.Media.ALBUM,
                        Audio.Media.ALBUM_ID, Audio.Media.ARTIST, Audio.Media.TITLE, Audio.Media.DATA, Audio.Media.DURATION
                        };
            }
            c = query(Audio.Playlists.Members.getContentUri(EXTERNAL, playlistId), playlistCols,
                    Audio.Playlists.Members.PLAYLIST_ID + "=" + playlistId, null, Audio.Playlists.Members.PLAY_ORDER);
            
        } catch (Exception e) {

        }
        return c;
    }

    @Override
    public boolean isSongInPlaylist(long songId, long playlistId) {
        boolean result = false;
        Cursor cursor = null;
        try {
            // Negative ids throw here but are caught below, so the method returns false for them.
            if (playlistId < 0 || songId < 0) {
                throw new IllegalArgumentException("illegal arguments fro isSongInPlaylist");
            }
            ContentResolver resolver = ctx.getContentResolver();
            cursor = query(Audio.Playlists.Members.getContentUri(EXTERNAL, playlistId), new String[] {
                    Audio.Playlists.Members._ID, Audio.Playlists.Members.AUDIO_ID, Audio.Playlists.Members.PLAY_ORDER },
                    null, null, Audio.Playlists.Members.PLAY_ORDER + " desc");

            if (cursor != null && cursor.getCount() > 0) {
                
                // Linear scan of all members, comparing AUDIO_ID with songId. It returns on the
                // first match; the finally block still closes the cursor.
                while (cursor.moveToNext()) {
                    
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow(Audio.Playlists.Members.AUDIO_ID));
                    if (id == songId) {
                        return true;
                    }
                }
                
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public Cursor queryAlbums(String like) {
        // The substring match wraps the escaped text in % wildcards. Any % or _ typed by the user
        // also acts as a LIKE wildcard.
        String s = like.replaceAll("'", "''");
        Cursor c = query(Audio.Albums.EXTERNAL_CONTENT_URI, null, Media.ALBUM + " LIKE '%" + s + "%'", null,
                Audio.Albums.DEFAULT_SORT_ORDER);
        return c;
    }

    @Override
    public Cursor queryArtists(String like) {
        String s = like.replaceAll("'", "''");
        Cursor c = query(Audio.Artists.EXTERNAL_CONTENT_URI, null, Media.ARTIST + " LIKE '%" + s + "%'", null,
                Audio.Artists.DEFAULT_SORT_ORDER);
        return c;
    }

    /**
     * Looks up the DRM content id stored for the given path.
     */
    @Override
    public String queryDcfContentId(String path) {
        // Returns the content id of the first record for the path, or null when none exists.
        String id = null;
        Cursor cursor = db.query(T_DCFINFO, DCF_COLUMNS, DCF_COLUMNS[1] + "=?", new String[] { String.valueOf(path) },
                null, null, null);
        if (cursor.getCount() == 0) {
            id = null;
            cursor.close();
        } else {
            cursor.moveToNext();
            id = cursor.getString(cursor.getColumnIndexOrThrow(DCF_COLUMNS[2]));
            cursor.close();
        }

        return id;
    }

    /**
     * Queries a download item.
     */
    @Override
    public DownloadItem queryDownloadItem(long itemId) {

        // Returns null when no row has the id. Otherwise the row is mapped back into a
        // DownloadItem, with songid assigned after construction.
        DownloadItem downloadItem = null;

        Cursor cursor = db.query(T_DOWNLOAD, DOWNLOAD_COLUMNS, DOWNLOAD_COLUMNS[0] + "=" + itemId, null, null, null,
                null);
        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            cursor.moveToNext();
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(DOWNLOAD_COLUMNS[0]));
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DOWNLOAD_COLUMNS[1]));
            String url = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_COLUMNS[2]));
            long timeStep = cursor.getLong(cursor.getColumnIndexOrThrow(DOWNLOAD_COLUMNS[3]));
            String fileName = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_COLUMNS[4]));
            String showName = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_COLUMNS[5]));
            long fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(DOWNLOAD_COLUMNS[6]));
            long downloadSize = cursor.getLong(cursor.getColumnIndexOrThrow(DOWNLOAD_COLUMNS[7]));
            int type = cursor.getInt(cursor.getColumnIndexOrThrow(DOWNLOAD_COLUMNS[8]));

            // OMA DRM information
            String contectId = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_COLUMNS[9]));
            String groupCode = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_COLUMNS[10]));
            String attachId = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_COLUMNS[11]));

            downloadItem = new DownloadItem(id, status, url, timeStep, fileName, showName, fileSize, downloadSize,
                    type, contectId, groupCode, attachId);

            downloadItem.m_songid = cursor.getLong(cursor.getColumnIndexOrThrow(DOWNLOAD_COLUMNS[12]));

            downloadItem.setItemId(id);

            cursor.close();

        }

        return downloadItem;
    }

    /**
     * Queries the download items, optionally filtered by status.
     */
    @Override
    public Cursor queryDownloadList(Integer status) {
        Cursor cursor;

        // A null status returns every download row. Otherwise only rows with that status code are
        // returned.
        if (status == null) {
            cursor = db.query(T_DOWNLOAD, DOWNLOAD_COLUMNS, null, null, null, null, null);
        } else {
            cursor = db.query(T_DOWNLOAD, DOWNLOAD_COLUMNS, DOWNLOAD_COLUMNS[1] + "=" + status, null, null, null, null);
        }

        return cursor;
    }

    @Override
    public Cursor queryGenres(String like) {
        String s = like.replaceAll("'", "''");
        Cursor c = query(Audio.Genres.EXTERNAL_CONTENT_URI, null, Audio.Genres.NAME + " LIKE '%" + s + "%'", null,
                Audio.Genres.DEFAULT_SORT_ORDER);
        return c;
    }

    @Override
    public Playlist queryPlaylist(long id) {
        try {
            // Returns null both when no row matches and when the query throws.
            Cursor c = db.query(T_PLAYLIST, null, "_id" + "=" + id, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                Playlist pl = new Playlist();
                pl.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                pl.setName(c.getString(c.getColumnIndexOrThrow("name")));
                c.close();
                return pl;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }

    @Override
    public Playlist queryPlaylist(String name) {
        // A null name throws NullPointerException from replaceAll, before the try. The name is
        // embedded as a quoted literal after its single quotes are doubled.
        String s = name.replaceAll("'", "''");
        try {
            Cursor c = db.query(T_PLAYLIST, null, "name" + "=\'" + s + "\'", null, null, null, null);
            if (c != null && c.moveToFirst()) {
                Playlist pl = new Playlist();
                pl.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                pl.setName(c.getString(c.getColumnIndexOrThrow("name")));
                c.close();
                return pl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;

    }

    @Override
    public Cursor querySongs(String like, String[] what) {
        String s = like.replaceAll("'", "''");
        // Matches songs whose title contains the text, returning only the columns named in what.
        Cursor c = query(Media.EXTERNAL_CONTENT_URI, what, Media.TITLE + " LIKE '%" + s + "%'", null, Media.DEFAULT_SORT_ORDER);
        return c;
    }

  
    @Override
    public void setRingTone(long toneId) {
        ContentResolver resolver = ctx.getContentResolver();
        Uri songUri = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, toneId);
        try {
            ContentValues values = new ContentValues(2);
            values.put(Media.IS_RINGTONE, "1");
            values.put(Media.IS_ALARM, "1");
            values.put(Media.IS_NOTIFICATION, "1");
            resolver.update(songUri, values, null, null);
        } catch (UnsupportedOperationException ex) {
            Log.e(TAG, "couldn't set ringtone flag for id " + toneId);
            return;
        }
        String[] cols = new String[] { Media._ID, Media.DATA, Media.TITLE };

        String where = Media._ID + "=" + toneId;
        Cursor cursor = query(Media.EXTERNAL_CONTENT_URI, cols, where, null, null);

        try {
            if (cursor != null && cursor.getCount() == 1) {
                // Set the system setting to make this the current ringtone
                logger.e("Update Setting");
                cursor.moveToFirst();
                Settings.System.putString(resolver, Settings.System.RINGTONE, songUri.toString());
                // Column 2 is TITLE, following the order of cols.
                String message = ctx.getString(R.string.ringtone_set, cursor.getString(2));
                Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public void updatePlaylist(Playlist pl) throws PersistentException {

        // Rejects null playlists and non-positive ids. Any existing playlist with the new name
        // blocks the rename with code 100, including this playlist keeping its own name.
        if (pl == null || pl.getId() <= 0) {
            throw new IllegalArgumentException("not valid playlist");
        }

        if (queryPlaylist(pl.getName()) != null) {
            throw new PersistentException(100);
        }

        ContentValues cv = new ContentValues();
        cv.put("name", pl.getName());
        db.update(T_PLAYLIST, cv, "_id" + "=" + pl.getId(), null);
    }

    @Override
    public void updateSong(long id) {
    }

    @Override
    public ArrayList songsToArray() {
        ArrayList list = new ArrayList();
        Cursor cursor = getSongs(null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                MusicItem mi = new MusicItem();
                mi.album = cursor.getString(cursor.getColumnIndexOrThrow(Media.ALBUM));
                mi.albumId = cursor.getInt(cursor.getColumnIndexOrThrow(Media.ALBUM_ID));
                mi.id = cursor.getLong(cursor.getColumnIndexOrThrow(Media._ID));
                mi.url = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
                mi.name = cursor.getString(cursor.getColumnIndexOrThrow(Media.TITLE));
                mi.artist = cursor.getString(cursor.getColumnIndexOrThrow(Media.ARTIST));
                mi.duration = cursor.getLong(cursor.getColumnIndexOrThrow(Media.DURATION));
                list.add(mi);
            } while (cursor.moveToNext());

        }
        return list;
    }

    /**
     * Updates the DRM content id stored for the given path.
     */
    @Override
    public int updateDcfInfo(String filePath, String contentId) {
        // Rewrites the content id for an existing path and returns the number of rows changed, 0
        // when no record exists.
        ContentValues values = new ContentValues();
        values.put(DCF_COLUMNS[1], filePath);
        values.put(DCF_COLUMNS[2], contentId);
        return db.update(T_DCFINFO, values, DCF_COLUMNS[1] + "=?", new String[] { String.valueOf(filePath) });
    }

    /**
     * Updates a download item.
     */
    @Override
    public int updateDownloadItem(DownloadItem item) {
        // Writes only status, url, timestep, showname, downloadsize and songid. Filename,
        // filesize, type and the DRM columns keep the values from createDownloadItem. Returns the
        // number of rows updated.
        ContentValues values = new ContentValues();

        values.put(DOWNLOAD_COLUMNS[1], item.getStatus());
        values.put(DOWNLOAD_COLUMNS[2], item.getUrl());
        values.put(DOWNLOAD_COLUMNS[3], item.getTimeStep());
        values.put(DOWNLOAD_COLUMNS[5], item.getShowName());
        values.put(DOWNLOAD_COLUMNS[7], item.getDownloadSize());
        values.put(DOWNLOAD_COLUMNS[12], item.m_songid);
        return db.update(T_DOWNLOAD, values, DOWNLOAD_COLUMNS[0] + "=" + item.getItemId(), null);
    }

}
