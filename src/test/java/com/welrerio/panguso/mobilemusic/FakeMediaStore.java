package com.welrerio.panguso.mobilemusic;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test stand-in for the platform's media provider (content://media), which Robolectric lacks: songs,
 * albums, artists, genres and playlist members of the external volume, in an in-memory database.
 */
public class FakeMediaStore extends ContentProvider {
    private SQLiteDatabase db;

    public static FakeMediaStore install() {
        return Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table audio(_id integer primary key, _data text, title text, title_key text, artist text,"
                + " artist_id integer, artist_key text, album text, album_id integer, album_key text, duration integer,"
                + " _size integer, mime_type text, is_ringtone integer, is_alarm integer, is_notification integer)");
        db.execSQL("create table genres(_id integer primary key, name text)");
        db.execSQL("create table genre_map(audio_id integer, genre_id integer)");
        db.execSQL("create table playlist_map(_id integer primary key autoincrement, playlist_id integer,"
                + " audio_id integer, play_order integer)");
        return true;
    }

    /** Adds a song; artists, albums and genres are numbered by the ids given. */
    public void addSong(long id, String path, String title, String artist, long artistId, String album,
            long albumId, long duration, long genreId, String genre) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("_data", path);
        v.put("title", title);
        v.put("title_key", title);
        v.put("artist", artist);
        v.put("artist_id", artistId);
        v.put("artist_key", artist);
        v.put("album", album);
        v.put("album_id", albumId);
        v.put("album_key", album);
        v.put("duration", duration);
        v.put("_size", 4000);
        v.put("mime_type", "audio/mpeg");
        db.insert("audio", null, v);
        db.execSQL("insert or replace into genres(_id, name) values(?, ?)", new Object[] {genreId, genre});
        db.execSQL("insert into genre_map(audio_id, genre_id) values(?, ?)", new Object[] {id, genreId});
    }

    private String table(Uri uri) {
        List<String> p = uri.getPathSegments();
        String kind = p.size() > 2 ? p.get(2) : "";
        if ("media".equals(kind)) {
            return p.size() > 3 ? "(select * from audio where _id=" + Long.parseLong(p.get(3)) + ")" : "audio";
        }
        if ("albums".equals(kind)) {
            return "(select album_id as _id, album, album_key, artist, count(*) as numsongs from audio group by album_id)";
        }
        if ("artists".equals(kind)) {
            return "(select artist_id as _id, artist, artist_key, count(*) as number_of_tracks from audio group by artist_id)";
        }
        if ("genres".equals(kind)) {
            return p.size() > 4 ? "(select audio.*, audio._id as audio_id, genre_id from audio join genre_map on"
                    + " audio._id=genre_map.audio_id where genre_id=" + Long.parseLong(p.get(3)) + ")" : "genres";
        }
        if ("playlists".equals(kind) && p.size() > 4) {
            return "(select playlist_map._id as _id, playlist_map.audio_id as audio_id, play_order, playlist_id, title,"
                    + " artist, album, album_id, _data, duration from playlist_map join audio on"
                    + " audio._id=playlist_map.audio_id where playlist_id=" + Long.parseLong(p.get(3)) + ")";
        }
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table(uri));
        return qb.query(db, projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<String> p = uri.getPathSegments();
        if (!"playlists".equals(p.get(2))) {
            throw new IllegalArgumentException("read-only " + uri);
        }
        ContentValues v = new ContentValues(values);
        v.put("playlist_id", Long.parseLong(p.get(3)));
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("playlist_map", null, v)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<String> p = uri.getPathSegments();
        if ("playlists".equals(p.get(2))) {
            String where = "playlist_id=" + Long.parseLong(p.get(3));
            return db.delete("playlist_map", selection == null ? where : where + " and (" + selection + ")", args);
        }
        return db.delete("audio", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<String> p = uri.getPathSegments();
        if (p.size() > 3 && selection == null) {
            selection = "_id=" + Long.parseLong(p.get(3));
        }
        return db.update("audio", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
