/*
 * Checked exception for storage failures that carries an int cause code, such as
 * DUPLICATE_PLAYLIST (100) or DUPLICATE_DOWNLOAD_ITEM (200). It can also hold an underlying
 * exception, kept in its own field rather than passed to Exception's cause.
 */
package com.welrerio.panguso.mobilemusic.persistent;

public class PersistentException extends Exception {

	private static final long serialVersionUID = 2379603831904881138L;

	// cause code constants
	public static final int DUPLICATE_PLAYLIST = 100;
	public static final int DUPLICATE_DOWNLOAD_ITEM = 200;
	private int causeCode;
	private Exception exception;

	/**
	 * Leaves the wrapped exception null.
	 */
	public PersistentException(int causeCode) {
		this(causeCode, null);
	}

	public PersistentException(int causeCode, Exception e) {
		this.causeCode = causeCode;
		this.exception = e;
	}

	public int getCauseCode() {
		return causeCode;
	}

	public Exception getException() {
		return exception;
	}

	public void setCauseCode(int causeCode) {
		this.causeCode = causeCode;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

}
