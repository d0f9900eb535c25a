/*
 * Runs on its own thread to add the song now playing to the playlist named "recent play". It reads
 * the current URL from the handler's service and skips remote songs and files under the system
 * audio folder. It then looks up the song's row by that URL and adds its id to the playlist
 * through the shared MusicDao.
 */
package com.welrerio.panguso.mobilemusic;

import android.database.Cursor;

import com.welrerio.panguso.mobilemusic.persistent.MusicDao;

/**
 * Adds the currently playing local song to the "recent play" playlist
 */
class PrepareEndThread extends Thread {
	final PlaybackHandler handler;

	PrepareEndThread(PlaybackHandler h) {
		this.handler = h;
	}

	@Override
	public void run() {
		try {
			// Playing music URL
			String currentUrl = handler.service.getCurrentUrl();

			// Only local music that is not a system sound
			if (currentUrl != null && handler.service.isLocal()
					&& !currentUrl.startsWith("/system/media/audio/")) {
				handler.service.mMusicDao = MusicDao
						.getInstance(handler.service);
				if (handler.service.mMusicDao != null
						&& handler.service.mMusicDao
								.queryPlaylist("recent play") != null) {
					long id = handler.service.mMusicDao.queryPlaylist(
							"recent play").getId();
					Cursor cursor = handler.service.mMusicDao
							.getSongByUrl(currentUrl.replaceAll("'", "''"));
					try {
						// Only an exact single match is added, so zero or several rows for the
						// same URL add nothing.
						if (!(cursor == null || cursor.getCount() != 1)) {
							cursor.moveToFirst();
							long songId = cursor.getLong(cursor
									.getColumnIndexOrThrow("_id"));
							handler.service.mMusicDao.addSongsToPlaylist(id,
									new long[] { songId });
						}
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged and dropped, so the thread just ends.
			MobileMusicPlayBackService.logger.e("handleMessage(), prepare end: ", e);
			e.printStackTrace();
		}
	}
}
