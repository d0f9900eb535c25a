/*
 * Stand-in for the device's media store (the platform's media provider behind content://media),
 * which Robolectric doesn't provide (its own fake has no audio tables and scans nothing). It holds the audio rows with their albums, artists and genres,
 * the members of playlists, and the pictures apps store (MediaStore.Images.Media.insertImage), in an
 * in-memory database that lives as long as the provider.
 * Rows come from scanning: a file handed to it (MediaStore's "scan_file" call, which
 * MediaScannerConnection.scanFile makes, or the MEDIA_SCANNER_SCAN_FILE broadcast) is read for its
 * ID3 tags (title, artist, album, genre, length; else the file name) and its row added, refreshed
 * or, for a file that is gone, removed. Deleting an audio row deletes its file. Each change is
 * notified on the uri that changed. Any volume name reaches the same rows.
 * The host registers it for the authority "media" (the tests' Host.hostServices).
 */
package stubs.media;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaProvider extends ContentProvider {
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "amr", "wav", "ogg", "mid",
            "midi", "wma", "dcf");

    /** The ID3v1 genre numbers 0-79 (ID3v2 TCON may name a genre as "(n)"). */
    private static final String[] GENRES = {"Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk",
            "Grunge", "Hip-Hop", "Jazz", "Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae",
            "Rock", "Techno", "Industrial", "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack",
            "Euro-Techno", "Ambient", "Trip-Hop", "Vocal", "Jazz+Funk", "Fusion", "Trance", "Classical",
            "Instrumental", "Acid", "House", "Game", "Sound Clip", "Gospel", "Noise", "AlternRock", "Bass", "Soul",
            "Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic", "Darkwave",
            "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream", "Southern Rock", "Comedy", "Cult",
            "Gangsta", "Top 40", "Christian Rap", "Pop/Funk", "Jungle", "Native American", "Cabaret", "New Wave",
            "Psychadelic", "Rave", "Showtunes", "Trailer", "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka",
            "Retro", "Musical", "Rock & Roll", "Hard Rock"};

    /** Bit rates (kbit/s) of MPEG-1 and of MPEG-2/2.5 layer III frames, by the header's index. */
    private static final int[][] KBPS = {{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Every scanned file counts as music here: is_music is 1 and the ringtone, alarm and
        // notification flags are 0. The platform's scanner sets these flags from the folder the
        // file lies in, such as Ringtones, Alarms or Notifications.
        db.execSQL("create table audio(_id integer primary key autoincrement, _data text unique, _display_name text,"
                + " title text, title_key text, artist text, artist_id integer, artist_key text, album text,"
                + " album_id integer, album_key text, duration integer, _size integer, mime_type text,"
                + " date_added integer, date_modified integer, is_music integer default 1,"
                + " is_ringtone integer default 0, is_alarm integer default 0, is_notification integer default 0)");
        db.execSQL("create table artists(_id integer primary key autoincrement, artist text unique)");
        db.execSQL("create table albums(_id integer primary key autoincrement, album text unique)");
        db.execSQL("create table genres(_id integer primary key autoincrement, name text unique)");
        db.execSQL("create table genre_map(audio_id integer, genre_id integer)");
        db.execSQL("create table images(_id integer primary key autoincrement, _data text, _display_name text,"
                + " mime_type text, date_added integer, date_modified integer, is_pending integer default 0)");
        db.execSQL("create table playlist_map(_id integer primary key autoincrement, playlist_id integer,"
                + " audio_id integer, play_order integer)");
        db.execSQL("create trigger audio_gone after delete on audio begin"
                + " delete from genre_map where audio_id=old._id; delete from playlist_map where audio_id=old._id; end");
        db.execSQL("create view album_list as select album_id as _id, album, album_key, artist, artist_id,"
                + " count(*) as numsongs from audio group by album_id");
        db.execSQL("create view artist_list as select artist_id as _id, artist, artist_key,"
                + " count(distinct album_id) as number_of_albums, count(*) as number_of_tracks from audio group by artist_id");
        db.execSQL("create view genre_list as select _id, name from genres where _id in (select genre_id from genre_map)");
        db.execSQL("create view genre_members as select audio.*, audio._id as audio_id, genre_id from audio"
                + " join genre_map on audio._id=genre_map.audio_id");
        db.execSQL("create view playlist_members as select playlist_map._id as _id, playlist_map.audio_id as audio_id,"
                + " play_order, playlist_id, title, title_key, artist, artist_id, album, album_id, _data, duration, _size,"
                + " mime_type from playlist_map join audio on audio._id=playlist_map.audio_id");
        // as the platform's media receiver does: a file the app names is scanned
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                scan(new File(intent.getData().getPath()));
            }
        }, filter, Context.RECEIVER_EXPORTED);
        return true;
    }

    /** MediaStore.scanFile(resolver, file) asks for "scan_file" with the path; the reply holds the file's uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
        return out;
    }

    /** Adds or refreshes the row of an audio file, or drops the row of a file that is gone. */
    synchronized Uri scan(File file) {
        String path = file.getPath();
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (!file.isFile()) {
            db.delete("audio", "_data=?", new String[] {path});
            notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            return null;
        }
        // Files of other types get no row here, while the platform's scanner records every file in
        // its files table.
        if (!AUDIO.contains(ext)) {
            return null;
        }
        String[] tags = new String[4];  // title, artist, album, genre
        long duration = 0;
        if (!"dcf".equals(ext)) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                duration = readTags(in, tags);
            } catch (IOException e) {
                // unreadable tags: the file name stands for the title
            }
        }
        String name = file.getName();
        String title = tags[0] != null ? tags[0] : name.substring(0, name.lastIndexOf('.'));
        String artist = tags[1] != null ? tags[1] : MediaStore.UNKNOWN_STRING;
        String album = tags[2] != null ? tags[2] : MediaStore.UNKNOWN_STRING;
        ContentValues v = new ContentValues();
        v.put("_data", path);
        v.put("_display_name", name);
        v.put("title", title);
        // The keys here are the lower-cased text. The platform builds title, artist and album keys
        // with MediaStore.Audio.keyFor, which also drops leading articles and punctuation, so
        // sorting by a key can order rows differently.
        v.put("title_key", title.toLowerCase(Locale.ROOT));
        v.put("artist", artist);
        v.put("artist_id", idOf("artists", "artist", artist));
        v.put("artist_key", artist.toLowerCase(Locale.ROOT));
        v.put("album", album);
        v.put("album_id", idOf("albums", "album", album));
        v.put("album_key", album.toLowerCase(Locale.ROOT));
        v.put("duration", duration);
        v.put("_size", file.length());
        v.put("mime_type", "dcf".equals(ext) ? "application/vnd.oma.drm.content" : "mp3".equals(ext) ? "audio/mpeg"
                : "audio/" + ext);
        v.put("date_modified", file.lastModified() / 1000);
        long id;
        try (Cursor c = db.rawQuery("select _id from audio where _data=?", new String[] {path})) {
            id = c.moveToFirst() ? c.getLong(0) : -1;
        }
        if (id < 0) {
            v.put("date_added", System.currentTimeMillis() / 1000);
            id = db.insert("audio", null, v);
        } else {
            db.update("audio", v, "_id=?", new String[] {String.valueOf(id)});
            db.delete("genre_map", "audio_id=?", new String[] {String.valueOf(id)});
        }
        if (tags[3] != null) {
            db.execSQL("insert into genre_map(audio_id, genre_id) values(?, ?)",
                    new Object[] {id, idOf("genres", "name", tags[3])});
        }
        Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        notifyChange(row);
        return row;
    }

    private long idOf(String table, String column, String name) {
        try (Cursor c = db.rawQuery("select _id from " + table + " where " + column + "=?", new String[] {name})) {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        ContentValues v = new ContentValues();
        v.put(column, name);
        return db.insert(table, null, v);
    }

    /**
     * Reads an ID3v2 tag at the start (else an ID3v1 tag at the end) into tags and returns the length
     * in ms: the tag's TLEN, else the audio bytes over the first MPEG layer III frame's bit rate.
     */
    private static long readTags(RandomAccessFile in, String[] tags) throws IOException {
        long length = 0;
        long audioStart = 0;
        byte[] head = new byte[10];
        if (in.length() >= 10) {
            in.readFully(head);
        }
        if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
            int version = head[3];
            int size = syncsafe(head, 6);
            audioStart = 10 + size;
            byte[] tag = new byte[(int) Math.min(size, in.length() - 10)];
            in.readFully(tag);
            int idLen = version == 2 ? 3 : 4;
            int headLen = version == 2 ? 6 : 10;
            for (int p = 0; p + headLen <= tag.length && tag[p] != 0;) {
                String id = new String(tag, p, idLen, StandardCharsets.ISO_8859_1);
                int n = version == 2 ? (tag[p + 3] & 0xff) << 16 | (tag[p + 4] & 0xff) << 8 | tag[p + 5] & 0xff
                        : version == 4 ? syncsafe(tag, p + 4) : (int) readInt(tag, p + 4);
                int at = p + headLen;
                if (n < 0 || at + n > tag.length) {
                    break;
                }
                String text = id.startsWith("T") && n > 0 ? text(tag, at, n) : null;
                if (text != null && text.length() > 0) {
                    if (id.equals("TIT2") || id.equals("TT2")) {
                        tags[0] = text;
                    } else if (id.equals("TPE1") || id.equals("TP1")) {
                        tags[1] = text;
                    } else if (id.equals("TALB") || id.equals("TAL")) {
                        tags[2] = text;
                    } else if (id.equals("TCON") || id.equals("TCO")) {
                        tags[3] = genre(text);
                    } else if ((id.equals("TLEN") || id.equals("TLE")) && text.matches("\\d+")) {
                        length = Long.parseLong(text);
                    }
                }
                p = at + n;
            }
        } else if (in.length() >= 128) {
            byte[] v1 = new byte[128];
            in.seek(in.length() - 128);
            in.readFully(v1);
            if (v1[0] == 'T' && v1[1] == 'A' && v1[2] == 'G') {
                for (int i = 0; i < 3; i++) {
                    String s = new String(v1, 3 + 30 * i, 30, StandardCharsets.ISO_8859_1) + '\0';
                    s = s.substring(0, s.indexOf('\0')).trim();
                    tags[i] = s.length() > 0 ? s : null;
                }
                int g = v1[127] & 0xff;
                tags[3] = g < GENRES.length ? GENRES[g] : null;
            }
        }
        // With no TLEN, the length is the audio bytes times 8 over the first frame's bit rate, as
        // if the bit rate never changed. For example, 1,280,000 bytes at 128 kbit/s gives
        // 1,280,000 × 8 / 128 = 80,000 ms. A variable-bit-rate file therefore comes out inexact,
        // unlike the platform's scanner, which reads the duration from the stream.
        if (length == 0 && audioStart + 4 <= in.length()) {
            byte[] frame = new byte[4];
            in.seek(audioStart);
            in.readFully(frame);
            int h = (int) readInt(frame, 0);
            boolean layer3 = (h >>> 21 & 0x7ff) == 0x7ff && (h >>> 17 & 3) == 1;
            int index = h >>> 12 & 0xf;
            int kbps = layer3 && index < 15 ? KBPS[(h >>> 19 & 1) == 1 ? 0 : 1][index] : 0;
            if (kbps > 0) {
                length = (in.length() - audioStart) * 8 / kbps;
            }
        }
        return length;
    }

    private static String text(byte[] b, int at, int n) {
        Charset cs = b[at] == 1 ? StandardCharsets.UTF_16 : b[at] == 2 ? StandardCharsets.UTF_16BE
                : b[at] == 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1;
        String s = new String(b, at + 1, n - 1, cs);
        int end = s.indexOf('\0');
        return (end >= 0 ? s.substring(0, end) : s).trim();
    }

    /** "(13)", "(13)Pop" or "Pop" as a genre name. */
    private static String genre(String text) {
        if (text.matches("\\(\\d+\\).*")) {
            String rest = text.substring(text.indexOf(')') + 1).trim();
            int n = Integer.parseInt(text.substring(1, text.indexOf(')')));
            return rest.length() > 0 ? rest : n < GENRES.length ? GENRES[n] : null;
        }
        return text;
    }

    private static int syncsafe(byte[] b, int at) {
        return (b[at] & 0x7f) << 21 | (b[at + 1] & 0x7f) << 14 | (b[at + 2] & 0x7f) << 7 | b[at + 3] & 0x7f;
    }

    private static long readInt(byte[] b, int at) {
        return (b[at] & 0xffL) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | b[at + 3] & 0xff;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * The view a uri names, with the row or parent id it names as the first where-clause value:
     * [volume]/audio/media[/id], albums, artists, genres, genres/id/members, playlists/id/members;
     * [volume]/images/media[/id].
     */
    private String[] table(Uri uri) {
        List<String> p = uri.getPathSegments();
        String kind = p.size() > 2 ? p.get(1) + "/" + p.get(2) : "";
        String id = p.size() > 3 ? String.valueOf(Long.parseLong(p.get(3))) : null;
        if ("audio/media".equals(kind) || "images/media".equals(kind)) {
            return new String[] {kind.startsWith("audio") ? "audio" : "images", id == null ? null : "_id=?", id};
        }
        kind = kind.startsWith("audio/") ? kind.substring(6) : "";
        if ("albums".equals(kind)) {
            return new String[] {"album_list", id == null ? null : "_id=?", id};
        }
        if ("artists".equals(kind)) {
            return new String[] {"artist_list", id == null ? null : "_id=?", id};
        }
        if ("genres".equals(kind)) {
            return id == null ? new String[] {"genre_list", null, null}
                    : new String[] {"genre_members", "genre_id=?", id};
        }
        // Only a playlist's members can be reached. A bare audio/playlists uri throws
        // IllegalArgumentException here, while the platform's provider lists and creates playlists
        // there.
        if ("playlists".equals(kind) && id != null) {
            return new String[] {"playlist_members", "playlist_id=?", id};
        }
        throw new IllegalArgumentException("unknown uri " + uri);
    }

    private static String where(String[] t, String selection) {
        if (t[1] == null) {
            return selection;
        }
        return selection == null ? t[1] : t[1] + " and (" + selection + ")";
    }

    private static String[] args(String[] t, String[] args) {
        if (t[1] == null) {
            return args;
        }
        String[] all = new String[1 + (args == null ? 0 : args.length)];
        all[0] = t[2];
        if (args != null) {
            System.arraycopy(args, 0, all, 1, args.length);
        }
        return all;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] t = table(uri);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(t[0]);
        Cursor c = qb.query(db, projection, where(t, selection), args(t, args), null, null, sort);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Apps write playlist members, and pictures, whose file (in the card's Pictures folder) they then
     * open for writing; audio rows come from scanning.
     */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String[] t = table(uri);
        ContentValues v = new ContentValues(values);
        long id;
        if ("playlist_members".equals(t[0])) {
            v.put("playlist_id", Long.parseLong(t[2]));
            id = db.insert("playlist_map", null, v);
        } else if ("images".equals(t[0]) && t[2] == null) {
            String name = String.valueOf(v.getAsString("_display_name"));
            String ext = name.contains(".") ? "" : ".jpg";
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            File file = new File(dir, name + ext);
            for (int n = 1; file.exists(); n++) {
                file = new File(dir, name + " (" + n + ")" + ext);
            }
            v.put("_data", file.getPath());
            id = db.insert("images", null, v);
        } else {
            throw new UnsupportedOperationException("rows of " + uri + " come from the media scanner");
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The file of an audio or picture row. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            path = c.moveToFirst() ? c.getString(0) : null;
        } catch (IllegalArgumentException | android.database.SQLException e) {
            // no row with a file: album art and the like
        }
        if (path == null) {
            throw new FileNotFoundException("no file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /** Deleting audio rows deletes their files, as the device's media store does. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        String[] t = table(uri);
        String table = "playlist_members".equals(t[0]) ? "playlist_map" : t[0];
        if (!"audio".equals(table) && !"images".equals(table) && !"playlist_map".equals(table)) {
            throw new UnsupportedOperationException("can't delete " + uri);
        }
        List<File> files = new ArrayList<>();
        // Only audio rows take their files with them here. In the platform's provider, deleting a
        // picture row deletes its file too.
        if ("audio".equals(table)) {
            try (Cursor c = db.query(table, new String[] {"_data"}, where(t, selection), args(t, args), null, null, null)) {
                while (c.moveToNext()) {
                    files.add(new File(c.getString(0)));
                }
            }
        }
        int n = db.delete(table, where(t, selection), args(t, args));
        files.forEach(File::delete);
        notifyChange(uri);
        return n;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        String[] t = table(uri);
        if (!"audio".equals(t[0]) && !"images".equals(t[0])) {
            throw new UnsupportedOperationException("can't update " + uri);
        }
        int n = db.update(t[0], values, where(t, selection), args(t, args));
        notifyChange(uri);
        return n;
    }

    /**
     * Every uri gives a null type here, while the platform's provider answers with the MIME type
     * of the row or directory the uri names.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
