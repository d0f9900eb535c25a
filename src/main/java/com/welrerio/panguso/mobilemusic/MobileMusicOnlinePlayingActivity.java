/*
 * Shows the track that a bound playback service is playing: title, artist, album, elapsed and
 * total time, a 0–1000 seek bar with a secondary buffer mark, and scrolling lyrics. It also
 * forwards play/pause, stop, previous, next, repeat and shuffle taps to the service. After
 * binding, afterBindService wires the views and posts either JUSTSHOW or a delayed SENDSERVICE
 * message. The handler then opens the intent's song list in the service and starts the REFRESH
 * loop, in which refreshNow returns the delay until the next message. Service broadcasts reach
 * handleIntent and lead into the same refresh, reset (doStopComplete) and finish paths. For online
 * tracks, repeat and shuffle are forced off and disabled, and seeking is held to the secondary
 * progress.
 */
package com.welrerio.panguso.mobilemusic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaScanner;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.lyrics.Lyric;
import com.welrerio.panguso.mobilemusic.persistent.HistoryItem;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.persistent.PersistentDao;
import com.welrerio.panguso.mobilemusic.skin.SkinController;
import com.welrerio.panguso.mobilemusic.skin.SkinDrawableItem;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;
import com.welrerio.panguso.mobilemusic.util.MusicDrmAgent;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import unnamed.ActivityRegistry;

