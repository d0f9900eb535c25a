/*
 * Holds one persisted local playlist row, its id and display name, through plain accessors.
 */
package com.welrerio.panguso.mobilemusic.persistent;

/**
 * A row of the local playlist table; its songs are the MediaStore members under the same id.
 */
public class Playlist {
	@Persistent
	private long id;
	@Persistent
	private String name;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
