/*
 * Exposes one SQLite table and one cache subdirectory under the "com.welrerio.panguso" authority.
 * Every override first classifies the URI with the shared UriMatcher, then either works on
 * PrefTable through the database opened in onCreate or maps the URI to a cache file with
 * mapToCachePath. Table-changing calls notify the content resolver, and query registers its cursor
 * on the same URI, so observers see later changes. onCreate must succeed before any table
 * operation, because those paths use the database field without a null check.
 */
package com.welrerio.panguso.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import unnamed.AppUtils;
import unnamed.PanguDbHelper;
import unnamed.PanguPrefs;

/**
 * Serves the "com.welrerio.panguso" authority: rows of PrefTable in provider.db through "pref" URIs,
 * and files in a subdirectory of the app cache through "file" URIs.
 */
public class Provider extends ContentProvider {
    // match codes: 1 = all prefs, 2 = single pref, 3 = all cache files, 4 = single cache file
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // "*" matches exactly one segment, so pref/7 gives 2, while pref/7/x gives NO_MATCH (-1)
        // and lands in each override's default branch.
        uriMatcher.addURI("com.welrerio.panguso", "pref", 1);
        uriMatcher.addURI("com.welrerio.panguso", "pref/*", 2);
        uriMatcher.addURI("com.welrerio.panguso", "file", 3);
        uriMatcher.addURI("com.welrerio.panguso", "file/*", 4);
    }

    /**
     * Both fields are assigned only in onCreate and are then shared by delete, insert, query and
     * update.
     */
    private SQLiteOpenHelper dbHelper = null;
    private SQLiteDatabase database = null;


    /* private methods */

    private String mapToCachePath(Uri uri) {
        // Builds cacheDir/cacheDirName/lastSegment and returns null when the result does not
        // resolve inside that directory; openFile and delete treat null as an invalid URI.
        if (uri == null) {
            return null;
        }

        String path = null;
        Context ctx = getContext();

        // Only the last segment is used, so file/a.mp3 maps to <cache>/<cacheDirName>/a.mp3.
        List<String> segments = uri.getPathSegments();
        String fname = "";
        if (segments != null && segments.size() > 0)
            fname = segments.get(segments.size() - 1);

        String cdir = ctx.getCacheDir().toString();
        if (!cdir.endsWith(File.separator))
            cdir = cdir + File.separator;
        cdir = cdir + PanguPrefs.cacheDirName + File.separator;
        path = cdir + fname;
        try {
            // Canonical paths resolve ".." and symlinks, and base ends with a separator; a last
            // segment of ".." or an empty name resolves to a path without that trailing separator,
            // so it fails the check and null is returned.
            String base = new File(cdir).getCanonicalPath() + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(base)) {
                Log.e("Provider", "mapToCachePath. path outside cache dir, uri=" + uri);
                return null;
            }
        } catch (IOException e) {
            Log.e("Provider", "mapToCachePath. can't resolve path, uri=" + uri);
            return null;
        }
        Log.d("Provider", "mapToCachePath. " + uri + "->" + path);

        return path;
    }
    

    /* overrided methods */

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
        // Code 3 (the whole file collection) is not deletable and falls to the default exception.
        int nRet = 0;
        String tableName = null;

        List<String> segments = url.getPathSegments();
        String lastSegment = "";
        if (segments != null && segments.size() > 0)
            lastSegment = segments.get(segments.size() - 1);

        switch (uriMatcher.match(url)) {
        case 1: {
            tableName = "PrefTable";
            break;
        }
        // For a single row, the caller's selection is replaced: pref/7 becomes "_id=?" bound to
        // {"7"}.
        case 2: {
            tableName = "PrefTable";
            where = "_id=?";
            whereArgs = new String[] { lastSegment };
            break;
        }
        case 4: {
            String fname = mapToCachePath(url);
            if (fname != null && fname.length() > 0) {
                AppUtils.deleteDir(fname);
                // A file delete reports 1 without checking anything returned by deleteDir.
                nRet = 1;
            }
            else {
                Log.e("Provider", "Can't distill path from uri for delete. uri=" + url.toString());
            }

            break;
        }
        default: {
            throw new UnsupportedOperationException("delete not supported for " + url);
        }
        }

        // Only the table cases set tableName, so a file delete never reaches the database.
        if (tableName != null && tableName.length() > 0) {
            nRet = database.delete(tableName, where, whereArgs);
        }
        // Notification is sent for every matched delete, including file deletes and deletes that
        // removed zero rows.
        getContext().getContentResolver().notifyChange(url, null);
        return nRet;
    }


    @Override
    public String getType(Uri uri) {
        // Codes 1 and 3 return "dir" types and codes 2 and 4 return "item" types.
        String type = null;
        switch (uriMatcher.match(uri)) {
        case 1: {
            type = "vnd.android.cursor.dir/vnd.com.welrerio.panguso.pref";
            break;
        }
        case 2: {
            type = "vnd.android.cursor.item/vnd.com.welrerio.panguso.pref";
            break;
        }
        case 3: {
            type = "vnd.android.cursor.dir/vnd.com.welrerio.guoso.cachefile";
            break;
        }
        case 4: {
            type = "vnd.android.cursor.item/vnd.com.welrerio.guoso.cachefile";
            break;
        }
        default: {
            throw new IllegalArgumentException("Unknown URI" + uri);
        }
        }

        return type;
    }


    @Override
    public Uri insert(Uri url, ContentValues values) {
        // Only the collection URI accepts inserts; rows are never inserted through pref/<id> or
        // file URIs.
        switch (uriMatcher.match(url)) {
        case 1: {
            long rowId = database.insert("PrefTable",
                                         null,
                                         values);
            // SQLiteDatabase.insert returns -1 on failure, so a failed insert becomes an
            // SQLException here.
            if (rowId <= 0) {
                throw new SQLException("Failed to insert row into " + url);
            }

            // Appending the id makes the result a code-2 URI, e.g. pref plus row 12 gives pref/12,
            // which query, update and delete accept.
            Uri uri = Uri.withAppendedPath(url, Long.toString(rowId));
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;

        }
        }

        throw new UnsupportedOperationException("Insert not supported for " + url);
    }


    @Override
    public boolean onCreate() {
        Log.d("Provider", "onCreate");
        // The helper is built with database version 1 and receives this provider as well as the
        // context.
        dbHelper = new PanguDbHelper(this, getContext(), "provider.db", null, 1);

          database = dbHelper.getWritableDatabase();
          if( database == null ){
              Log.e("Provider", "fail to open space db");
          }

        // Returning false reports to the framework that the provider could not start.
        return database == null ? false : true;
    }


    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only single cache-file URIs (code 4) can be opened.
        switch (uriMatcher.match(uri)) {
        case 1:
        case 2:
        case 3: {
            throw new UnsupportedOperationException("openFile. not supported for " + uri);
        }
        case 4: {
            String fname = mapToCachePath(uri);
            if (fname == null || fname.length() <= 0) {
                throw new UnsupportedOperationException("openFile. invalid uri " + uri);
            }
            int rw = 0;
            // Read mode never creates anything, so a missing file fails with
            // FileNotFoundException.
            if ("r".equals(mode)) {
                rw = ParcelFileDescriptor.MODE_READ_ONLY;
                File file = new File(fname);
                if (!file.exists()) {
                    throw new FileNotFoundException();
                }
            }
            else {
                // "rw" and "w" both create the file, and "w" also truncates; any other mode
                // string, such as "wa" or "rwt", is rejected.
                if ("rw".equals(mode) || "w".equals(mode)) {
                    rw = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
                    if ("w".equals(mode)) {
                        rw |= ParcelFileDescriptor.MODE_TRUNCATE;
                    }
                }
                else {
                    throw new FileNotFoundException("Bad mode for " + uri + ": " + mode);
                }

                // The parent directory is found by the last "/"; a plain file occupying that name
                // is deleted so mkdirs can create the directory.
                String cdir = fname.substring(0, fname.lastIndexOf("/"));
                File file = new File(cdir);
                if (file.exists() && !file.isDirectory()) {
                    file.delete();
                }
                file = new File(cdir + File.separator);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        Log.e("Provider", "Can't make dirs, path=" + cdir);
                    }
                }
                // clean old files
                file = new File(fname);
                // Because an existing file or directory is removed first, even "rw" opens a newly
                // created, empty file.
                if (file.exists()) {
                    if (file.isDirectory()) {
                        AppUtils.deleteDir(fname);
                    }
                    else {
                        file.delete();
                    }
                }
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File(fname), rw);

            return pfd;
        }
        }

        throw new UnsupportedOperationException("openFile. not supported for " + uri);
    }


    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // For pref/7, appendWhereEscapeString adds _id='7', which the builder combines with any
        // caller selection.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        List<String> segments = url.getPathSegments();
        String lastSegment = "";
        if (segments != null && segments.size() > 0)
            lastSegment = segments.get(segments.size() - 1);

        switch (uriMatcher.match(url)) {
        case 1: {
            qb.setTables("PrefTable");
            break;
        }
        case 2: {
            qb.setTables("PrefTable");
            qb.appendWhere("_id=");
            qb.appendWhereEscapeString(lastSegment);
            break;
        }

        default: {
            throw new UnsupportedOperationException("Query not supported for " + url);
        }
        }

        Cursor c = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        // Registering the request URI lets this cursor observe the notifyChange calls made by
        // insert, update and delete.
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }


    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
        // Code 1 passes the caller's where through, and a null where updates every row of
        // PrefTable.
        int count = 0;
        List<String> segments = url.getPathSegments();
        String lastSegment = "";
        if (segments != null && segments.size() > 0)
            lastSegment = segments.get(segments.size() - 1);

        switch (uriMatcher.match(url)) {
        case 1: {
            break;
        }
        // As in delete, a single-row URI overrides the caller's selection with "_id=" bound to the
        // last segment.
        case 2: {
            where = "_id=?";
            whereArgs = new String[] { lastSegment };
            break;
        }
        default: {
            throw new UnsupportedOperationException("Update not supported for " + url);
        }
        }
        count = database.update("PrefTable", values, where, whereArgs);
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
