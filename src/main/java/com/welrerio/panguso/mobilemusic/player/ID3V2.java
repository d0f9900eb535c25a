/*
 * Exposes the title and lead-artist text frames of a tag that the lyrics parent class has already
 * read. It also exposes the tag's size in bytes, so MP3File can skip past the tag to the audio.
 */
package com.welrerio.panguso.mobilemusic.player;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * The ID3v2 tag of an MP3File, giving its title and artist.
 */
public class ID3V2 extends com.welrerio.panguso.mobilemusic.lyrics.ID3V2 {

	ID3V2(InputStream in) throws IOException {
		super(in);
	}

	/** The title (TIT2), or null. */
	public String tit2() throws UnsupportedEncodingException {
		return text("TIT2");
	}

	/** The lead artist (TPE1), or null. */
	public String tpe1() throws UnsupportedEncodingException {
		return text("TPE1");
	}

	int getTagSize() {
		return tagSize;
	}
}
