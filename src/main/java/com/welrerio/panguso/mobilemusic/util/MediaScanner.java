/*
 * Each scan call blocks its caller until the system scanner has reported every path. It waits on a
 * latch that each completion callback counts down once. scanDirectories first collects files
 * recursively and removes store rows for missing files in each directory. It then hands all the
 * collected paths to a single scan.
 */
package com.welrerio.panguso.mobilemusic.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Does what the music module asked of the platform's media scanner (android.media.MediaScanner,
 * hidden and later cut down): files are handed to the system media scanner, and the calls return
 * once it has taken them in, as the old scanner's did; album art is read from a song's tag with
 * MediaMetadataRetriever.
 */
public class MediaScanner {
	private Context mContext;

	public MediaScanner(Context context) {
		mContext = context;
	}

	/**
	 * Has the media scanner add or refresh one file; the volume name is not needed for that.
	 */
	public void scanSingleFile(String path, String volumeName, String mimeType) {
		scan(new String[] { path }, mimeType == null ? null : new String[] { mimeType });
	}

	/**
	 * Has the media scanner go through every file under the given directories, and drops the
	 * store's rows for files under them that no longer exist, as the device's scanner does.
	 */
	public void scanDirectories(String[] directories, String volumeName) {
		ArrayList paths = new ArrayList();
		for (int i = 0; i < directories.length; i++) {
			addFiles(new File(directories[i]), paths);
			// Used with LIKE, "dir/%" matches every stored path that starts with the directory;
			// for example, /sdcard/Music/% covers /sdcard/Music/a/b.mp3.
			dropMissing(new File(directories[i], "%").getPath(), MediaStore.Audio.Media.getContentUri(volumeName));
		}
		// Skipped when no files were found, so the scanner is never asked to scan an empty list.
		if (!paths.isEmpty()) {
			scan((String[]) paths.toArray(new String[paths.size()]), null);
		}
	}

	private void scan(String[] paths, String[] mimeTypes) {
		// One count per path, so await returns only after the listener has fired paths.length
		// times.
		final CountDownLatch done = new CountDownLatch(paths.length);
		MediaScannerConnection.scanFile(mContext, paths, mimeTypes, new MediaScannerConnection.OnScanCompletedListener() {
			public void onScanCompleted(String path, Uri uri) {
				done.countDown();
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			// The interrupt flag is restored for the caller, but the scan may still be running
			// when this returns.
			Thread.currentThread().interrupt();
		}
	}

	private void dropMissing(String under, Uri audio) {
		ContentResolver resolver = mContext.getContentResolver();
		ArrayList gone = new ArrayList();
		Cursor c = resolver.query(audio, new String[] { MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.DATA + " like ?", new String[] { under }, null);
		// Missing paths are collected first and deleted after the cursor is closed, so the
		// deletions do not change the query while it is open.
		while (c != null && c.moveToNext()) {
			if (!new File(c.getString(0)).exists()) {
				gone.add(c.getString(0));
			}
		}
		if (c != null) {
			c.close();
		}
		for (int i = 0; i < gone.size(); i++) {
			resolver.delete(audio, MediaStore.Audio.Media.DATA + "=?", new String[] { (String) gone.get(i) });
		}
	}

	private static void addFiles(File dir, ArrayList paths) {
		File[] files = dir.listFiles();
		// listFiles returns null for an unreadable path or one that is not a directory; such a
		// path adds nothing.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				addFiles(files[i], paths);
			} else {
				paths.add(files[i].getPath());
			}
		}
	}

	/**
	 * The picture embedded in the song's tag, or null.
	 */
	public byte[] extractAlbumArt(FileDescriptor fd) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(fd);
			return retriever.getEmbeddedPicture();
		} catch (RuntimeException e) {
			// A file the retriever cannot open or read gives null instead of an exception.
			return null;
		} finally {
			try {
				// Releasing in finally frees the retriever whatever happened, and a failure during
				// release is ignored.
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