public class MobileMusicOnlinePlayingActivity extends AbstractMusicActivity
		implements ViewSwitcher.ViewFactory {

	final static MyLogger logger = MyLogger
			.getLogger(MobileMusicOnlinePlayingActivity.class.getSimpleName());

	/**
	 * Handler message code used with the 0–3 codes below; it shares the handler's switch with
	 * them.
	 */
	private final static int JUSTSHOW = 55;
	/**
	 * Option item ids handled in onOptionsItemSelected.
	 */
	private final static int MENU_SET_SKIN = 5;
	private final static int MENU_SHOW_LOCAL_MUSIC = 4;
	/**
	 * Set once in onSubCreate from the screen height and read by makeView, so it must be set
	 * before the lyric switcher's factory is installed.
	 */
	public static int LYRIC_TEXT_SIZE = 0;

	/**
	 * Option menu item ids. These live in the menu id space, so ADD_TO_FAVORITE_ITEMID sharing the
	 * value 2 with SENDSERVICE does not clash.
	 */
	private final static int SEARCH_LYRIC_ITEMID = 3;
	private final static int ADD_TO_FAVORITE_ITEMID = 2;
	/**
	 * Message "what" codes handled by mHandler.
	 */
	private final int QUIT = 0;

	private final int REFRESH = 1;
	private final int SENDSERVICE = 2;
	private final int SERACH_LRYIC_END = 3;

	private TextView mAlbumNameView;
	private TextView mArtistView;
	private TextView mCurrentTimeView;
	private TextView mTotalTimeView;
	private ImageView mAlbum;

	private ImageView mPrevButton;
	private ImageView mPlayButton;
	private ImageView mStopButton;
	private ImageView mNextButton;
	private ProgressBar mProgressBar;
	private MediaScanner scanner;
	private Animation in;
	private Animation out;

	ImageView mListButton;
	ImageView mRepeatButton;
	ImageView mShuffleButton;

	/**
	 * Track length in milliseconds from the service; the seek listener uses it to map the 0–1000
	 * bar scale back to a position.
	 */
	long mDuration;
	/**
	 * Last non-negative duration seen, -1 until one is known. It is shown as the total time while
	 * the service reports a negative duration, is used by doStopComplete, and is set to 0 on the
	 * norights broadcast.
	 */
	private long mOldDuration = -1;

	Lyric mLyric;
	/**
	 * Current lyric line last shown, so the switcher animates only when the line changes;
	 * doStopComplete resets it to "".
	 */
	private String prevLyric = "";

	TextSwitcher mLyricSwitcher;
	PersistentDao mMusicDao;

	/**
	 * If the service is not both initialized and lyric-prepared, a tap resets the screen and
	 * reopens the current URL, but only when no prepare is already running; during a prepare the
	 * tap does nothing. Otherwise it toggles pause and play and redraws at once, so the button and
	 * time do not wait for the next tick.
	 */
	final void doPauseResume() {
		try {
			if (mService != null) {
				if (!mService.getInitialized()
						|| !mService.getLyricPrePared()) {
					if (!mService.isPrepared()) {
						doStopComplete();
						mService.openfile(mService.getCurrentUrl());
						if (!mService.isLocal()) {
							setOnlineButton();
							setProgressBarIndeterminateVisibility(true);
						}
					}
				} else {
					if (mService.isPlaying()) {
						mService.pause();
					} else {
						mService.play();
					}
					refreshNow();
					setPauseButtonImage();
				}

			}
		} catch (RemoteException ex) {
		}
	}

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
		}

		public void onProgressChanged(SeekBar bar, int progress,
				boolean fromuser) {
			if (!fromuser)
				return;
			// progress runs 0–1000 (setMax(1000) in onSubCreate). For example, with mDuration
			// 240000 ms and progress 250, this gives 240000*250/1000 = 60000 ms.
			long newposition = mDuration * progress / 1000;
			try {
				if (mService.isLocal()) {
					mService.seek(newposition);
				} else {
					// For online tracks a seek is sent only inside the secondary progress.
					// downprogress*10 is on the same 0–1000 scale, so downprogress 40 allows
					// progress up to 400; drags past it are ignored.
					if (progress <= (MusicUtils.downprogress * 10)) {
						mService.seek(newposition);
					}
				}
			} catch (RemoteException ex) {
			}
		}

		public void onStopTrackingTouch(SeekBar bar) {
		}
	};

	private OnClickListener mPauseListener = new OnClickListener() {
		public void onClick(View v) {
			doPauseResume();
		}
	};

	/**
	 * Stops playback in the service, then resets the screen even if forceStop threw, and hides the
	 * title-bar spinner.
	 */
	private OnClickListener mStopListener = new OnClickListener() {
		public void onClick(View v) {
			if (mService != null) {
				try {
					mService.forceStop();
				} catch (RemoteException ex) {
				}
				doStopComplete();
				setProgressBarIndeterminateVisibility(false);
			}
		}
	};

	private OnClickListener mQueueListener = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(MobileMusicOnlinePlayingActivity.this,
					NowPlayingListActivity.class);
			intent.putExtra("translate", false);
			startActivity(intent);
		}
	};

	/**
	 * Previous track is only requested while no prepare is running; otherwise a toast says it is
	 * preparing. The screen is reset and retitled right away, and for online tracks the spinner
	 * stays until the preparecomplete broadcast hides it.
	 */
	private OnClickListener mPrevListener = new OnClickListener() {
		public void onClick(View v) {
			IMobileMusicPlaybackService service = mService;
			try {
				if (service != null) {
					if (!mService.isPrepared()) {
						mService.prev();
						doStopComplete();
						setTitle(mService.getCurrentName());
						if (!mService.isLocal()) {
							setProgressBarIndeterminateVisibility(true);
						}
					} else {
						Toast.makeText(MobileMusicOnlinePlayingActivity.this,
								getText(R.string.ispreparing),
								Toast.LENGTH_SHORT).show();
					}
				}
			} catch (RemoteException ex) {
			}
		}
	};

	/**
	 * Same guard as previous. The screen is not reset here; for online tracks the metachanged
	 * broadcast in handleIntent does that.
	 */
	private OnClickListener mNextListener = new OnClickListener() {
		public void onClick(View v) {
			if (mService != null) {
				try {
					if (!mService.isPrepared()) {
						mService.next();
						if (!mService.isLocal()) {
							setProgressBarIndeterminateVisibility(true);
						}
					} else {
						Toast.makeText(MobileMusicOnlinePlayingActivity.this,
								getText(R.string.ispreparing),
								Toast.LENGTH_SHORT).show();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Shows the pause icon only while the service reports playing, and the play icon otherwise,
	 * including when no service is bound.
	 */
	private void setPauseButtonImage() {
		try {
			if (mService != null && mService.isPlaying()) {
				mPlayButton
						.setImageResource(R.drawable.cmcc_music_button_pause_slt);
			} else {
				mPlayButton
						.setImageResource(R.drawable.cmcc_music_button_play_slt);
			}
		} catch (RemoteException ex) {
			logger.e("setPauseButtonImage", ex);
		}
	}

	/**
	 * Pending REFRESH messages are removed first, so only one refresh chain runs; each handled
	 * REFRESH schedules the next.
	 */
	final void queueNextRefresh(long delay) {
		Message msg = mHandler.obtainMessage(REFRESH);
		mHandler.removeMessages(REFRESH);
		mHandler.sendMessageDelayed(msg, delay);
	}

	/**
	 * Updates time, progress and lyric views.
	 * 
	 * @return delay in milliseconds until the next refresh
	 */
	final long refreshNow() {

		long pos = 0;
		// Fallback delay when no service is bound or a remote call fails.
		long remaining = 500;
		// Screen width is passed to makeLyricString to fit each lyric line.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (mService == null)
			return remaining;
		try {

			pos = mService.position();
			long duration = mService.duration();
			// Clamp so the time and bar never pass the track end.
			if (pos > duration) {
				pos = duration;
			}
			// Schedules the next tick on the next whole second of playback. For example, pos 12340
			// gives 1000 - 340 = 660 ms.
			remaining = 1000 - (pos % 1000);
			// A negative position means there is nothing valid to show, and the else branch blanks
			// time, bar and lyric.
			if (pos >= 0) {
				if (mLyric != null) {
					mLyric.seekByTime((int) pos);
					// With both a current and a next line, two lines are shown. With only a
					// current line, one is shown. With no current line, the lyric is blanked.
					if (mLyric.getCurrent() == null
							|| mLyric.getNext() == null) {
						if (mLyric.getNext() == null
								&& mLyric.getCurrent() != null) {
							// Text is set only when the line changed, because every setText runs
							// the push-up animation again.
							if (!prevLyric.equals(mLyric.getCurrent())) {
								prevLyric = mLyric.getCurrent();
								mLyricSwitcher.setText(MusicUtils
										.makeLyricString(this,
												mLyric.getCurrent().trim(),
												dm.widthPixels));
							}
						} else
							mLyricSwitcher.setText("");

					} else {
						if (!prevLyric.equals(mLyric.getCurrent())) {
							mLyricSwitcher.setText(MusicUtils.makeLyricString(
									this, mLyric.getCurrent().trim(),
									dm.widthPixels)
									+ "\n"
									+ MusicUtils.makeLyricString(this,
											mLyric.getNext().trim(),
											dm.widthPixels));

							prevLyric = mLyric.getCurrent();
						}
					}
				}
				mCurrentTimeView.setText(MusicUtils.makeTimeString(this,
						pos / 1000));
				// While paused, the counter toggles visibility and the loop runs at 500 ms, so it
				// blinks about once a second.
				if (mService.isPlaying()) {
					mCurrentTimeView.setVisibility(View.VISIBLE);
				} else {
					// blink the counter
					if (pos > 0) {
						int vis = mCurrentTimeView.getVisibility();
						mCurrentTimeView.setVisibility(vis == View.INVISIBLE ? View.VISIBLE
								: View.INVISIBLE);
					}
					remaining = 500;
				}

				// Guards the division. Otherwise, for example, 60000 of 240000 ms gives
				// 1000*60000/240000 = 250.
				if (mService.duration() == 0) {
					mProgressBar.setProgress(0);
				} else {
					mProgressBar
							.setProgress((int) (1000 * pos / mService
									.duration()));
				}
			} else {
				mCurrentTimeView.setText(getText(R.string.no_times));
				if (mOldDuration < 0)
					mTotalTimeView.setText(getText(R.string.no_times));
				else
					mTotalTimeView.setText(MusicUtils.makeTimeString(this,
							mOldDuration / 1000));
				mProgressBar.setSecondaryProgress(0);
				mProgressBar.setProgress(0);
				mLyricSwitcher.setText("");
			}

		} catch (RemoteException ex) {
			// After a failed remote call the loop keeps going and tries again in half a second.
			remaining = 500;
		}
		return remaining;
	}

	/**
	 * Pulls the current track's state from the service: buffer mark, play icon, total time, cover
	 * lookup for local files, artist, album and parsed lyrics. The activity finishes when the
	 * service reports position -1 or a remote call fails.
	 */
	final void updateTrackInfo() {
		if (mService != null) {
			mProgressBar.setSecondaryProgress(MusicUtils.downprogress * 10);

			setPauseButtonImage();

			try {
				if (mService.getCurrentPosition() == -1) {
					logger.e("updateTrackInfo finish");
					finish();
					return;
				}

				mDuration = mService.duration();
				if (mDuration < 0) {
					if (mOldDuration < 0)
						mTotalTimeView.setText(getText(R.string.no_times));
					else
						mTotalTimeView.setText(MusicUtils.makeTimeString(this,
								mOldDuration / 1000));
				} else {

					// Durations under one second show as 1 second instead of 0; for example, 500
					// ms shows as 1.
					if (mDuration > 0 && mDuration < 1000) {
						mOldDuration = mDuration;
						mTotalTimeView.setText(MusicUtils.makeTimeString(this,
								1));
					} else {
						mOldDuration = mDuration;
						mTotalTimeView.setText(MusicUtils.makeTimeString(this,
								mDuration / 1000));
					}
				}
				boolean dcflegal = true;
				// if dcf file, check if it has an associated license
				String url = mService.getCurrentUrl();
				// Only .dcf files go through the DRM rights query; any other file counts as legal.
				if (url.endsWith(".dcf")) {
					File file = new File(url);
					MusicDrmAgent drmAgent = new MusicDrmAgent();
					dcflegal = MusicDrmAgent.isDrmRightsValid(drmAgent.drQuery(file));
				}

				// check if it is local song
				if (mService.isLocal()) {
					// check if it has appropriate rights
					if (dcflegal) {
						// check if it has cover
						String aAlbumName = mService.getAlbumName();
						int itemId = mService.getAlbumId();

						// An "<unknown>" album falls back to artwork id -1.
						if ("<unknown>".equals(aAlbumName))
							itemId = -1;

						Object albumimg = null;
						if (itemId == -1)
							albumimg = MusicUtils.getArtwork(mService, this, -1);
						else
							albumimg = MusicUtils.getArtwork(mService, this,
									itemId);
						if (albumimg == null && itemId != -1) {
							MusicUtils.getArtwork(mService, this, -1);
						}
					}

				}

				String albumname = mService.getAlbumName();
				String artistname = mService.getArtistName();

				// "<unknown>" is matched without regard to case, and null also takes the localized
				// fallback.
				if (artistname != null
						&& !artistname.equalsIgnoreCase("<unknown>")) {
					mArtistView.setText(artistname);
				} else {
					mArtistView.setText(getText(R.string.unknown_artist_name));
				}

				if (albumname != null
						&& !albumname.equalsIgnoreCase("<unknown>")) {
					mAlbumNameView.setText(albumname);
				} else {
					mAlbumNameView
							.setText(getText(R.string.unknown_album_name));
				}

				// get lyric
				if (mService.getCurrentLyric() != null) {
					try {
						mLyric = new Lyric(mService.getCurrentLyric().getBytes(
								"UTF-8"), "UTF-8");
						if (mLyric.getCurrent() == null)
							mLyric = null;
					} catch (UnsupportedEncodingException e) {
						mLyric = null;
					}
				} else {
					mLyric = null;
				}
				if (mLyric == null) {
					mLyricSwitcher.setText(getText(R.string.no_lyrics));
				}

			} catch (RemoteException ex) {
				logger.e("updateTrackInfo finish", ex);
				finish();
			}
		}
	}

	/**
	 * check if it is reserved play list
	 */
	private boolean reserved(String listName) {
		// Playlists with these exact, case-sensitive names are left out of the "add to" submenu.
		String reservedPlaylists[] = { "recent download", "recent play" };
		for (int i = 0; i < reservedPlaylists.length; i++) {
			if (reservedPlaylists[i].equals(listName))
				return true;
		}
		return false;
	}

	/**
	 * Runs on the main thread. It carries the refresh loop, the result of the background lyric
	 * search and the list-opening step, which all touch views.
	 */
	final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH: {
				long next = refreshNow();
				queueNextRefresh(next);
				break;
			}

			// Posted by the lyric search thread, which must not touch views itself; it shows the
			// placeholder if the search left mLyric null.
			case SERACH_LRYIC_END:
				if (mLyric == null)
					mLyricSwitcher.setText(getText(R.string.no_lyrics));
				break;

			// Reads the "list" extra. When present, it clears the from-other flag and hands the
			// list to the service.
			case SENDSERVICE:
				try {
					logger.d("Prepare playlist ");
					ArrayList songList = new ArrayList();
					mMusicDao = MusicDao
							.getInstance(MobileMusicOnlinePlayingActivity.this);
					songList = getIntent().getParcelableArrayListExtra("list");
					if (songList != null) {
						InitServiceInfo.setFromOther(false);
					}

					// Start index in the list; defaults to -1 when absent.
					int startPos = getIntent().getIntExtra("position", -1);

					if (songList != null) {
						// try to open playlist
						if (mService != null) {
							logger.d("Open playlist ");
							String fileNameShow;
							boolean bOpen = false;
							// onSubDestroy sets "ignore" on this intent. When it is true the list
							// is not reopened and bOpen stays false, so the code below treats
							// playback as already set up.
							if (getIntent()
									.getBooleanExtra("ignore", false) == false) {
								bOpen = mService.openlist(songList, startPos);
							}

							fileNameShow = mService.getCurrentName();
							setTitle(fileNameShow);

							// change button image if it is for online source
							if (!mService.isLocal()) {
								setOnlineButton();
								// Online: if nothing was reopened and the service is initialized,
								// the running track is shown and refreshed now. Otherwise the
								// screen is reset and the spinner runs until preparecomplete.
								if (!bOpen
										&& mService.getInitialized()) {
									updateTrackInfo();
									long next = refreshNow();
									queueNextRefresh(next);
								} else {
									doStopComplete();
									setProgressBarIndeterminateVisibility(true);
								}
							} else {
								// for local source
								if (!bOpen) {
									updateTrackInfo();
									long next = refreshNow();
									queueNextRefresh(next);
								}
							}
						}
					} else {
						// not from list
						if (mService != null) {
							// A single-song list that came from another source gets shuffle and
							// the list button disabled.
							if (mService.getCurrentList().size() <= 1
									&& InitServiceInfo.isFromOther()) {
								mShuffleButton.setEnabled(false);
								mListButton.setEnabled(false);
								mShuffleButton
										.setImageResource(R.drawable.cmcc_music_button_shuffle_2);
							}
							String name = mService.getCurrentName();
							setTitle(name);
							// change button image if it is for online source
							if (!mService.isLocal()) {
								setOnlineButton();
							}
							updateTrackInfo();
							long next = refreshNow();
							queueNextRefresh(next);
						}
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				updateButtons();
				break;
			// Shows a dialog that cannot be cancelled; its OK closes the activity.
			case QUIT:
				new android.app.AlertDialog.Builder(
						MobileMusicOnlinePlayingActivity.this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.service_start_error_title)
						.setMessage(R.string.service_start_error_msg)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										logger.d("exit, service not start");
										MobileMusicOnlinePlayingActivity.this
												.finish();
									}
								}).setCancelable(false).show();

				break;
			// Only retitles and redraws from the service's current state, without opening a list.
			case JUSTSHOW: {
				if (mService != null) {
					try {

						String fileNameShow = mService.getCurrentName();
						setTitle(fileNameShow);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
				updateTrackInfo();
				long next = refreshNow();
				queueNextRefresh(next);
			}
			}
		}
	};

	/**
	 * Finds the control views and attaches their listeners; afterBindService calls it once the
	 * service is bound.
	 */
	private void setUI() {
		logger.v("setUI() ---> Enter");
		mListButton = (ImageView) findViewById(R.id.playlist);
		mListButton.setOnClickListener(mQueueListener);
		mRepeatButton = (ImageView) findViewById(R.id.repeat);
		mRepeatButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (mService != null) {
						int mode = mService.getRepeatMode();
						// cycle none -> current -> all
						mode = (mode + 1) % 3;
						mService.setRepeatMode(mode);
						if (mode == 2) {
							mRepeatButton
									.setImageResource(R.drawable.cmcc_music_button_replay_001_2);
							Toast.makeText(
									MobileMusicOnlinePlayingActivity.this,
									R.string.repeat_all, Toast.LENGTH_SHORT)
									.show();
						} else if (mode == 0) {
							mRepeatButton
									.setImageResource(R.drawable.cmcc_music_button_replay_2);
							Toast.makeText(
									MobileMusicOnlinePlayingActivity.this,
									R.string.repeat_none, Toast.LENGTH_SHORT)
									.show();
						} else if (mode == 1) {
							mRepeatButton
									.setImageResource(R.drawable.cmcc_music_button_one_replay_001_2);
							// force shuffle to off
							mService.setShuffleMode(0);
							mShuffleButton
									.setImageResource(R.drawable.cmcc_music_button_shuffle_2);
							Toast.makeText(
									MobileMusicOnlinePlayingActivity.this,
									R.string.repeat_one, Toast.LENGTH_SHORT)
									.show();

						}
					}
					mRepeatButton.invalidate();
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}

			}

		});
		mShuffleButton = (ImageView) findViewById(R.id.shuffle);
		// Runs after both the repeat and shuffle views are found, since it sets both icons.
		updateButtons();
		mShuffleButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (mService != null) {
						int shuffle = mService.getShuffleMode();
						if (shuffle == 0) {
							// shuffle is not allowed while repeating one song
							if (mService.getRepeatMode() == 1) {
								// Returns before invalidate and without a toast, so the tap has no
								// visible effect.
								return;
							} else {
								mService.setShuffleMode(1);
								mShuffleButton
										.setImageResource(R.drawable.cmcc_music_button_shuffle_001_2);
								Toast.makeText(
										MobileMusicOnlinePlayingActivity.this,
										R.string.shuffle_on, Toast.LENGTH_SHORT)
										.show();
							}
						} else if (shuffle == 1) {
							mService.setShuffleMode(0);
							mShuffleButton
									.setImageResource(R.drawable.cmcc_music_button_shuffle_2);
							Toast.makeText(
									MobileMusicOnlinePlayingActivity.this,
									R.string.shuffle_off, Toast.LENGTH_SHORT)
									.show();
						}
					}

					mShuffleButton.invalidate();
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}

			}
		});

		mPrevButton = (ImageView) findViewById(R.id.prev);
		mNextButton = (ImageView) findViewById(R.id.next);
		mPlayButton = (ImageView) findViewById(R.id.play);
		mStopButton = (ImageView) findViewById(R.id.stop);
		mStopButton.setOnClickListener(mStopListener);
		mPlayButton.setOnClickListener(mPauseListener);
		mPrevButton.setOnClickListener(mPrevListener);

		mNextButton.setOnClickListener(mNextListener);
		logger.v("setUI() ---> Exit");
	}

	/**
	 * Matches the shuffle and repeat icons to the service's modes. Online tracks then go through
	 * setOnlineButton, which also resets both modes to 0, while local tracks re-enable the
	 * buttons.
	 */
	final void updateButtons() {
		try {
			if (mService != null) {
				if (mService.getShuffleMode() == 0) {
					mShuffleButton
							.setImageResource(R.drawable.cmcc_music_button_shuffle_2);
				} else if (mService.getShuffleMode() == 1) {
					mShuffleButton
							.setImageResource(R.drawable.cmcc_music_button_shuffle_001_2);
				}
				if (mService.getRepeatMode() == 2) {
					mRepeatButton
							.setImageResource(R.drawable.cmcc_music_button_replay_001_2);
				} else if (mService.getRepeatMode() == 0) {
					mRepeatButton
							.setImageResource(R.drawable.cmcc_music_button_replay_2);
				} else if (mService.getRepeatMode() == 1) {
					mRepeatButton
							.setImageResource(R.drawable.cmcc_music_button_one_replay_001_2);
				}
			}
			if (!mService.isLocal()) {
				setOnlineButton();
			} else {
				mShuffleButton.setEnabled(true);
				mRepeatButton.setEnabled(true);
			}

		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * The seek bar is enabled here only if the service is already fully prepared; otherwise it
	 * waits for preparecomplete. A "justshow" intent redraws at once, and any other intent posts
	 * SENDSERVICE after 100 ms.
	 */
	@Override
	protected void afterBindService() {
		logger.v("afterBindService() ---> Enter");
		setUI();
		try {
			if (mService.getLyricPrePared() && mService.getInitialized()) {
				mProgressBar.setEnabled(true);
				mProgressBar.setFocusable(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (getIntent().getBooleanExtra("justshow", false)) {
			mHandler.sendMessage(mHandler.obtainMessage(JUSTSHOW));
		} else {
			mHandler.sendMessageDelayed(mHandler.obtainMessage(SENDSERVICE),
					100);
		}
		logger.v("afterBindService() ---> Exit");
	}

	/**
	 * Puts the screen in the stopped state: play icon, refresh loop stopped, lyric cleared, artist
	 * and album refreshed, time and bar zeroed, seek bar disabled. Total time comes from
	 * mOldDuration; at -1, long division gives -1/1000 = 0.
	 */
	public void doStopComplete() {

		mPlayButton
				.setImageResource(R.drawable.cmcc_music_button_play_slt);
		// Removing REFRESH breaks the self-scheduling loop until something queues a refresh again.
		mHandler.removeMessages(REFRESH);
		mLyricSwitcher.setText("");
		// Clearing this makes the next lyric line display even if it matches the last one shown.
		prevLyric = "";

		if (mService != null) {
			try {
				String aAlbumName = mService.getAlbumName();
				String artistname = mService.getArtistName();
				if (artistname != null
						&& !artistname.equalsIgnoreCase("<unknown>")) {
					mArtistView.setText(artistname);
				} else {
					mArtistView.setText(getText(R.string.unknown_artist_name));
				}
				if (aAlbumName != null
						&& !aAlbumName.equalsIgnoreCase("<unknown>")) {
					mAlbumNameView.setText(aAlbumName);
				} else {
					mAlbumNameView
							.setText(getText(R.string.unknown_album_name));
				}
			} catch (RemoteException e) {

			}
		}

		mTotalTimeView.setText(MusicUtils.makeTimeString(this, mOldDuration
				/ (long) 1000));
		mCurrentTimeView.setVisibility(View.VISIBLE);
		mCurrentTimeView.setText(MusicUtils.makeTimeString(this, 0));
		mProgressBar.setProgress(0);
		mProgressBar.setSecondaryProgress(0);
		mProgressBar.setEnabled(false);
		mProgressBar.setFocusable(false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		logger.v("onNewIntent() ---> Enter");
		super.onNewIntent(intent);
		// The new intent replaces the old one so SENDSERVICE reads its list, position and flags. A
		// pending SENDSERVICE is dropped first so only one runs.
		setIntent(intent);
		mHandler.removeMessages(SENDSERVICE);
		mHandler.sendMessage(mHandler.obtainMessage(SENDSERVICE));
		logger.v("onNewIntent() ---> Exit");
	}

	/**
	 * Greys out and disables shuffle and repeat, and sets both service modes to 0.
	 */
	public void setOnlineButton() {
		try {
			mShuffleButton.setEnabled(false);
			mRepeatButton.setEnabled(false);
			mShuffleButton
					.setImageResource(R.drawable.cmcc_music_button_shuffle_disable);
			mRepeatButton
					.setImageResource(R.drawable.cmcc_music_button_replay_disable);
			mService.setShuffleMode(0);
			mService.setRepeatMode(0);

		} catch (RemoteException ex) {

		}
	}

	@Override
	protected void onSubCreate(Bundle icicle) {
		logger.v("onSubCreate() ---> Enter");
		ActivityRegistry.getInstance().register(this);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.mobilemusic_onlineplaying);
		mMusicDao = MusicDao.getInstance(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mCurrentTimeView = (TextView) findViewById(R.id.currenttime);
		mTotalTimeView = (TextView) findViewById(R.id.totaltime);
		mAlbumNameView = (TextView) findViewById(R.id.songname);
		mArtistView = (TextView) findViewById(R.id.artist);
		mProgressBar = (ProgressBar) findViewById(android.R.id.progress);
		mLyricSwitcher = (TextSwitcher) findViewById(R.id.lyric1);
		in = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		out = AnimationUtils.loadAnimation(this, R.anim.push_up_out);

		mLyricSwitcher.setInAnimation(in);
		mLyricSwitcher.setOutAnimation(out);

		// Progress uses a 0–1000 scale shared by refreshNow, the seek listener and the buffer
		// mark. The bar stays disabled until the service is prepared.
		mProgressBar.setMax(1000);
		mProgressBar.setEnabled(false);
		mProgressBar.setFocusable(false);
		mProgressBar.setFocusableInTouchMode(false);
		// The seek listener is attached only when the progress view is really a SeekBar.
		if (mProgressBar instanceof SeekBar) {
			SeekBar seeker = (SeekBar) mProgressBar;
			seeker.setOnSeekBarChangeListener(mSeekListener);
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Height in scaled-density units. For example, 800 px at scaledDensity 1.5 gives 533.
		String heightstr = String.valueOf((int) ((dm.heightPixels) / dm.scaledDensity));
		logger.d("height:"+heightstr);
		int height =(int)((dm.heightPixels) / dm.scaledDensity);
		 
		// pick the lyric text size from the screen height
	    if (height >= 420 && height <= 430){
			LYRIC_TEXT_SIZE = 12; 
		}else if(height <= 480){
			LYRIC_TEXT_SIZE = 20; 
		}else if(height <= 640){
			LYRIC_TEXT_SIZE = 24;
		}else{
		
			LYRIC_TEXT_SIZE = 28;
		}
		// ViewSwitcher.setFactory creates its child views at once through makeView, so
		// LYRIC_TEXT_SIZE must already be set.
		mLyricSwitcher.setFactory(this);
		
	
		logger.v("onSubCreate() ---> Exit");
	}


	@Override
	protected void onSubDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		// Marks this intent so a later SENDSERVICE on it will not reopen the list.
		getIntent().putExtra("ignore", true);
		super.onSubDestroy();
	}

	/**
	 * When bound, retitles and redraws, but keeps the loop running only if the service is fully
	 * prepared. When not bound, it starts and binds the service, and afterBindService continues
	 * from there. Then it applies the selected skin background, if any.
	 */
	@Override
	protected void onSubResume() {
		if (mService != null) {
			try {
				String fileNameShow = mService.getCurrentName();
				setTitle(fileNameShow);
				updateTrackInfo();
				long next = refreshNow();
				if (mService.getLyricPrePared() && mService.getInitialized()) {
					queueNextRefresh(next);
				}
			} catch (RemoteException ex) {
			}
		} else {
			MobileMusicPlayBackService.startService(this);
			bindService(new Intent(this, MobileMusicPlayBackService.class),
					connection, 0);
		}
		SkinController sc = SkinController.getInstance(this);
		SkinDrawableItem item = sc.getSelectedSkinDrawable();
		if (item != null)
			findViewById(R.id.backview).setBackgroundDrawable(
					item.playscreenbg);
	}

	@Override
	protected void onSubStart() {
		logger.v("onSubStart() ---> Enter");
		logger.v("onSubStart() ---> Exit");
	}

	@Override
	protected void onSubStop() {
		// Stops the refresh loop while hidden; onSubResume or later events start it again.
		mHandler.removeMessages(REFRESH);
	}

	@Override
	protected void refreshUI() {
		super.refreshUI();
		// After the base refresh, the screen is reset to the stopped state.
		doStopComplete();
	}

	@Override
	public void handleIntent(Context context, Intent intent) {
		String action = intent.getAction();
		// Track changed: retitles, and for online tracks resets the screen and shows the spinner
		// until preparecomplete.
		if (action.equals("oms.mmarket.music.metachanged")) {
			try {
				if (mService != null) {
					if (!mService.isLocal()) {
						setProgressBarIndeterminateVisibility(true);
					}
				}
				if (mService != null) {
					String fileNameShow = mService.getCurrentName();
					setTitle(fileNameShow);
				}

				if (!mService.isLocal()) {
					doStopComplete();
				}
			} catch (RemoteException e) {

			}
		} else if (action.equals("oms.mmarket.music.playbackcomplete")) {
			setProgressBarIndeterminateVisibility(false);
			setPauseButtonImage();
		} else if (action.equals("oms.mmarket.music.playstatechanged")) {
			logger.i("play state changed.");
			setPauseButtonImage();
		} else if (action.equals("oms.mmarket.music.preparecomplete")) {
			// Only when both prepared flags hold: enables seeking, hides the spinner, shows the
			// pause icon and starts the refresh loop.
			try {
				if (mService.getLyricPrePared() && mService.getInitialized()) {
					mProgressBar.setEnabled(true);
					mProgressBar.setFocusable(true);
					setProgressBarIndeterminateVisibility(false);
					mPlayButton
							.setImageDrawable(getResources()
									.getDrawable(
											R.drawable.cmcc_music_button_pause_slt));
					updateTrackInfo();
					long next = refreshNow();
					queueNextRefresh(next);
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}

		} else if (action.equals("oms.mmarket.music.exception")) {
			logger.e("handle Intent EXCEPTION, finish");
			setProgressBarIndeterminateVisibility(false);
			Toast.makeText(MobileMusicOnlinePlayingActivity.this,
					R.string.connectfailtolocal, Toast.LENGTH_SHORT).show();
			finish();
		} else if (action.equalsIgnoreCase("oms.mmarket.music.sdcardexception")) {
			logger.e("handle Intent SDCARD_EXCEPTION, finish");
			setProgressBarIndeterminateVisibility(false);
			Toast.makeText(MobileMusicOnlinePlayingActivity.this,
					R.string.sdcard_missing_message, Toast.LENGTH_SHORT)
					.show();
			finish();
		} else if (action.equals("oms.mmarket.music.bufferupdate")) {
			// Buffer progress times 10 onto the 0–1000 scale; for example, 55 becomes 550.
			mProgressBar.setSecondaryProgress(MusicUtils.downprogress * 10);
		} else if (action.equals("oms.mmarket.music.notsupport")) {
			logger.e("handle Intent NOTSUPPORT, finish");
			finish();
		} else if (action.equals("oms.mmarket.music.playlistend")) {
			doStopComplete();
		} else if (action.equals("oms.mmarket.music.norights")) {
			// Makes later total-time displays show 0 instead of the last known duration.
			mOldDuration = 0;
		}
	}

	/**
	 * Called by the lyric TextSwitcher for each of its two alternating views: centered, ellipsized
	 * at the end, light grey, sized by LYRIC_TEXT_SIZE.
	 */
	@Override
	public View makeView() {
		LyricTextView t = new LyricTextView(this);
		t.setGravity(Gravity.CENTER);

		t.setTextSize(LYRIC_TEXT_SIZE);
		t.setEllipsize(TextUtils.TruncateAt.END);
		t.setTextColor(Color.argb(0xff, 200, 200, 200));
		return t;
	}

	/**
	 * Local tracks get an "add to" submenu and a ringtone item (id 1); online tracks get an
	 * add-to-favorites item. Lyric search sits in group 3 in both cases, and onPrepareOptionsMenu
	 * decides whether it shows.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (mService != null) {
			try {
				if (mService.isLocal()) {
					SubMenu sub = menu.addSubMenu(0, 0, 0, R.string.add_to)
							.setIcon(
									getResources().getDrawable(
											R.drawable.cmcc_toolbar_addtoplaylist));
					PersistentDao musicDao = MusicDao
							.getInstance(MobileMusicOnlinePlayingActivity.this);
					Cursor mCursor = musicDao.getPlaylists();

					if (mCursor != null && mCursor.getCount() > 0) {

						while (mCursor.moveToNext()) {
							Intent intent = new Intent();
							// Each playlist entry carries its id and display name in an intent,
							// which onOptionsItemSelected reads back.
							intent.putExtra(
									"playlistId",
									mCursor.getLong(mCursor
											.getColumnIndexOrThrow("_id")));
							String name = mCursor.getString(mCursor
									.getColumnIndexOrThrow(("name")));
							if (!reserved(name)) {
								String playlistName = MusicUtils.changeString(
										name,
										MobileMusicOnlinePlayingActivity.this);
								intent.putExtra("playlistName", playlistName);
								// Every playlist entry, and the submenu itself, has id 0. Case 0
								// tells them apart by the attached intent; the submenu has none,
								// so that case just returns true.
								sub.add(0, 0, 0, playlistName.toString())
										.setIntent(intent);
							}
						}

					}
					menu.add(0, 1, 1, R.string.setringtone).setIcon(
							getResources().getDrawable(
									R.drawable.cmcc_toolbar_music_ringtong));

				} else {
					menu.add(0, ADD_TO_FAVORITE_ITEMID, 1,
							R.string.add_to_myfav_online).setIcon(
							getResources().getDrawable(
									R.drawable.cmcc_toolbar_addtoplaylist));
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			menu.add(
					3,
					SEARCH_LYRIC_ITEMID,
					1,
					R.string.search_lyric)
					.setIcon(
							getResources().getDrawable(
									R.drawable.cmcc_toolbar_music_search));

		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Favorites are history list 2. The current URL is compared without regard to case against
		// each stored URL, and a match shows a duplicate dialog and stops before anything is
		// added.
		case ADD_TO_FAVORITE_ITEMID:
			try {
				if (null != mService) {
					
					HistoryItem historyitem = new HistoryItem();
					historyitem.setArtist(mService.getArtistName());
					historyitem.setName(mService.getCurrentName());
					historyitem.setUrl(mService.getCurrentUrl());
					historyitem.setHistoryId(2L);
					
					if(mMusicDao != null){
						Cursor mCursor = mMusicDao
								.getItemsFromHistory(2L);
						if (mCursor != null && mCursor.getCount() > 0) {
							mCursor.moveToFirst();
							while (!mCursor.isAfterLast()) {
								String url = mCursor.getString(mCursor
										.getColumnIndexOrThrow("url"));
								if (url.equalsIgnoreCase(mService.getCurrentUrl())) {
									new AlertDialog.Builder(this)
											.setIcon(
													android.R.drawable.ic_dialog_info)
											.setTitle(R.string.add_to_playlist_title)
											.setMessage(
													R.string.duplicate_song_in_pls)
											.setPositiveButton(
													android.R.string.ok,
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {

														}
													}).create().show();
									return true;
								}
								mCursor.moveToNext();
							}
						}
					
					}
					
					if(mMusicDao != null)
						mMusicDao.createHistoryItem(historyitem);

					Toast.makeText(
							this,
							"\""
									+ mService.getCurrentName()
									+ "\""
									+ MobileMusicOnlinePlayingActivity.this
											.getText(R.string.add_to_myfav_sucessfully),
							Toast.LENGTH_SHORT).show();
				}
			} catch (RemoteException e) {
			}
			return true;
		case SEARCH_LYRIC_ITEMID:
			// Searches only when no lyric is loaded. A worker thread fetches by the DCF content id
			// stored for the URL, parses the result, saves it to the service, then posts
			// SERACH_LRYIC_END so the handler updates the view. With no content id, only the end
			// message is sent.
			if (mLyric == null) {
				mLyricSwitcher.setText(getText(R.string.search_lyric_now));
				Thread getLyricThread = new Thread() {
					public void run() {
						if (mService != null) {
							try {
								String url = mService.getCurrentUrl();
								String songName = mService.getCurrentName();
								String artistName = mService.getArtistName();
								String contentId = mMusicDao
										.queryDcfContentId(url);
								if (contentId != null) {
									logger.d("Search lyric contentid: "
											+ contentId);
									String content = MusicUtils.getLyric(
											songName + "(" + artistName + ")",
											contentId);
									mLyric = new Lyric(content.getBytes("UTF-8"),
												"UTF-8");
									if (mLyric.getCurrent() == null)
											mLyric = null;
									mService.setCurrentLyric(content);
								}
								mHandler.sendMessage(mHandler
										.obtainMessage(SERACH_LRYIC_END));

							} catch (Exception e) {
								logger.e("Exception when get lyric: ", e);
								mLyric = null;
								mHandler.sendMessage(mHandler
										.obtainMessage(SERACH_LRYIC_END));
							}
						}
					}
				};
				getLyricThread.start();
			}

			// Falls through to the superclass result instead of returning true.
			break;

		case MENU_SHOW_LOCAL_MUSIC:
			MusicUtils.StartLocalMusicActivity(this);

			break;
		case MENU_SET_SKIN:
			startActivity(new Intent(this, SkinActivity.class));
			break;
		// Adds the current song to the chosen playlist. It needs a positive playlist id and a
		// stored song row with the current URL; with no row, nothing happens. A song already in
		// the list gets a dialog instead.
		case 0: {
			Intent intent = item.getIntent();
			// add the current song to the chosen playlist
			if (intent != null) {
				// get desired playlist id
				long playlistId = intent.getLongExtra("playlistId", -1);
				if (playlistId > 0 && mService != null) {
					PersistentDao musicDao = null;
					Cursor cursor = null;
					try {
						musicDao = MusicDao
								.getInstance(MobileMusicOnlinePlayingActivity.this);

						// get currently playing song
						String url = mService.getCurrentUrl();
						// The finally block below still runs on this early return; the cursor is
						// null at this point.
						if (url == null)
							return true;
						cursor = musicDao.getSongByUrl(url);
						long songId = 0;
						if (cursor != null && cursor.getCount() > 0) {
							cursor.moveToFirst();
							songId = cursor.getLong(cursor
									.getColumnIndexOrThrow("_id"));

							// if it already contains the song
							if (musicDao.isSongInPlaylist(songId,
									playlistId)) {
								new AlertDialog.Builder(this)
										.setIcon(
												android.R.drawable.ic_dialog_info)
										.setTitle(R.string.add_to_playlist_title)
										.setMessage(
												R.string.duplicate_song_in_pls)
										.setPositiveButton(
												android.R.string.ok,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {

													}
												}).create().show();
							} else {
								long[] songIds = new long[1];
								songIds[0] = songId;
								musicDao.addSongsToPlaylist(playlistId,
										songIds);
								// show message
								Toast.makeText(
										this,
										"\""
												+ cursor.getString(cursor
														.getColumnIndexOrThrow("title"))
												+ "\" "
												+ getText(R.string.add_to_pls_message)
												+ " "
												+ intent.getStringExtra("playlistName"),
										Toast.LENGTH_SHORT).show();
							}
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					} finally {
						if (cursor != null)
							cursor.close();
					}
				} // end of if (playlistId > 0 && mService != null)
			}
			return true;
		}
		case 1:
			AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			int mode = audioManager.getRingerMode();

			// Silent or vibrate ringer mode blocks setting a ringtone and returns false.
			if ((mode == AudioManager.RINGER_MODE_SILENT)
					|| (AudioManager.RINGER_MODE_VIBRATE == mode)) {
				Toast.makeText(
						MobileMusicOnlinePlayingActivity.this,
						getString(R.string.none_ringtone),
						Toast.LENGTH_SHORT).show();
				return false;
			}

			// set the ringtone
			if (mService != null) {
				PersistentDao musicDao = null;
				Cursor cursor = null;
				try {
					musicDao = MusicDao
							.getInstance(MobileMusicOnlinePlayingActivity.this);

					// get song of the url
					cursor = musicDao.getSongByUrl(mService.getCurrentUrl());
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						long id = cursor.getLong(cursor
								.getColumnIndexOrThrow("_id"));
						musicDao.setRingTone(id);
						Toast.makeText(
								this,
								"\""
										+ cursor.getString(cursor
												.getColumnIndexOrThrow("title"))
										+ "\""
										+ getText(R.string.setringtone_message),
								Toast.LENGTH_SHORT).show();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}

			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Lyric search (group 3) shows only for .dcf or .mp3 URLs with no lyric loaded. Any exception,
	 * such as no bound service, hides it.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			// lyric search only for dcf/mp3 songs without lyric
			if ((mService.getCurrentUrl().endsWith(".dcf") || mService
					.getCurrentUrl().endsWith(".mp3"))
					&& mLyric == null) {
				menu.setGroupVisible(3, true);
			} else {
				menu.setGroupVisible(3, false);
			}

		} catch (Exception e) {
			menu.setGroupVisible(3, false);
			e.printStackTrace();
		}
		return super.onPrepareOptionsMenu(menu);
	}
}
