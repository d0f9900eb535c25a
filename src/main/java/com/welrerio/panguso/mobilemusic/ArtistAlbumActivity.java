/*
 * Lists albums or artists from MusicDao through LocalGroupListActivity; mType chooses the cursor,
 * name column, icon, title and id extra.
 */
package com.welrerio.panguso.mobilemusic;

import android.os.Bundle;
import android.provider.MediaStore;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;

/**
 * The albums (extra type 0) or artists (type 1) of the local music; a row opens its songs in
 * SongsBrowserActivity.
 */
public class ArtistAlbumActivity extends LocalGroupListActivity {

	private static final int ALBUM = 0;
	private static final int ARTIST = 1;

	private int mType = ALBUM;

	@Override
	protected void onSubCreate(Bundle savedInstanceState) {
		super.onSubCreate(savedInstanceState);
		// Any value other than ARTIST, or a missing extra, lists albums.
		mType = getIntent().getIntExtra("type", ALBUM);
		setTitle(mType == ARTIST ? R.string.artist : R.string.album);
	}

	@Override
	protected void onSubResume() {
		// Without usable external storage, the list is neither built nor refreshed.
		if (!MusicUtils.checkExternalStorage(this)) {
			return;
		}
		setTitle(mType == ARTIST ? R.string.artist : R.string.album);
		MusicDao dao = MusicDao.getInstance(this);
		showStoreRows(mType == ARTIST ? dao.getArtists() : dao.getAlbums(),
				mType == ARTIST ? MediaStore.Audio.Artists.ARTIST : MediaStore.Audio.Albums.ALBUM,
				mType == ARTIST ? R.drawable.cmcc_list_artist : R.drawable.cmcc_list_album);
	}

	@Override
	protected String title(String name) {
		int unknown = mType == ARTIST ? R.string.unknown_artist_name : R.string.unknown_album_name;
		// Null or the media store's unknown marker shows the localized unknown artist or album
		// text.
		return name == null || MediaStore.UNKNOWN_STRING.equals(name) ? getText(unknown).toString() : name;
	}

	@Override
	protected String songsExtra() {
		return mType == ARTIST ? "artistId" : "albumId";
	}

	// the stored name: SongsBrowserActivity shows MediaStore.UNKNOWN_STRING as the unknown album or artist
	@Override
	protected int songsTitleColumn() {
		return 3;
	}
}
