package com.welrerio.panguso.mobilemusic.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * played music class. 
 * 
 *
 */
public class MusicItem implements Parcelable {

    public long id;// id
    public String name;// name
    public String url;// url
    /**
     * Defaults to "" so artist is non-null unless it is assigned null or read from a parcel
     * holding null.
     */
    public String artist = "";// singer
    public int albumId;// album id
    public String album;// album
    public long duration;// time
    public String contentID;// contentID
    
    public MusicItem() {

    }

    public MusicItem(long id, String url, String name) {
        this.id = id;
        this.url = url;
        this.name = name;
    }

    public MusicItem(long id, String url, String name, String artistName,
            int albumId, String album, long duration) {
        this(id, url, name);
        // If no singer provide the default empty string
        this.artist = artistName == null ? "" : artistName;
        this.albumId = albumId;
        this.album = album;
        this.duration = duration;
    }

    /**
     * This description will contain what type of object specifically. Typical
     * if a file descriptor, the return value is 1, otherwise, return value is 0
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * equals
     * 
     * @param o
     * @return if equals will return true, otherwise false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        final MusicItem musicItem = (MusicItem) o;

        // Items are equal when their urls match; this item's url must be non-null.
        return url.equals(musicItem.url);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing url only; a null url hashes to 0.
        return url == null ? 0 : url.hashCode();
    }

    /**
     * The read order must match writeToParcel field for field; a new field goes in the same
     * position in both.
     */
    MusicItem(Parcel source) {
        this.id = source.readLong();
        this.url = source.readString();
        this.name = source.readString();
        this.artist = source.readString();
        this.albumId = source.readInt();
        this.album = source.readString();
        this.duration = source.readLong();
        this.contentID = source.readString();
    }

    /**
     * Flattens the object into the given Parcel, in the order the Parcel
     * constructor reads it back
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeInt(albumId);
        dest.writeString(album);
        dest.writeLong(duration);
        dest.writeString(contentID);
        
    }

    /**
     * Parcelable looks up this static field by the name CREATOR to rebuild items.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public MusicItem createFromParcel(Parcel source) {
            return new MusicItem(source);
        }

        @Override
        public MusicItem[] newArray(int size) {
            return new MusicItem[size];
        }
    };
}
