/*
 * Lists genres from MusicDao through LocalGroupListActivity and keeps the default songs title
 * column, which holds the shown name.
 */
package com.welrerio.panguso.mobilemusic;

import android.os.Bundle;
import android.provider.MediaStore;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;

/**
 * The genres of the local music; a row opens its songs in SongsBrowserActivity.
 */
public class GenreActivity extends LocalGroupListActivity {

	@Override
	protected void onSubCreate(Bundle savedInstanceState) {
		super.onSubCreate(savedInstanceState);
		setTitle(R.string.genre);
	}

	@Override
	protected void onSubResume() {
		// Without usable external storage, the list is neither built nor refreshed.
		if (!MusicUtils.checkExternalStorage(this)) {
			return;
		}
		setTitle(R.string.genre);
		showStoreRows(MusicDao.getInstance(this).getGenres(), MediaStore.Audio.Genres.NAME, R.drawable.cmcc_list_style);
	}

	@Override
	protected String songsExtra() {
		// The row's _id reaches SongsBrowserActivity under this key.
		return "genreId";
	}
}
