/*
 * Wraps one SimulationOnlinePlayer for the playback service. setDataSource resets it and starts
 * preparing, and the listener fields turn the player's callbacks into handler messages and
 * MusicUtils.downprogress updates. mIsInitialized is written both by callers and by callbacks; it
 * gates isPlaying and stop(false), and prepared() sets it once per song. A report sent while
 * mHandler is still null is dropped, so setHandler must come before setDataSource.
 */
package com.welrerio.panguso.mobilemusic;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;

import com.welrerio.panguso.mobilemusic.player.SimulationOnlinePlayer;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;

/**
 * The playback service's player. It plays local files and online streams through
 * SimulationOnlinePlayer and reports to the service's handler: 0 error, 1 track ended, 2
 * prepared.
 */
class MultiPlayer {
	/**
	 * These values must equal PlaybackHandler's constants of the same names, since that handler
	 * switches on the same numbers.
	 */
	private static final int ERROR_OCCUERED = 0;
	private static final int TRACK_ENDED = 1;
	private static final int PREPARED_ENDED = 2;

	final MobileMusicPlayBackService service;
	private SimulationOnlinePlayer mMediaPlayer;
	private Handler mHandler;
	/**
	 * True from the first readiness report until a stop, reset or error; false while a song is
	 * loading.
	 */
	private boolean mIsInitialized = false;

	MultiPlayer(MobileMusicPlayBackService svc) {
		service = svc;
		mMediaPlayer = new SimulationOnlinePlayer(svc);
		// PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off.
		mMediaPlayer.setWakeMode(svc, PowerManager.PARTIAL_WAKE_LOCK);
		mMediaPlayer.setOnPreparedListener(preparedListener);
		mMediaPlayer.setOnCompletionListener(completionListener);
		mMediaPlayer.setOnErrorListener(errorListener);
		mMediaPlayer.setOnBufferingUpdateListener(bufferListener);
	}

	/**
	 * Loads a local path, which is prepared at once, or an http:// URL, which the download thread
	 * prepares. Readiness comes to the handler as PREPARED_ENDED, failure as ERROR_OCCUERED.
	 */
	public void setDataSource(String path) {
		// The reset leaves the player idle before the new source. downprogress goes back to 0, and
		// service.isPrepareing stays raised until PlaybackHandler clears it on PREPARED_ENDED or
		// ERROR_OCCUERED.
		mMediaPlayer.reset();
		mIsInitialized = false;
		MusicUtils.downprogress = 0;
		service.isPrepareing = true;
		try {
			mMediaPlayer.setDataSource(path);
			if (path.indexOf("http://") >= 0) {
				// prepareAsync returns false when the download can not start; the exception routes
				// that case into the catch below.
				if (!mMediaPlayer.prepareAsync()) {
					throw new IllegalStateException("can not start download of " + path);
				}
			} else {
				// A local file is prepared synchronously, so prepared() is called here rather than
				// waiting for the listener.
				mMediaPlayer.prepare();
				prepared();
			}
		} catch (Exception e) {
			// Every failure, including the IllegalStateException above, ends here, clears the
			// ready flag and reports ERROR_OCCUERED.
			MobileMusicPlayBackService.logger.e("setDataSource(): " + path, e);
			mIsInitialized = false;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(ERROR_OCCUERED);
			}
		}
	}

	/**
	 * Only the first readiness report of a song counts.
	 */
	private void prepared() {
		// prepared() is reached both from setDataSource and from preparedListener; either way the
		// handler gets one PREPARED_ENDED until the flag is cleared again.
		if (!mIsInitialized) {
			mIsInitialized = true;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(PREPARED_ENDED);
			}
		}
	}

	public boolean isInitialized() {
		return mIsInitialized;
	}

	/**
	 * Marks the player ready without sending PREPARED_ENDED.
	 */
	public void setInitialized() {
		mIsInitialized = true;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void start() {
		mMediaPlayer.start();
	}

	/**
	 * Stops a loaded song; with force, also a song that is still being prepared or downloaded.
	 */
	public void stop(boolean force) {
		if (mIsInitialized || force) {
			mMediaPlayer.reset();
			mIsInitialized = false;
		}
	}

	public void release() {
		// stop(true) resets even a player that never finished preparing, and only then is it
		// released.
		stop(true);
		mMediaPlayer.release();
	}

	public void pause() {
		mMediaPlayer.pause();
	}

	public boolean isPlaying() {
		// False while a song is loading, whatever the underlying player reports.
		return mIsInitialized && mMediaPlayer.isPlaying();
	}

	public long duration() {
		return mMediaPlayer.getDuration();
	}

	public long position() {
		return mMediaPlayer.getCurrentPosition();
	}

	public long seek(long whereto) {
		// The cast to int cuts positions beyond Integer.MAX_VALUE milliseconds; the requested
		// value is returned, not the position the player reached.
		mMediaPlayer.seekTo((int) whereto);
		return whereto;
	}

	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			prepared();
		}
	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(TRACK_ENDED);
			}
		}
	};

	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			MobileMusicPlayBackService.logger.e("onError(): what=" + what + ", extra=" + extra);
			// Returning true tells MediaPlayer the error was handled, so it does not also call the
			// completion listener.
			mIsInitialized = false;
			if (mHandler != null) {
				mHandler.sendEmptyMessage(ERROR_OCCUERED);
			}
			return true;
		}
	};

	/**
	 * Keeps the downloaded share of an online song in MusicUtils.downprogress (0 to 100).
	 */
	private MediaPlayer.OnBufferingUpdateListener bufferListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			MusicUtils.downprogress = percent;
			// Each buffering step notifies the service's clients with BUFFER_UPDATE.
			service.notifyChange(MobileMusicPlayBackService.BUFFER_UPDATE);
		}
	};
}
