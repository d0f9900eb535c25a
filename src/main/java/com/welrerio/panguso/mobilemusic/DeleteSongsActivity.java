/*
 * Shows songs from one source, picked by intent extras, in a multi-choice list. After confirmation
 * it either removes the checked songs from a playlist or deletes them from the music database and
 * their files from storage. onSubCreate chooses the cursor and binds it. The options menu checks
 * or unchecks rows, or opens dialog 1 once at least one row is checked, and the dialog's OK
 * handler reads each checked row from that same cursor. mPlaylistId, set from the "playlistId"
 * extra, switches the menu label, the dialog text and the OK handler to removing from the
 * playlist; onSubResume sets the title from the extras.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentDao;
import com.welrerio.panguso.mobilemusic.persistent.Playlist;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.io.File;

import unnamed.ActivityRegistry;

/**
 * Activity for deleting songs
 */

public class DeleteSongsActivity extends AbstractMusicListActivity {
    private static final MyLogger logger = MyLogger
            .getLogger("DeleteSongsActivity");

    private static final int ITEM_ID_SAVE = 1;
    private static final int ITEM_ID_CANCEL = 2;
    private static final int ITEM_ID_SELECT_ALL = 3;
    private static final int ITEM_ID_UNSELECT = 4;
    /**
     * Source ids from the intent extras; -1 means the extra was absent.
     */
    private long artistId = -1;
    private long albumId = -1;
    private long genreId = -1;
    Cursor cursor;
    /**
     * Playlist whose songs are listed; -1 means checked songs are deleted outright.
     */
    long mPlaylistId;
    PersistentDao dao;

    /**
     * Projection for the artist, album and all-song queries; the delete handler reads _id and
     * _data from it.
     */
    String[] cols = new String[] { "_id",
            "_data", "title",
            "artist", "duration",
            "album", "album_id" };

    private String mSearchString = null;

    /**
     * Checks or unchecks every list row for the select-all and unselect-all items.
     */
    private void selectAllItems(boolean flag) {

        ListView lv = getListView();
        if (lv != null) {
            int size = lv.getCount();
            for (int i = 0; i < size; ++i) {
                lv.setItemChecked(i, flag);
            }
        }
    }

