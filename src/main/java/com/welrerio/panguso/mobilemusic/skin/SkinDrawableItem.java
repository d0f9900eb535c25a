/*
 * Holds the seven decoded images of one skin style, built from the archive entries that a
 * SkinStyleItem names.
 */
package com.welrerio.panguso.mobilemusic.skin;

import android.graphics.drawable.BitmapDrawable;

public class SkinDrawableItem {
    public BitmapDrawable playscreenbg;
    public BitmapDrawable playlistbtn;
    public BitmapDrawable repeatallbtn;
    public BitmapDrawable repeatnonebtn;
    public BitmapDrawable repeatonebtn;
    public BitmapDrawable shuffleclosebtn;
    public BitmapDrawable shuffleopenbtn;
}
