/*
 * Lets the user create a playlist or edit an existing one by naming it and checking songs in a
 * multi-choice list of all songs. onSubCreate reads the "pid" extra into pid (-1 means create),
 * fills the name field and title, binds the song cursor and pre-checks the songs already in an
 * edited playlist. save() creates or renames the playlist and clears its songs when editing. It
 * then adds the checked songs to the playlist it looks up by name, so the name it settles on must
 * match the stored one. The save menu item, the confirm dialog and the back key reach save() only
 * after checking that the trimmed name is not empty.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentException;
import com.welrerio.panguso.mobilemusic.persistent.Playlist;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.util.Vector;

import unnamed.ActivityRegistry;

/**
 * Activity for creating playlist
 */
public class CreatePlaylistActivity extends AbstractMusicActivity {

    private static final MyLogger logger = MyLogger.getLogger("CreatePlaylistActivity");

    /**
     * Menu item ids: onCreateOptionsMenu adds them with these ids and onOptionsItemSelected
     * switches on them.
     */
    private static final int ITEM_ID_SAVE = 1;
    private static final int ITEM_ID_CANCEL = 2;
    private static final int ITEM_ID_SELECT_ALL = 3;
    private static final int ITEM_ID_UNSELECT = 4;
    
    private static final String TAG = "";
    
    EditText editText;

    private ListView view;
    /**
     * Id of the playlist being edited, read from the "pid" extra; -1 means save() creates a new
     * playlist.
     */
    private long pid = -1;
    private Vector checked_pos = new Vector();
    private String previous_name;

    /**
     * This method is used to check the playlist name
     */
    private void checkName(String name) throws PersistentException {
        // Rejects names that collide with a built-in playlist, by its localized label or its
        // stored English name. The trimmed, lower-cased input is compared with each lower-cased
        // entry, so " My Favorites " throws PersistentException with cause code 100, the code
        // save() handles as a taken name.
        String prList[] = {
                getText(R.string.default_local_pls_myfav).toString(),
                getText(R.string.default_local_pls_recent).toString(),
                getText(R.string.default_local_pls_dld).toString(),
                "my favorites",
                "recent play",
                "recent download"
        };
        for (int i = 0; i < prList.length; ++i) {
            if (name.trim().toLowerCase().equals(prList[i].toLowerCase()))
                throw new PersistentException(100);
        }
    }

    /**
     * Linear search used by onSubCreate to test each adapter row id against the playlist's song
     * ids; an empty ids array gives false.
     */
    private boolean inArray(long id, long[] ids) {
        for (int i = 0; i < ids.length; ++i) {
            if (id == ids[i])
                return true;
        }
        return false;
    }

