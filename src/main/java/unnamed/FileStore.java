/*
 * Wraps file input and output for the caches as static helpers. Every read alias ends in readFile
 * and every path-based write alias ends in writeFile, and streams are always closed in finally
 * blocks through close. A second part tracks web pages: recordUrl adds each URL to a shared,
 * synchronized set. deleteCache removes the matching entries and, if any matched, posts a
 * WebCacheCleaner to the UI thread to clear the whole WebView cache.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Static file helpers for the caches. Reads return null when the file is missing or unreadable;
 * writes create the parent directories, replace the file and return false on any error. The
 * several names for reading and writing are the names the callers use; they behave the same.
 */
public final class FileStore
{
    /**
     * Pages handed to the web view since the start; deleteCache looks here for the pages to drop.
     */
    private static HashSet loadedUrls = new HashSet();

    /**
     * Private, so the class is used only through its static methods.
     */
    private FileStore()
    {
    }

    /**
     * Returns the whole file as a byte array, and an empty file gives an empty array rather than
     * null. A null or empty path, a directory or a missing file gives null without logging.
     */
    public static byte[] readFile(String path)
    {
        if (path == null || path.length() <= 0)
        {
            return null;
        }
        File file = new File(path);
        if (!file.isFile())
        {
            return null;
        }
        InputStream in = null;
        try
        {
            in = new FileInputStream(file);
            return readAll(in);
        }
        catch (Exception e)
        {
            Log.e("FileStore", "read failed: " + path, e);
            return null;
        }
        finally
        {
            // Runs on both the success and the failure path, so the stream is closed even when
            // readAll throws.
            close(in);
        }
    }

    public static byte[] read(String path)
    {
        return readFile(path);
    }

    public static byte[] readBytes(String path)
    {
        return readFile(path);
    }

    public static byte[] readFileBytes(String path)
    {
        return readFile(path);
    }

    public static byte[] readText(String path)
    {
        return readFile(path);
    }

    public static byte[] load(String path)
    {
        return readFile(path);
    }

    /**
     * Creates missing parent directories, then truncates and overwrites the file, and an empty
     * data array still succeeds and leaves an empty file. If the directory cannot be made, the
     * FileOutputStream constructor throws and the method returns false.
     */
    public static boolean writeFile(String path, byte[] data)
    {
        if (path == null || path.length() <= 0 || data == null)
        {
            Log.e("FileStore", "Invalid param. path: " + path + ", data: " + data);
            return false;
        }
        OutputStream out = null;
        try
        {
            File file = new File(path);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists())
            {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        }
        catch (Exception e)
        {
            Log.e("FileStore", "write failed: " + path, e);
            return false;
        }
        finally
        {
            close(out);
        }
    }

    public static boolean write(String path, byte[] data)
    {
        return writeFile(path, data);
    }

    public static boolean writeBytes(String path, byte[] data)
    {
        return writeFile(path, data);
    }

    public static boolean save(String path, byte[] data)
    {
        return writeFile(path, data);
    }

    public static boolean saveBytes(String path, byte[] data)
    {
        return writeFile(path, data);
    }

    public static boolean saveFile(String path, byte[] data)
    {
        return writeFile(path, data);
    }

    /**
     * Writes through the ContentResolver, e.g. to a content:// uri of the app's provider.
     */
    public static boolean write(ContentResolver cr, Uri uri, byte[] data)
    {
        if (cr == null || uri == null || data == null)
        {
            Log.e("FileStore", "Invalid param. uri: " + uri);
            return false;
        }
        OutputStream out = null;
        try
        {
            // A null stream from the resolver is reported as false rather than thrown.
            out = cr.openOutputStream(uri);
            if (out == null)
            {
                return false;
            }
            out.write(data);
            out.flush();
            return true;
        }
        catch (Exception e)
        {
            Log.e("FileStore", "write failed: " + uri, e);
            return false;
        }
        finally
        {
            close(out);
        }
    }

    /**
     * Notes a page that is about to be loaded in the web view.
     */
    public static void recordUrl(Activity activity, String url)
    {
        // Null or empty URLs are skipped, and a URL recorded twice is stored once because the set
        // keeps unique entries.
        if (url == null || url.length() <= 0)
        {
            return;
        }
        // Locks on the set itself, the same lock deleteCache takes, so adding and removing never
        // interleave.
        synchronized (loadedUrls)
        {
            loadedUrls.add(url);
        }
    }

    /**
     * Drops the cached copies of the loaded pages whose URL contains urlPattern, so that they
     * are fetched again. The web view cache is one for the whole app, so it is cleared as a whole.
     */
    public static void deleteCache(Activity activity, String urlPattern)
    {
        if (activity == null || urlPattern == null || urlPattern.length() <= 0)
        {
            return;
        }
        ArrayList matched = new ArrayList();
        synchronized (loadedUrls)
        {
            for (Iterator it = loadedUrls.iterator(); it.hasNext();)
            {
                String url = (String) it.next();
                if (url.indexOf(urlPattern) >= 0)
                {
                    matched.add(url);
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the set is being walked.
                    it.remove();
                }
            }
        }
        Log.d("FileStore", "deleteCache " + urlPattern + ", pages: " + matched.size());
        if (matched.size() > 0)
        {
            // The WebView is created and cleared on the UI thread, as WebView requires. The
            // matched list only decides whether to clear, because clearing affects every cached
            // page.
            activity.runOnUiThread(new WebCacheCleaner(activity));
        }
    }

    private static final class WebCacheCleaner implements Runnable
    {
        private Activity activity;

        WebCacheCleaner(Activity activity)
        {
            this.activity = activity;
        }

        public final void run()
        {
            try
            {
                // A throwaway WebView is made only to reach the shared cache and is destroyed
                // right after; clearCache(true) also deletes the disk files.
                WebView view = new WebView(activity);
                view.clearCache(true);
                view.destroy();
            }
            catch (Exception e)
            {
                Log.e("FileStore", "clear web cache failed", e);
            }
        }
    }

    /**
     * Copies in 4096-byte chunks until read returns -1 or 0. For example, a 10000-byte file takes
     * reads of 4096, 4096 and 1808 bytes.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
        {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Closes the stream and swallows any exception, so a failing close never replaces the result
     * already returned.
     */
    private static void close(java.io.Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (Exception e)
            {
            }
        }
    }
}
