/*
 * Creates and resets the local SQLite schema behind MusicDao: five tables for download records,
 * DRM file records, histories, history entries and playlist names. When the database is first
 * created, it seeds the history table with the recent-play and favorites rows. On any version
 * change, onUpgrade drops all five tables and rebuilds them through onCreate, so stored rows do
 * not survive an upgrade. The database name comes from MusicDao and the version from
 * InitServiceInfo.
 */
package com.welrerio.panguso.mobilemusic.persistent;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;

import java.util.Date;

class DatabaseHelper extends SQLiteOpenHelper {
    final MusicDao musicDao;

    DatabaseHelper(MusicDao musicDao, Context ctx) {
        // The null factory argument selects the default cursor factory. Raising
        // InitServiceInfo.DATABASE_VERSION is what makes the next open call onUpgrade.
        super(ctx, MusicDao.DB_NAME, null, InitServiceInfo.DATABASE_VERSION);
        this.musicDao = musicDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // download table, including the OMA DRM columns contentid, groupcode and attachid
        db.execSQL("create table downloadlist ( _id integer primary key autoincrement, status integer not null, url text not null, timestep integer not null, filename text not null, showname text not null, filesize integer not null, downloadsize interger not null, type interger not null, contentid text not null, groupcode text not null, attachid text not null, songid integer not null);");

        db.execSQL("create table history(_id integer primary key autoincrement,name text not null,createTime integer not null);");
        db.execSQL("create table historyitem(_id integer primary key autoincrement,name text not null,createTime integer not null,url text not null,historyid integer,artist text,contentid text)");
        // DRM (DCF) table
        db.execSQL("create table dcflist ( _id integer primary key autoincrement, url text not null, contentid text not null);");
        db.execSQL("create table playlist(_id integer primary key autoincrement,name text default null,date_added integer,date_modified integer,_data text default null,_count integer)");

        // On a freshly created table the autoincrement key gives recent play _id 1 and favorites
        // _id 2. MusicDao relies on these numbers: historyid 1 is the capped list, and
        // getItemsFromHistory accepts only 1 or 2.
        ContentValues cv = new ContentValues();
        cv.put("name", MusicDao.RECENT_PLAY);
        cv.put("createTime", new Date().getTime());
        db.insert("history", null, cv);
        cv.clear();
        cv.put("name", MusicDao.MY_FAVORITES);
        cv.put("createTime", new Date().getTime());
        db.insert("history", null, cv);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // IF EXISTS keeps a drop from failing when an older schema lacks one of these tables.
        // Nothing is migrated before onCreate recreates and reseeds them.
        db.execSQL("DROP TABLE IF EXISTS " + "history");
        db.execSQL("DROP TABLE IF EXISTS " + "historyitem");

        db.execSQL("DROP TABLE IF EXISTS " + "downloadlist");

        db.execSQL("DROP TABLE IF EXISTS " + "dcflist");

        db.execSQL("DROP TABLE IF EXISTS " + MusicDao.T_PLAYLIST);

        onCreate(db);
    }

}