    /**
     * @param autoName
     *            false - cann't create playlist while name is duplicated
     *            true - create playlist automatically
     * @return return true while the playlist could not be saved
     */
    final boolean save(boolean autoName) {
        String name;
        name = editText.getText().toString().trim();

        logger.d("Playlist name is: " + name);

        PersistentDao dao = MusicDao.getInstance(this);
        if (null == name || name.trim().length() == 0) {
            // do nothing
        } else {
            try {
                // New playlist: checkName can throw code 100 before anything is created, which
                // sends control to the catch below.
                if (pid == -1) {
                    checkName(name);
                    // Create playlist records
                    dao.createPlaylist(name);
                } else {
                    // Editing: if no playlist has this pid, nothing is created or renamed here,
                    // and the lookup by name further down decides whether the songs can be saved.
                    Playlist playlist = dao.queryPlaylist(pid);
                    if (playlist != null) {

                        // The built-in playlists are never renamed. Their field shows the localized
                        // label, so the stored name is kept for the lookup by name below.
                        if (playlist.getName().equalsIgnoreCase("my favorites")
                                || playlist.getName().equalsIgnoreCase("recent play")
                                || playlist.getName().equalsIgnoreCase("recent download"))
                            name = playlist.getName();
                        else if (!playlist.getName().equals(name)) {
                            // A changed name is checked against the built-in names before the
                            // rename is stored; an unchanged name skips both steps.
                            checkName(name);
                            playlist.setName(name);
                            dao.updatePlaylist(playlist);
                        }

                        // The songs are cleared on every edit, so the checked list below replaces
                        // the playlist's contents instead of adding to them; unchecking every song
                        // adds none back.
                        dao.deleteSongsFromPlaylist(playlist.getId());
                    }
                }
            } catch (PersistentException expt) {
                // 100: playlist name already exists
                if (expt.getCauseCode() == 100) {
                    // Only cause code 100 is handled. With autoName the name gets the first free
                    // numeric suffix; without it a toast is shown and true is returned, so the
                    // activity stays open.
                    if (autoName) {
                        String temp = name;
                        int index = 1;
                        while (true) {
                            // Suffixes start at 1, so the bare name is never retried: if "Rock 1"
                            // exists and "Rock 2" does not, temp becomes "Rock 2" after two
                            // queries.
                            temp = name + " " + String.valueOf(index);
                            if (dao.queryPlaylist(temp) == null)
                                break;
                            index++;
                        }

                        try {
                            if (pid == -1) {
                                // Create playlist records
                                dao.createPlaylist(temp);
                            } else {
                                // Rename the edited playlist and clear its songs
                                Playlist edited = dao.queryPlaylist(pid);
                                edited.setName(temp);
                                dao.updatePlaylist(edited);
                                dao.deleteSongsFromPlaylist(edited.getId());
                            }
                            // name follows the stored playlist so that the lookup by name below
                            // finds it; if the retry throws, name keeps the rejected value.
                            name = temp;
                        }
                        catch (PersistentException e) {
                        }
                    } else {
                        Toast.makeText(this, R.string.duplicate_playlist, Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
            }

            // Save songs to playlist
            SparseBooleanArray ckList = view.getCheckedItemPositions();

            // The sparse array can also hold positions that were unchecked again (value false).
            // Only the checked ones are added.
            int count = ckList.size();
            if (count > 0) {
                Cursor c = null;
                long[] items = new long[count];
                int checkedCount = 0;
                for (int i = 0; i < count; ++i) {
                    if (ckList.valueAt(i)) {
                        // getItemAtPosition on a cursor-backed list returns the adapter's cursor
                        // moved to that row, so the _id read next belongs to the checked song.
                        c = (Cursor) view.getItemAtPosition(ckList.keyAt(i));
                        int cindex = c
                                .getColumnIndexOrThrow("_id");
                        long itemid = c.getLong(cindex);
                        items[checkedCount++] = itemid;
                    }
                }
                // The playlist is found by name rather than by pid, so one path serves new,
                // renamed and auto-suffixed playlists; a miss shows a toast and returns true
                // without finishing.
                Playlist playlist = dao.queryPlaylist(name);
                if (playlist != null) {
                    // With positions {2: true, 5: false, 7: true}, count is 3 but only two ids are
                    // stored, and copyOf trims items to length 2 before the DAO call.
                    dao.addSongsToPlaylist(playlist.getId(), java.util.Arrays.copyOf(items, checkedCount));
                } else {
                    logger.e("save(), do not find playlist");
                    Toast.makeText(this, R.string.cant_save_playlist, Toast.LENGTH_SHORT).show();
                    return true;
                }
            }
        }

        // Reached after the songs are saved, and also for an empty name, which every caller rules
        // out first.
        setResult(RESULT_OK);

        finish();

        return false;
    }

    /**
     * Checks or unchecks every row of the song list for the select-all and unselect-all items;
     * does nothing until onSubCreate has bound view.
     */
    private void set(boolean b) {
        ListView lv = null;
        if( view != null) {
            lv = view;
        }else 
            return;
        int size=lv.getCount();
            for(int i=0;i<size;i++){
                lv.setItemChecked(i,b);
            }
        }

    /**
     * Builds the same confirm dialog whatever the id. OK saves with autoName false, so a taken
     * name only shows a toast, and an empty name shows a prompt and leaves the activity open. No
     * dismisses the dialog and finishes with RESULT_OK without saving.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        dialog = new AlertDialog.Builder(this).setIcon(
                android.R.drawable.ic_dialog_alert).setMessage(
                R.string.save_confirm).setPositiveButton(
                android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        String tmp = editText.getText().toString().trim();
                        if (null == tmp || tmp.equals("")) {
                            Toast.makeText(
                                    CreatePlaylistActivity.this,
                                    getText(R.string.input_playlist_name),
                                    Toast.LENGTH_SHORT).show();
                        } else
                            save(false);
                    }
                }).setNegativeButton(android.R.string.no,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                            int whichButton) {
                        dismissDialog(id);
                        setResult(RESULT_OK);
                        finish();
                        
                    }

                }).create();

        return dialog;
    }

    /**
     * Adds the four items in display order 0 to 3 with toolbar icons; onOptionsItemSelected reads
     * the same ids.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        menu.add(0, ITEM_ID_SAVE, 0, android.R.string.ok).setIcon(
                this.getResources().getDrawable(R.drawable.cmcc_toolbar_confirm));
        menu.add(0, ITEM_ID_CANCEL, 1, android.R.string.cancel).setIcon(
                this.getResources().getDrawable(R.drawable.cmcc_toolbar_cancel));
        menu.add(0, ITEM_ID_SELECT_ALL, 2, R.string.select_all).setIcon(
                this.getResources().getDrawable(
                        R.drawable.cmcc_toolbar_selectall));
        menu.add(0, ITEM_ID_UNSELECT, 3, R.string.unselect_all).setIcon(
                this.getResources().getDrawable(
                        R.drawable.cmcc_toolbar_clearall));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back saves instead of leaving. With external storage not mounted the activity finishes with
     * RESULT_CANCELED, and an empty name only shows a prompt. Otherwise the result of save(true)
     * is returned: true when saving failed and the activity stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return true;
                }
                String tmp = editText.getText().toString().trim();
                if (null == tmp || tmp.equals("")) {
                    Toast.makeText(this, getText(R.string.input_playlist_name),
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
                else
                    return save(true);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Save needs mounted external storage and a non-empty name, or only a toast appears; every
     * case still returns the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ITEM_ID_SAVE:
            {
                if (!Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(this,
                            getText(R.string.unmounted_sdcard_message),
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                String m = editText.getText().toString().trim();
                if (null == m || m.equals("")) {
                    Toast.makeText(this, getText(R.string.input_playlist_name),
                            Toast.LENGTH_SHORT).show();
                } else {
                    save(false);
                }
            }
                break;
            case ITEM_ID_CANCEL:
                setResult(RESULT_CANCELED);

                finish();
                break;
            case ITEM_ID_SELECT_ALL:
                set(true);
                break;
            case ITEM_ID_UNSELECT:
                set(false);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSubCreate(Bundle icicle) {
        // Registered here and unregistered in onSubDestroy.
        ActivityRegistry.getInstance().register(this);
        PersistentDao dao = MusicDao.getInstance(this);
        Playlist playlist = null;
        Cursor c = null;

        // get pid

        Intent term = getIntent();
        if (null != term) {
            // pid is read before the layout is set up because the title, the name field and the
            // pre-checked songs all depend on whether a playlist is found for it.
            pid = term.getLongExtra("pid", -1);
            if (pid != -1) {
                playlist = dao.queryPlaylist(pid);
            }
        }

        setContentView(R.layout.create_playlist);

        view = (ListView) findViewById(R.id.widget39);
        view.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        editText = (EditText) findViewById(R.id.widget30);

        // update title
        if (null != playlist) {
            // Built-in playlists show their localized label in a disabled field that takes no
            // input, which is why save() keeps their stored name instead of the field text.
            String name = playlist.getName();
            if (name.equalsIgnoreCase("my favorites")) {
                name = getText(R.string.default_local_pls_myfav).toString();
                editText.setEnabled(false);
                editText.setInputType(InputType.TYPE_NULL);
            } else if (name.equalsIgnoreCase("recent play")) {
                name = getText(R.string.default_local_pls_recent).toString();
                editText.setEnabled(false);
                editText.setInputType(InputType.TYPE_NULL);
            } else if (name.equalsIgnoreCase("recent download")) {
                name = getText(R.string.default_local_pls_dld).toString();
                editText.setEnabled(false);
                editText.setInputType(InputType.TYPE_NULL);
            }
            editText.setText(name);
            previous_name = name;
            setTitle(name);
        } else {
            // For a new playlist the default label is used when no playlist has it. If it is
            // taken, suffixes 1, 2, ... are tried: with the label and label + " 1" both stored,
            // the field gets label + " 2". The field text is set only when a suffix was needed.
            String temp_name = getText(R.string.new_playlist).toString();
            // to get a different name
            Playlist cs = dao.queryPlaylist(temp_name);
            if (cs != null) {
                int index = 1;
                while (true) {
                    temp_name = getText(R.string.new_playlist).toString();
                    temp_name = temp_name + " " + String.valueOf(index);
                    if ((cs = dao.queryPlaylist(temp_name)) == null) {
                        break;
                    }
                    index++;
                }
                editText.setText(temp_name);
            }
            setTitle(R.string.create_playlist);
        }
        // The projection includes _id because CursorAdapter needs that column, and both save() and
        // the pre-check read row ids from it.
        c = dao.getSongs(new String[] {"_id",
                "title" });
        if (c != null) {
            final SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                    android.R.layout.simple_list_item_multiple_choice, c,
                    new String[] { "title" },
                    new int[] { android.R.id.text1 });

            view.setAdapter(adapter);
            if (playlist != null) {
                c = dao.getSongsFromPlaylist(playlist.getId(), null);
                if (c != null) {
                    // Each stored song's audio_id is collected here. Every adapter row whose _id
                    // is among these ids is then checked, and its position is recorded in
                    // checked_pos.
                    long[] ids = new long[c.getCount()];
                    for (int i = 0; c.moveToNext(); i++) {
                        int contentIndex = c.getColumnIndexOrThrow("audio_id");
                        ids[i] = c.getLong(contentIndex);
                    }

                    if (c != null && c.getCount() != 0) {
                        int tot = adapter.getCount();
                        long id;
                        for (int j = 0; j < tot; j++) {
                            id = adapter.getItemId(j);
                            if (inArray(id, ids)) {
                                view.setItemChecked(j, true);
                                checked_pos.add(Integer.valueOf(j));
                            }
                        }
                    }
                }
            }
        }

    }
    
    @Override  
    protected void onSubDestroy() {
        // Balances the register call in onSubCreate before the base teardown runs.
        ActivityRegistry.getInstance().unregister(this);
        super.onSubDestroy();
    }

    @Override
    protected void onSubResume() {

    }

    @Override
    protected void onSubPause() {

    }

}
