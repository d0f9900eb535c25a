/*
 * Holds one persisted online song: its name, artist, stream url, server content id, owning history
 * id and creation time. generate turns it into a MusicItem that a play list can hold.
 */
package com.welrerio.panguso.mobilemusic.persistent;

import com.welrerio.panguso.mobilemusic.util.MusicItem;

/**
 * An online song kept in a history. Unless set otherwise it belongs to history 1, the recent
 * online plays.
 */
public class HistoryItem {
	@Persistent
	private String name;
	@Persistent
	private String artist;
	@Persistent
	private String url;
	@Persistent
	private String contentID;
	/**
	 * Only setHistoryId changes this default, so an item saved without calling it is stored under
	 * history 1.
	 */
	@Persistent
	private long historyId = 1L;
	@Persistent
	private long createTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public long getHistoryId() {
		return historyId;
	}

	public void setHistoryId(long historyId) {
		this.historyId = historyId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	/**
	 * The song as an online entry of a play list: no MediaStore id, album or duration.
	 */
	public MusicItem generate() {
		MusicItem item = new MusicItem(-1L, url, name, artist, -1, "<unknown>", -1L);
		// The server content id is copied onto the item after construction, so the song keeps its
		// server identity inside the play list.
		item.contentID = contentID;
		return item;
	}
}
