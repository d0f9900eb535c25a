package com.welrerio.panguso.mobilemusic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;

import java.util.ArrayList;

import unnamed.ActivityRegistry;

/**
 * The albums (extra type 0) or artists (type 1) of the local music; a row opens its songs in
 * SongsBrowserActivity.
 */
public class ArtistAlbumActivity extends AbstractMusicListActivity {

	private static final int ALBUM = 0;
	private static final int ARTIST = 1;

	private static final String[] COLUMNS = new String[] { "_id", "icon", "title", "name" };
	private static final String[] FROM = new String[] { "icon", "title" };
	private static final int[] TO = new int[] { R.id.listicon1, R.id.text1 };

	private int mType = ALBUM;
	private Cursor mCursor;

	@Override
	protected void onSubCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mobilemusic_mainonlinelist);
		ActivityRegistry.getInstance().register(this);
		mType = getIntent().getIntExtra("type", ALBUM);
		setTitle(mType == ARTIST ? R.string.artist : R.string.album);
	}

	@Override
	protected void onSubDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		super.onSubDestroy();
	}

	@Override
	protected void onSubResume() {
		if (!MusicUtils.checkExternalStorage(this)) {
			return;
		}
		setTitle(mType == ARTIST ? R.string.artist : R.string.album);
		MusicDao dao = MusicDao.getInstance(this);
		Cursor c = mType == ARTIST ? dao.getArtists() : dao.getAlbums();
		if (c == null) {
			MusicUtils.displayDatabaseError(this);
			return;
		}
		String column = mType == ARTIST ? MediaStore.Audio.Artists.ARTIST : MediaStore.Audio.Albums.ALBUM;
		int unknown = mType == ARTIST ? R.string.unknown_artist_name : R.string.unknown_album_name;
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		while (c.moveToNext()) {
			String name = c.getString(c.getColumnIndexOrThrow(column));
			ArrayList<Object> row = new ArrayList<Object>();
			row.add(Long.valueOf(c.getLong(c.getColumnIndexOrThrow("_id"))));
			row.add(Integer.valueOf(mType == ARTIST ? R.drawable.cmcc_list_artist : R.drawable.cmcc_list_album));
			row.add(name == null || MediaStore.UNKNOWN_STRING.equals(name) ? getText(unknown).toString() : name);
			row.add(name == null ? MediaStore.UNKNOWN_STRING : name);
			rows.add(row);
		}
		c.close();
		setContentView(R.layout.mobilemusic_mainonlinelist);
		mCursor = new ArrayListCursor(COLUMNS, rows);
		setListAdapter(new SimpleCursorAdapter(this, R.layout.cmcc_list_2, mCursor, FROM, TO));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		mCursor.moveToPosition(position);
		Intent intent = new Intent(this, SongsBrowserActivity.class);
		intent.putExtra(mType == ARTIST ? "artistId" : "albumId", id);
		intent.putExtra("title", mCursor.getString(3));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request 1 is the wait for the media store started by MusicUtils.displayDatabaseError
		if (requestCode == 1) {
			if (resultCode == RESULT_CANCELED) {
				finish();
			} else {
				onSubResume();
			}
		}
	}
}
