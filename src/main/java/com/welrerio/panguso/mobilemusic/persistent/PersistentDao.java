/*
 * Declares the storage operations the music app needs for songs, artists, albums, genres,
 * playlists, download items, play history and Dcf records keyed by file path. Most lookups return
 * an Android Cursor for the caller to walk. Others return model objects such as Playlist, History
 * or DownloadItem, or plain numbers. createPlaylist, updatePlaylist and createDownloadItem are the
 * only methods declared to throw PersistentException.
 */
package com.welrerio.panguso.mobilemusic.persistent;

import android.database.Cursor;

import com.welrerio.panguso.mobilemusic.download.DownloadItem;

import java.util.ArrayList;

public interface PersistentDao {

	/* songs operations */

	public Cursor getSongs(String[] projection);

	/**
	 * keys choose which songs are returned; projection names the columns to fill, as in Android
	 * content queries.
	 */
	public Cursor getSongs(int[] keys, String[] projection);

	public Cursor getSong(String key);

	/**
	 * Uses the Android SQL convention: each ? in selection is filled in order from selectionArgs.
	 */
	public Cursor querySongs(String selection, String[] selectionArgs);

	public void setRingTone(long id) ;
	
	public void updateSong(long id);

	public Cursor getSongByUrl(String url);

	public void deleteSong(long id);

	public Cursor getArtists();

	public Cursor getAlbums();

	public Cursor queryArtists(String artist);

	public Cursor queryAlbums(String album);

	public Cursor getSongsFromAlbum(long albumId, String[] projection);

	public Cursor getSongsFromArtist(long artistId, String[] projection);

	/* playlist operations */

	public void createPlaylist(String name) throws PersistentException;

	public void updatePlaylist(Playlist playlist) throws PersistentException;

	public void deletePlaylist(long id);

	public Cursor getPlaylists();

	public Playlist queryPlaylist(long id);

	public Playlist queryPlaylist(String name);

	/**
	 * songs holds several song ids, so one call can add many entries to the playlist with the
	 * given id.
	 */
	public void addSongsToPlaylist(long id, long[] songs);

	public void deleteSongsFromPlaylist(long id, long[] songs);

	public void deleteSongsFromPlaylist(long id);

	/**
	 * Removes the song with the given audio id from the playlist.
	 */
	public void removeSongFromPlaylist(long id, long audioId);

	public Cursor getSongsFromPlaylist(long id, String[] projection);

	public boolean isSongInPlaylist(long songId, long playlistId);

	public ArrayList songsToArray();

	/**
	 * query song with genre
	 */
	public Cursor getGenres();

	public Cursor getSongsByGenre(long genreId, String[] projection);

	public Cursor queryGenres(String genre);
	
	/* download operations */
	
	public long createDownloadItem(DownloadItem item) throws PersistentException;

	/**
	 * The status filter is a boxed Integer, so callers can pass null; what null selects depends on
	 * the implementation.
	 */
	public Cursor queryDownloadList(Integer staus);
	
	public DownloadItem queryDownloadItem(long id);
	
	public int updateDownloadItem(DownloadItem item);
	
	public void deleteDownloadItem(long id);
	
	/** history play list operator*/
	public Cursor getHistorys();
	/**
	 * History records are looked up by id or by a time string, and song ids are added to or
	 * removed from a record in batches.
	 */
	public void createHistoryItem(HistoryItem item);
	public History getHistory(long id);
	public History getHistory(String time);
	public void deleteItemsFromHistory(long id, long[] songId);
	public void addItemsToHistory(long id, long[] songId);
	public Cursor getItemsFromHistory(long id);
	
	/**
	 * Dcf records map a file path to an id string; the path is the key for lookup, update and
	 * delete.
	 */
	public String queryDcfContentId(String path);
	
	public long createDcfInfo(String path, String id);
	
	public int updateDcfInfo(String path, String id);
	
	public void deleteDcfInfo(String path);
}
