/*
 * Builds on LocalGroupListActivity by supplying the rows, the title formatting and the extra key
 * for the songs screen. onSubCreate fixes the mode from the intent once. onSubResume queries the
 * DAO again each time, so edits made in CreatePlaylistActivity show up on return. Only local mode
 * gets the create option and the context menu, whose edit and delete work on the row id the menu
 * reports.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentDao;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;

/**
 * The local playlists, or with the extra type=online the online histories (recent plays and
 * favourites). A row opens its songs in SongsBrowserActivity; local playlists are created and
 * edited in CreatePlaylistActivity.
 */
public class PlaylistActivity extends LocalGroupListActivity {

	/**
	 * Ids start at Menu.FIRST; create is an options item, while edit and delete are context items.
	 */
	private static final int ITEM_CREATE = Menu.FIRST;
	private static final int ITEM_EDIT = Menu.FIRST + 1;
	private static final int ITEM_DELETE = Menu.FIRST + 2;

	private boolean mOnline = false;
	private PersistentDao mDao;

	@Override
	protected void onSubCreate(Bundle savedInstanceState) {
		super.onSubCreate(savedInstanceState);
		// A missing extra or any other value gives local mode.
		mOnline = "online".equals(getIntent().getStringExtra("type"));
		setTitle(mOnline ? R.string.online_playlist : R.string.local_playlist);
		mDao = MusicDao.getInstance(this);
		if (!mOnline) {
			registerForContextMenu(getListView());
		}
	}

	@Override
	protected void onSubResume() {
		// Rows show the "name" column, with the same icon on every row.
		showRows(mOnline ? mDao.getHistorys() : mDao.getPlaylists(), "name", R.drawable.cmcc_list_playlist);
	}

	@Override
	protected String title(String name) {
		return MusicUtils.changeString(name, this);
	}

	@Override
	protected String songsExtra() {
		// The extra key differs by mode: historyId for online histories, pid for local playlists,
		// the same key that ITEM_EDIT uses.
		return mOnline ? "historyId" : "pid";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!mOnline) {
			menu.add(0, ITEM_CREATE, 0, R.string.create_playlist).setIcon(
					getResources().getDrawable(R.drawable.cmcc_toolbar_music_playlist));
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ITEM_CREATE) {
			startActivity(new Intent(this, CreatePlaylistActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// mCursor, from the superclass, is moved to the pressed row; column 2 gives the header and
		// column 3 the name that isDefault tests.
		mCursor.moveToPosition(info.position);
		menu.setHeaderTitle(mCursor.getString(2));
		// The ITEM_EDIT entry is offered for every row.
		menu.add(0, ITEM_EDIT, 0, R.string.add_to_playlist);
		// the three default playlists stay
		if (!isDefault(mCursor.getString(3))) {
			menu.add(0, ITEM_DELETE, 1, R.string.delete_playlist);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case ITEM_EDIT:
			Intent intent = new Intent(this, CreatePlaylistActivity.class);
			// info.id is a long, so CreatePlaylistActivity has to read pid as a long.
			intent.putExtra("pid", info.id);
			startActivity(intent);
			return true;
		case ITEM_DELETE:
			// The songs are removed before the playlist row itself; onSubResume then reloads the
			// list.
			mDao.deleteSongsFromPlaylist(info.id);
			mDao.deletePlaylist(info.id);
			onSubResume();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private boolean isDefault(String name) {
		// Case is ignored, so a user playlist whose name differs from a default only in case is
		// also kept from deletion.
		return MusicDao.MY_FAVORITES.equalsIgnoreCase(name) || MusicDao.RECENT_PLAY.equalsIgnoreCase(name)
				|| MusicDao.RECENT_DOWNLOAD.equalsIgnoreCase(name);
	}
}
