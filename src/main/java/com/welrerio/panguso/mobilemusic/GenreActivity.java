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
 * The genres of the local music; a row opens its songs in SongsBrowserActivity.
 */
public class GenreActivity extends AbstractMusicListActivity {

	private static final String[] COLUMNS = new String[] { "_id", "icon", "title" };
	private static final String[] FROM = new String[] { "icon", "title" };
	private static final int[] TO = new int[] { R.id.listicon1, R.id.text1 };

	private Cursor mCursor;

	@Override
	protected void onSubCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mobilemusic_mainonlinelist);
		ActivityRegistry.getInstance().register(this);
		setTitle(R.string.genre);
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
		setTitle(R.string.genre);
		Cursor c = MusicDao.getInstance(this).getGenres();
		if (c == null) {
			MusicUtils.displayDatabaseError(this);
			return;
		}
		ArrayList<ArrayList<Object>> rows = new ArrayList<ArrayList<Object>>();
		while (c.moveToNext()) {
			ArrayList<Object> row = new ArrayList<Object>();
			row.add(Long.valueOf(c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID))));
			row.add(Integer.valueOf(R.drawable.cmcc_list_style));
			row.add(c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME)));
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
		intent.putExtra("genreId", id);
		intent.putExtra("title", mCursor.getString(2));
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
