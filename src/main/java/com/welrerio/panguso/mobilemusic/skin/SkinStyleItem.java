/*
 * One item parsed from skin.xml: a style name plus the archive entry names of its seven images.
 */
package com.welrerio.panguso.mobilemusic.skin;

public class SkinStyleItem {
    public String name;
    public String playscreenbg;
    public String playlistbtn;
    public String repeatallbtn;
    public String repeatnonebtn;
    public String repeatonebtn;
    public String shuffleclosebtn;
    public String shuffleopenbtn;
}
