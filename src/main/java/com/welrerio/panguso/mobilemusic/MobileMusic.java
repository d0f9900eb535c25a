/*
 * Holds no members; the private constructor blocks creating instances elsewhere.
 */
package com.welrerio.panguso.mobilemusic;

public class MobileMusic {

	private MobileMusic() {

	}
}
