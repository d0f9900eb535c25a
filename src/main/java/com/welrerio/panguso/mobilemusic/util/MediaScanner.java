package com.welrerio.panguso.mobilemusic.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;

/**
 * Does what the music module asked of the platform's media scanner (android.media.MediaScanner,
 * hidden and later cut down): files are handed to the system media scanner, and album art is
 * read from a song's tag with MediaMetadataRetriever.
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
		MediaScannerConnection.scanFile(mContext, new String[] { path },
				mimeType == null ? null : new String[] { mimeType }, null);
	}

	/**
	 * Has the media scanner go through every file under the given directories.
	 */
	public void scanDirectories(String[] directories, String volumeName) {
		ArrayList paths = new ArrayList();
		for (int i = 0; i < directories.length; i++) {
			addFiles(new File(directories[i]), paths);
		}
		if (!paths.isEmpty()) {
			MediaScannerConnection.scanFile(mContext, (String[]) paths.toArray(new String[paths.size()]), null,
					null);
		}
	}

	private static void addFiles(File dir, ArrayList paths) {
		File[] files = dir.listFiles();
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
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
