/*
 * Checked exception carrying only a message string, with no cause.
 */
package com.welrerio.panguso.mobilemusic.lyrics;

public class ParseException extends Exception{
	public ParseException(final String s) {
        super(s);
    }
}
