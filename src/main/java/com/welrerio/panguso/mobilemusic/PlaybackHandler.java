/*
 * Reacts to MultiPlayer's messages 0 to 2, plus 3 and 4, by changing MobileMusicPlayBackService
 * state: stopping or advancing the player, keeping mOpenFailedCounter and calling notifyChange so
 * bound screens refresh. Message 4 starts a worker thread that writes service.mLyric and
 * LyricPrepared from off this handler's thread.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.welrerio.panguso.mobilemusic.util.MusicUtils;

import java.util.List;

/**
 * Handles the player's reports for MobileMusicPlayBackService on the service's thread.
 */
class PlaybackHandler extends Handler {
	/**
	 * Values 0 to 2 must equal MultiPlayer's constants of the same names.
	 */
	private static final int ERROR_OCCUERED = 0;
	private static final int TRACK_ENDED = 1;
	private static final int PREPARED_ENDED = 2;
	private static final int ONLINE_LISTEN = 3;
	private static final int READLYRIC = 4;

	final MobileMusicPlayBackService service;

	PlaybackHandler(MobileMusicPlayBackService svc) {
		service = svc;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ERROR_OCCUERED:
			service.isPrepareing = false;
			// stop(true) resets the player even though it never reached the prepared state.
			service.mPlayer.stop(true);
			// A local song that can not be played is skipped, until every song of the list has
			// failed once; an online song tells the screens that the connection failed.
			List list = service.getCurrentlist();
			// With a 3-song local list, the counter goes to 1 and then 2, skipping ahead each
			// time; the third failure makes it 3, which is not below 3, so the counter resets and
			// NOTSUPPORT is sent. A null list goes straight to the notify branch.
			if (service.isLocal() && list != null
					&& ++service.mOpenFailedCounter < list.size()) {
				service.next(true, false);
			} else {
				service.mOpenFailedCounter = 0;
				service.notifyChange(service.isLocal() ? MobileMusicPlayBackService.NOTSUPPORT
						: MobileMusicPlayBackService.EXCEPTION);
			}
			break;

		case TRACK_ENDED:
			// The end of a track uses next(false, true), unlike the next(true, false) that the
			// error case and ServiceBinder use.
			service.next(false, true);
			break;

		case PREPARED_ENDED:
			service.isPrepareing = false;
			// A successful prepare clears the run of failures, so a later error counts from zero.
			service.mOpenFailedCounter = 0;
			service.play();
			service.notifyChange(MobileMusicPlayBackService.PREPARED_COMPLETE);
			// adds a local song to the "recent play" list
			new PrepareEndThread(this).start();
			break;

		case ONLINE_LISTEN:
			// Playback stops before the screens are told and ShowDialogActivity opens;
			// FLAG_ACTIVITY_NEW_TASK is needed because a Service, not an Activity, starts it.
			service.forceStop();
			service.notifyChange(MobileMusicPlayBackService.ONLINELISTENER);
			Intent in = new Intent(service, ShowDialogActivity.class);
			in.putExtra("DIALOG_TYPE", "ONLINE_LISTEN");
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(in);
			break;

		case READLYRIC:
			// The lyric of an online song is fetched by its content id off this thread; it is kept
			// only if the song is still the current one.
			final String url = service.getCurrentUrl();
			final String name = service.getCurrentName();
			final String contentId = service.getContentID();
			// LyricPrepared is cleared before the thread starts, so readers see false until this
			// request ends.
			MobileMusicPlayBackService.LyricPrepared = false;
			new Thread() {
				public void run() {
					String lyric = null;
					try {
						if (contentId != null) {
							lyric = MusicUtils.getLyric(name, contentId);
						}
					} catch (Exception e) {
						MobileMusicPlayBackService.logger.e("read lyric: ", e);
					}
					// If the current song changed meanwhile, the result is dropped and
					// LyricPrepared stays false. A null contentId still stores a null lyric for
					// the current song.
					if (url != null && url.equals(service.getCurrentUrl())) {
						service.mLyric = lyric;
						MobileMusicPlayBackService.LyricPrepared = true;
						if (service.mPlayer.isInitialized()) {
							service.notifyChange(MobileMusicPlayBackService.PREPARED_COMPLETE);
						}
					}
				}
			}.start();
			break;
		}
	}
}
