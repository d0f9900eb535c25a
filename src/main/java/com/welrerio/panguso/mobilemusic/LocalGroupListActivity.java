/*
 * Turns a media store cursor into an in-memory ArrayListCursor of four columns and binds it to a
 * SimpleCursorAdapter. Subclasses fetch their cursor in onSubResume, pass it to showStoreRows, and
 * supply title, songsExtra and songsTitleColumn. A click reads mCursor at the clicked position to
 * build the SongsBrowserActivity intent. A null cursor leads through displayDatabaseError to
 * onActivityResult, which retries onSubResume.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;

import java.util.ArrayList;

import unnamed.ActivityRegistry;

/**
 * Base of the local music's group lists (albums, artists, genres, playlists): rows of _id, icon,
 * shown title and stored name; a row opens its songs in SongsBrowserActivity.
 */
public abstract class LocalGroupListActivity extends AbstractMusicListActivity {

	/**
	 * Column indexes are 0 _id, 1 icon, 2 title and 3 name; songsTitleColumn returns one of these.
	 */
	private static final String[] COLUMNS = new String[] { "_id", "icon", "title", "name" };
	private static final String[] FROM = new String[] { "icon", "title" };
	private static final int[] TO = new int[] { R.id.listicon1, R.id.text1 };

	/**
	 * Holds the copied rows after the store cursor is closed; clicks read it by position.
	 */
	protected Cursor mCursor;

	/** The SongsBrowserActivity extra that takes a row's id. */
	protected abstract String songsExtra();

	/** The column whose text SongsBrowserActivity takes as its title. */
	protected int songsTitleColumn() {
		return 2;
	}

	/** The title shown for a stored name. */
	protected String title(String name) {
		return name;
	}

	@Override
	protected void onSubCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mobilemusic_mainonlinelist);
		// Both subclasses call super first, so the layout and registration come before their own
		// setup.
		ActivityRegistry.getInstance().register(this);
	}

	@Override
	protected void onSubDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		super.onSubDestroy();
	}

	/** Lists a media store cursor's rows; without one, waits for the media store. */
	protected final void showStoreRows(Cursor c, String column, int icon) {
		if (c == null) {
			MusicUtils.displayDatabaseError(this);
			return;
		}
		showRows(c, column, icon);
	}

	/** Lists the rows of c (closed here), their name in column; a null c lists none. */
	protected final void showRows(Cursor c, String column, int icon) {
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		if (c != null) {
			while (c.moveToNext()) {
				// The name column index is looked up on every row; a missing column throws.
				String name = c.getString(c.getColumnIndexOrThrow(column));
				ArrayList<Object> row = new ArrayList<Object>();
				row.add(Long.valueOf(c.getLong(c.getColumnIndexOrThrow("_id"))));
				row.add(Integer.valueOf(icon));
				row.add(title(name));
				// A null name is stored as UNKNOWN_STRING, while the title column holds whatever
				// title returns. A null album name, for example, shows the localized unknown album
				// text there.
				row.add(name == null ? MediaStore.UNKNOWN_STRING : name);
				rows.add(row);
			}
			// The store cursor is closed once copied, so callers must not use it afterwards.
			c.close();
		}
		mCursor = new ArrayListCursor(COLUMNS, rows);
		setListAdapter(new SimpleCursorAdapter(this, R.layout.cmcc_list_2, mCursor, FROM, TO));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		mCursor.moveToPosition(position);
		Intent intent = new Intent(this, SongsBrowserActivity.class);
		// id is the row's _id column, as SimpleCursorAdapter reports it.
		intent.putExtra(songsExtra(), id);
		intent.putExtra("title", mCursor.getString(songsTitleColumn()));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request 1 is the wait for the media store started by MusicUtils.displayDatabaseError
		if (requestCode == 1) {
			// Cancelling the wait closes the screen; any other result reloads the rows.
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				onSubResume();
			}
		}
	}
}