    /**
     * Only id 1 builds a dialog; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
        case 1:
            int title = R.string.delete;
            int message = R.string.delete_songs_msg;
            // Title and message switch to the remove wording when a playlist is shown.
            if (mPlaylistId != -1) {
                title = R.string.remove_from_playlist;
                message = R.string.confirm_remove_from_playlist;
            }
            dialog = new AlertDialog.Builder(this).setIcon(
                    android.R.drawable.ic_dialog_alert).setTitle(title)
                    .setMessage(message).setPositiveButton(
                            android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    ListView lv = (ListView) getListView();
                                    

                                    // List positions equal cursor positions because the adapter
                                    // wraps this same cursor, so moveToPosition reaches the
                                    // checked song's row.
                                    SparseBooleanArray ckList = lv
                                            .getCheckedItemPositions();
                                    int count = ckList.size();

                                    for (int i = 0; i < count; ++i) {
                                        if (ckList.valueAt(i)) {
                                            // Playlist mode removes each checked row's _id from
                                            // the playlist, one DAO call per song, and leaves the
                                            // file in place.
                                            if (mPlaylistId != -1) {
                                                cursor.moveToPosition(ckList
                                                        .keyAt(i));

                                                long[] songids = new long[1];
                                                songids[0] = cursor
                                                        .getLong(cursor
                                                                .getColumnIndexOrThrow("_id"));
                                                dao
                                                .deleteSongsFromPlaylist(
                                                        mPlaylistId,
                                                        songids);
                                            } else {
                                                // Delete mode removes the database row before the
                                                // file; an exception for one song is logged and the
                                                // loop goes on with the next.
                                                try{
                                                    cursor.moveToPosition(ckList.keyAt(i));
                                                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                                                    String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                                                    // a song that is currently playing is not deleted
                                                    if((service == null) || !path.equals(service.getCurrentUrl()) || !service.isPlaying()){
                                                        dao.deleteSong(id);
                                                        File file = new File(path);
                                                        if(file.exists())
                                                            file.delete();
                                                    }
                                                }catch (Exception e) {
                                                    Log.e("DeleteSongsActivity",e.getMessage());
                                                }
                                            }
                                        }
                                    }

                                    // RESULT_OK is returned even when some songs were skipped or
                                    // failed.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    dismissDialog(id);
                                }
                            }).create();
            break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first item's label reads remove or delete depending on mPlaylistId; the other three
        // items are the same in both modes.
        if (mPlaylistId != -1) {
            menu.add(0, ITEM_ID_SAVE, 0, R.string.remove_from_playlist).setIcon(
                    this.getResources().getDrawable(R.drawable.cmcc_toolbar_del));
        } else {
            menu.add(0, ITEM_ID_SAVE, 0, R.string.delete).setIcon(
                    this.getResources().getDrawable(R.drawable.cmcc_toolbar_del));            
        }
        menu.add(0, ITEM_ID_CANCEL, 1, R.string.discard).setIcon(
                this.getResources().getDrawable(R.drawable.cmcc_toolbar_cancel));
        menu.add(0, ITEM_ID_SELECT_ALL, 2, R.string.select_all).setIcon(
                this.getResources().getDrawable(
                        R.drawable.cmcc_toolbar_selectall));
        menu.add(0, ITEM_ID_UNSELECT, 3, R.string.unselect_all).setIcon(
                this.getResources().getDrawable(
                        R.drawable.cmcc_toolbar_clearall));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case ITEM_ID_SAVE: {
            ListView lv = getListView();                               
            // The sparse array can keep unchecked positions with value false, so it is scanned for
            // one true value: {3: false} shows the no-songs toast, while {3: false, 6: true} opens
            // dialog 1.
            SparseBooleanArray ckList = lv
                    .getCheckedItemPositions();
            int count = ckList.size();
            boolean bDelete = false;
            for (int i = 0; i < count; ++i) {
                if (ckList.valueAt(i)) {
                    bDelete = true;
                    break;
                }
            }

            if (bDelete) {
                showDialog(1);
            } else {
                Toast
                        .makeText(this, R.string.no_songs_selected,
                                Toast.LENGTH_SHORT).show();
            }
            break;
        }
        case ITEM_ID_CANCEL:
            // Cancel finishes with RESULT_CANCELED; every item then returns the superclass result.
            setResult(RESULT_CANCELED);

            finish();
            break;
        case ITEM_ID_SELECT_ALL:
            selectAllItems(true);
            break;
        case ITEM_ID_UNSELECT:
            selectAllItems(false);
            break;

        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSubCreate(Bundle icicle) {
        setContentView(R.layout.playlist_songs);
        ActivityRegistry.getInstance().register(this);
        Intent first = getIntent();
        dao = MusicDao.getInstance(this);
        
        // Extras are read in the order artist, album, genre, playlist, and each one present
        // replaces cursor, so with both albumId and playlistId set the playlist's songs are
        // listed.
        artistId = first.getLongExtra("artistId", -1);
        if (artistId != -1) {
            cursor = dao.getSongsFromArtist(artistId, cols);
        }

        albumId = first.getLongExtra("albumId", -1);
        if (albumId != -1) {
            cursor = dao.getSongsFromAlbum(albumId, cols);
        }
        genreId = first.getLongExtra("genreId", -1);
        if (genreId != -1) {
            // Genre and playlist cursors use the default projection. A null one returns at once,
            // which leaves the list without an adapter and skips the error message below.
            cursor = dao.getSongsByGenre(genreId, null);
            if (cursor == null) {
                return;
            }
        }
        
        mPlaylistId = first.getLongExtra("playlistId", -1);
        if (mPlaylistId != -1) {
            cursor = dao.getSongsFromPlaylist(mPlaylistId, null);
            
            if (cursor == null) {
                return;
            }
        }
        // The "search" extra is read only when none of the four ids is set: without it all songs
        // are listed, and with it the songs are filtered by the string.
        if ((genreId == -1) && (albumId == -1) && (artistId == -1)
                && (mPlaylistId == -1)) {
            mSearchString = first.getStringExtra("search");
            if (mSearchString == null) {
                cursor = dao.getSongs(cols);
            } else {
                cursor = dao.querySongs(mSearchString, cols);
            }
        }
        // A null cursor shows the database error instead of binding the list.
        if (cursor == null) {
            MusicUtils.displayDatabaseError(this);
        } else {
            ListView lv = this.getListView();
            lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            cols = new String[] { "_data",
                    "title", "artist",
                    "duration" };

            if (cursor != null) {
                SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                        android.R.layout.simple_list_item_multiple_choice, cursor,
                        new String[] { "title" },
                        new int[] { android.R.id.text1 });

                getListView().setAdapter(adapter);
            }
        }
    }
    
    @Override  
    protected void onSubDestroy() {
        ActivityRegistry.getInstance().unregister(this);
        super.onSubDestroy();
    }    

    @Override
    protected void onSubResume() {
        super.onSubResume();
        
        Intent intent = getIntent();
        // The title comes from the "title" extra, or the local-music label when that extra is
        // absent. "<unknown>" becomes the localized unknown artist or album name, and built-in
        // playlist names become their localized labels.
        String title = null;
        if (null != intent) {
            title = intent.getStringExtra("title");
            if (title == null) {
                title = getText(R.string.local_music).toString();
            }
        }
        if (artistId != -1) {
            if (title.equalsIgnoreCase("<unknown>")) {
                title = getText(R.string.unknown_artist_name).toString();
            }
        }
        if (albumId != -1) {
            if (title.equalsIgnoreCase("<unknown>")) {
                title = getText(R.string.unknown_album_name).toString();
            }
        }

        if (mPlaylistId != -1) {
            PersistentDao dao = MusicDao.getInstance(this);
            Playlist playlist = dao.queryPlaylist(mPlaylistId);
            if (null == playlist) {
                logger.e("Got playlist error!");
            } else {
                String name = playlist.getName();
                if (name != null
                        && name.equalsIgnoreCase(
                                "my favorites")) {
                    title = getText(R.string.default_local_pls_myfav)
                            .toString();
                } else if (name != null
                        && name.equalsIgnoreCase(
                                "recent play")) {
                    title = getText(R.string.default_local_pls_recent)
                            .toString();
                } else if (name != null
                        && name.equalsIgnoreCase(
                                "recent download")) {
                    title = getText(R.string.default_local_pls_dld).toString();
                }
            }
        }

        // The computed title is shown only when a source id was given; the all-songs and search
        // lists use the tracks label.
        setTitle(((genreId != -1) || (albumId != -1) || (artistId != -1) || (mPlaylistId != -1)) ? title
                : getText(R.string.tracks).toString());
    }

}
