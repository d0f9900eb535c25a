/*
 * Checked exception for MP3 file errors that takes an optional message and adds no fields.
 */
package com.welrerio.panguso.mobilemusic.player;

/**
 * mp3文件异常
 * 
 */
public class MP3Exception extends Exception {
	private static final long serialVersionUID = -6734334312288901229L;

	public MP3Exception() {
		super();
	}

	public MP3Exception(String str) {
		super(str);
	}
}
