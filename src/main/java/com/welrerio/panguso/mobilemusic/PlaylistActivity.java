package com.welrerio.panguso.mobilemusic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentDao;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;

import java.util.ArrayList;

import unnamed.ActivityRegistry;

/**
 * The local playlists, or with the extra type=online the online histories (recent plays and
 * favourites). A row opens its songs in SongsBrowserActivity; local playlists are created and
 * edited in CreatePlaylistActivity.
 */
public class PlaylistActivity extends AbstractMusicListActivity {

	private static final int ITEM_CREATE = Menu.FIRST;
	private static final int ITEM_EDIT = Menu.FIRST + 1;
	private static final int ITEM_DELETE = Menu.FIRST + 2;

	private static final String[] COLUMNS = new String[] { "_id", "icon", "title", "name" };
	private static final String[] FROM = new String[] { "icon", "title" };
	private static final int[] TO = new int[] { R.id.listicon1, R.id.text1 };

	private boolean mOnline = false;
	private PersistentDao mDao;
	private Cursor mCursor;

	@Override
	protected void onSubCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mobilemusic_mainonlinelist);
		ActivityRegistry.getInstance().register(this);
		mOnline = "online".equals(getIntent().getStringExtra("type"));
		setTitle(mOnline ? R.string.online_playlist : R.string.local_playlist);
		mDao = MusicDao.getInstance(this);
		if (!mOnline) {
			registerForContextMenu(getListView());
		}
	}

	@Override
	protected void onSubDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		super.onSubDestroy();
	}

	@Override
	protected void onSubResume() {
		Cursor c = mOnline ? mDao.getHistorys() : mDao.getPlaylists();
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		if (c != null) {
			while (c.moveToNext()) {
				String name = c.getString(c.getColumnIndexOrThrow("name"));
				ArrayList<Object> row = new ArrayList<Object>();
				row.add(Long.valueOf(c.getLong(c.getColumnIndexOrThrow("_id"))));
				row.add(Integer.valueOf(R.drawable.cmcc_list_playlist));
				row.add(MusicUtils.changeString(name, this));
				row.add(name);
				rows.add(row);
			}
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
		intent.putExtra(mOnline ? "historyId" : "pid", id);
		intent.putExtra("title", mCursor.getString(2));
		startActivity(intent);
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
		mCursor.moveToPosition(info.position);
		menu.setHeaderTitle(mCursor.getString(2));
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
			intent.putExtra("pid", info.id);
			startActivity(intent);
			return true;
		case ITEM_DELETE:
			mDao.deleteSongsFromPlaylist(info.id);
			mDao.deletePlaylist(info.id);
			onSubResume();
			return true;
		}
		return super.onContextItemSelected(item);
	}

	private boolean isDefault(String name) {
		return MusicDao.MY_FAVORITES.equalsIgnoreCase(name) || MusicDao.RECENT_PLAY.equalsIgnoreCase(name)
				|| MusicDao.RECENT_DOWNLOAD.equalsIgnoreCase(name);
	}
}
