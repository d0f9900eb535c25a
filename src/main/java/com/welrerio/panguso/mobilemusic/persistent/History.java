/*
 * Holds one persisted history row; the name is fixed at construction, while the id and creation
 * time are set afterwards by whoever stores the row.
 */
package com.welrerio.panguso.mobilemusic.persistent;

/**
 * A row of the history table: 1 is the recent online plays, 2 the online favourites.
 */
public class History {
	@Persistent
	private long id;
	@Persistent
	private String name;
	@Persistent
	private long createTime;

	public History(String name) {
		this.name = name;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
