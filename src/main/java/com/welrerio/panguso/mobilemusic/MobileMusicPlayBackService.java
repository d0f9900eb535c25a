package com.welrerio.panguso.mobilemusic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.persistent.MusicDao;
import com.welrerio.panguso.mobilemusic.util.MusicDrmAgent;
import com.welrerio.panguso.mobilemusic.util.MusicItem;
import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class MobileMusicPlayBackService extends Service {
	/**
	 * Action of the service command broadcast
	 */
	public static final String SERVICECMD = "oms.mmarket.music.musicservicecommand";

	/**
	 * The command when the status of the music service change
	 */
	public static final String CMDNAME = "command";

	/**
	 * Command to toggle pause
	 */
	public static final String CMDTOGGLEPAUSE = "togglepause";

	/**
	 * Command to pause
	 */
	public static final String CMDPAUSE = "pause";

	/**
	 * Command to go to the next song
	 */
	public static final String CMDNEXT = "next";

	/**
	 * Called when the currently playing music playback session state changes
	 */
	public static final String PLAYSTATE_CHANGED = "oms.mmarket.music.playstatechanged";

	/**
	 * Give a BroadcastReceiver action defined broadcast message, and then
	 * updating album covers, music playing song name or display playlist status
	 */
	public static final String META_CHANGED = "oms.mmarket.music.metachanged";

	/**
	 * Give a BroadcastReceiver action defined broadcast message, And then to
	 * re- access to the current playlist
	 */
	public static final String QUEUE_CHANGED = "oms.mmarket.music.queuechanged";

	/**
	 * Reference to a PendingIntent on a particular official broadcast, or when
	 * the list for the entire end of this queue, or then someone to press
	 * pre.This does not necessarily means that this queue is finished, but is
	 * treated as complete for the convenience of the end.
	 */
	public static final String PLAYBACK_COMPLETE = "oms.mmarket.music.playbackcomplete";

	/**
	 * Indicates the playlist is finished
	 */
	public static final String PLAYLIST_END = "oms.mmarket.music.playlistend";

	/**
	 * bulletin playing the current song now. Used to trigger during the
	 * development of the current song.
	 */
	public static final String BUFFER_UPDATE = "oms.mmarket.music.bufferupdate";

	/**
	 * Broadcast when the music player has prepared.
	 */
	public static final String PREPARED_COMPLETE = "oms.mmarket.music.preparecomplete";

	/**
	 * SD Card has been removed to remind the user card
	 */
	public static final String SDCARDEJECT = "oms.mmarket.music.sdcadeject";

	/**
	 * Broadcast to begin to play
	 */
	public static final String ACTION_BEGIN_PLAY_MUSIC = "com.oms.beginplaymusic";

	/**
	 * Broadcast to play the file is not authorized to alert the user
	 */
	public static final String NO_RIGHTS = "oms.mmarket.music.norights";

	/**
	 * Suffix of DRM protected files
	 */
	public static final String DRM_SUFFIX = ".dcf";

	/**
	 * Optional surprise the user radio, video, and sounds, such as alert
	 * messages when the broadcast
	 */
	public static final String NOTSUPPORT = "oms.mmarket.music.notsupport";

	/**
	 * Online listening broadcast
	 */
	public static final String ONLINELISTENER = "oms.mmarket.music.onlinelistener";

	/**
	 * MobileMusicPlayBackService's current broadcast status
	 */
	public static final int PLAYBACKSERVICE_STATUS = 2;

	/**
	 * Music may not play throughout the process, have been play error
	 */
	public static final String ACTION_ERROR_PLAY_MOBILE_MUSIC = "com.oms.beginplaymobilemusic";

	/**
	 * Play the local video command
	 */
	public static final String ACTION_BEGIN_PLAY_LOCAL_VIDEO = "com.oms.beginplaylocalvideo";

	/**
	 * Play online video command
	 */
	public static final String ACTION_BEGIN_PLAY_ONLINE_VIDEO = "com.oms.beginplayonlinevideo";

	/**
	 * Music broadcast to alert the user of this particular piece of music whose
	 * content is wrong.
	 */
	public static final String EXCEPTION = "oms.mmarket.music.exception";

	/**
	 * Unable to read Sd Card conditions
	 */
	public static final String SDCARD_EXCEPTION = "oms.mmarket.music.sdcardexception";

	/**
	 * Shuffe follows insert things
	 */
	public static final int NOW = 1;

	/**
	 * order queue to ensure
	 */
	public static final int NEXT = 2;

	/**
	 * Shuffe be at the end
	 */
	public static final int LAST = 3;

	static final MyLogger logger = MyLogger
			.getLogger("MobileMusicPlayBackService");

	/**
	 * This MobileMusicPlayBackService instance
	 */
	static MobileMusicPlayBackService sService = null;

	/**
	 * Whether the lyric has been prepared
	 */
	public static boolean LyricPrepared = false;

	/**
	 * Determine whether the user is authorized to play a piece of music
	 */
	private MusicDrmAgent drmAgent;

	/**
	 * Return to true, if there is no music service being played, return false
	 */
	public static boolean hasMusic() {
		// True only when the service exists, its list holds at least one entry and the last stop
		// has not marked playback complete.
		if (sService != null) {
			List list = sService.getCurrentlist();
			logger.d("list==null?" + (list == null));
			logger.d("sService.isPlayBackComplete="
					+ sService.isPlayBackComplete);
			if (list != null && list.size() > 0) {
				if (!sService.isPlayBackComplete) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The following are the status of the music-to key values, just play from
	 * the audio status of key values to determine the state of play in
	 */
	public static final int PAUSE = 0;
	public static final int PLAY = 1;
	int state = -1;
	int lastState = -1;
	boolean hasRecordState = false;

	/**
	 * 播放模式
	 */
	public static final int REPEAT_NONE = 0;
	public static final int REPEAT_CURRENT = 1;
	public static final int REPEAT_ALL = 2;

	/**
	 * Play mode
	 */
	public static final int SHUFFLE_NONE = 0;
	public static final int SHUFFLE_NORMAL = 1;

	// 列表
	private String[] playlist = null;

	// 列表
	List mPlayList = null;

	private String[] playlisturl = null;

	// 播放顺序
	private int[] position = null;

	// 播放类型
	private int shuffle = 0;

	// 循环类型
	private int repeate = 0;

	// 播放的文件名（带路径）
	private String mFileToPlay;
	/**
	 * 当前歌词
	 */
	String mLyric;
	/** 当前播放的播放队列中的第几首的音乐 */
	int mCurrentPosition;
	MultiPlayer mPlayer;

	// 数据库操作类
	MusicDao mMusicDao;


	// 播放记录
	private Vector<Integer> mHistory = new Vector<Integer>(MAX_HISTORY_SIZE);
	/**
	 * A compile-time constant, so the mHistory initializer above can use it before this line.
	 */
	private static final int MAX_HISTORY_SIZE = 10;
	private int mPlayPos = -1;
	private final boolean SAVE_QUEUE = false;

	/** 播放器状态消息 */
	private static final int ERROR_OCCUERED = 0;
	private static final int TRACK_ENDED = 1;// 播放器播放音乐或者播放结束
	private static final int PREPARED_ENDED = 2;// 播放器准备播放

	/** 连接网络状态监听 */
	private static final int EVENT_DATA_STATE_CHANGED = 21;// 网络改变
	private static final int EVENT_DATA_STATE_TIMEOUT = 22;

	/** SDcard状态监听 */
	private BroadcastReceiver mUnmountReceiver = null;

	/** 电话状态监听 */
	private TelephonyManager mTelManager = null;
	private PhoneListener mPhoneListener = null;
	private static final int PHONE_CHANGED = 1;

	/** 在线收听 */
	private static final int ONLINE_LISTEN = 3;

	/** 读取歌词 */
	private static final int READLYRIC = 4;

	public boolean isPrepareing = false;// 准备播放，等待过程
	public boolean isPlayBackComplete = false;// 播放完成

	int mOpenFailedCounter = 0;// 播放失败次数统计

	boolean mResumeAfterCall = false;// 判断通话后是否要继续播放

	private String netinterface = "";// 网络状态

	/**
	 * Built during field initialization, so it holds this service before onCreate has run.
	 */
	Handler mMediaplayerHandler = new PlaybackHandler(this);

	final void notifyChange(String what) {
		logger.i("notifyChange(): " + what);
		sendBroadcast(new Intent(what));
	}

	final void notifyChangeWithExtra(String what) {
		logger.i("notifyChange(): " + what);
		Intent in = new Intent(what);
		// Receivers can read this extra to tell which service sent the broadcast.
		in.putExtra("classPath", CLASS_PATH);
		sendBroadcast(in);
	}

	public static final String CLASS_PATH = "oms.mmarket.mobilemusic.MobileMusicPlayBackService";

	private BroadcastReceiver mIntentReceiver = new CommandReceiver(this);

	@Override
	public void onCreate() {
		logger.v("onCreate() ---> Enter");
		super.onCreate();
		logger.d("Get Player");
		// 播放器
		mPlayer = new MultiPlayer(this);
		logger.d("Register phone status listener");
		// 注册电话监听
		mPhoneListener = new PhoneListener(this);
		mTelManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Call-state changes reach PhoneListener until onDestroy switches it to LISTEN_NONE.
		mTelManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		logger.d("Register SD card listener");
		// SDCard监听
		registerExternalStorageListener();

		logger.d("Register Bluetooth listener");
		// 蓝牙
		IntentFilter iFilter = new IntentFilter(SERVICECMD);
		iFilter.addAction(ACTION_BEGIN_PLAY_MUSIC);
		iFilter.addAction(ACTION_ERROR_PLAY_MOBILE_MUSIC);
		iFilter.addAction(ACTION_BEGIN_PLAY_LOCAL_VIDEO);
		iFilter.addAction(ACTION_BEGIN_PLAY_ONLINE_VIDEO);
		registerReceiver(mIntentReceiver, iFilter);
		logger.d("Get DRM Agent");

		// Determine whether a piece of music is not authorized
		drmAgent = new MusicDrmAgent();
		logger.d("Get music DAO");

		// 数据库
		mMusicDao = MusicDao.getInstance(this);
		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears a status notification left over from an earlier instance of this service.
		mNM.cancel(PLAYBACKSERVICE_STATUS);
		logger.v("onCreate() ---> Exit");
	}

	@Override
	public void onDestroy() {
		logger.v("onDestroy() ---> Enter");
		super.onDestroy();
		// 关闭播放器
		if (mPlayer != null) {
			// The player is stopped before release so release never runs on active playback.
			mPlayer.stop(false);
			mPlayer.release();
		}

		// 取消蓝牙接听
		if (mIntentReceiver != null)
			unregisterReceiver(mIntentReceiver);

		// 取消电话监听
		if (mTelManager != null)
			mTelManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);

		// 取消SDCard监听
		if (mUnmountReceiver != null) {
			unregisterReceiver(mUnmountReceiver);
			mUnmountReceiver = null;
		}
		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(PLAYBACKSERVICE_STATUS);

		// 服务结束
		sService = null;
		logger.v("onDestroy() ---> Exit");
	}

	public void enqueue() {
	}

	/** 重载的方法，音乐URL */
	public void open(String path, boolean force) {// 开始播放
		synchronized (this) {
			String name;
			// A null path does nothing; otherwise the name lookup needs a non-null list and a
			// valid mCurrentPosition.
			if (path == null) {
				return;
			} else {
				name = ((MusicItem) mPlayList.get(position[mCurrentPosition])).name;
			}

			// DRM文件处理
			if (path.endsWith(DRM_SUFFIX)) {
				File f = new File(path);
				// Rights are checked before mFileToPlay is set, so a refused file leaves the
				// previous path in place.
				if (!MusicDrmAgent.isDrmRightsValid(drmAgent.drQuery(f))) {
					Toast.makeText(this,
							name + " " + getText(R.string.no_rights_to_play),
							Toast.LENGTH_SHORT).show();
					stop(true);
					notifyChange(NO_RIGHTS);
					Intent in = new Intent(this, ShowDialogActivity.class);
					in.putExtra("DIALOG_TYPE", "NO_RIGHTS");
					in.putExtra("SONG_URL", sService.getCurrentUrl());
					in.putExtra("SONG_NAME", sService.getCurrentName());
					in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(in);
					return;
				}
			}

			mFileToPlay = path;
			if (!isLocal()) {// 如果是网络资源
				// Only one lyric read stays queued; it runs 1000 ms after the latest open of a
				// remote file.
				mMediaplayerHandler.removeMessages(READLYRIC);
				mMediaplayerHandler.sendMessageDelayed(mMediaplayerHandler
						.obtainMessage(READLYRIC), 1000);
			} else {// 如果是本地资源
				try {
					// Set in both branches, so a local song with no readable lyric still counts as
					// prepared, with mLyric null.
					LyricPrepared = true;
					mLyric = MusicUtils.getLyric(mFileToPlay);
				} catch (Exception e) {
					mLyric = null;
					LyricPrepared = true;
				}
			}

			// 告知多媒体播放者需要播放的资源
			mPlayer.stop(false);
			mPlayer.setHandler(mMediaplayerHandler);
			mPlayer.setDataSource(mFileToPlay);
		}
	}
	/**
	 * 重载的，带播放队列的方法
	 * 
	 * @param list
	 *            播放队列
	 * @param position
	 *            当前播放的歌曲在播放队列中第几个
	 * 
	 * @return 该列表是否是一个新列表
	 */
	public boolean openlist(List list, int position) {

		if (list == null) {
			throw new NullPointerException("list can not be null");
		}

		// 是否开始新的播放
		boolean newlist = true;

		// A negative position turns on shuffle, builds a new order and starts from its first slot.
		if (position < 0) {// 播放位置未指定的情况（相当于随机播放）
			mPlayList = list;
			shuffle = SHUFFLE_NORMAL;
			// refresh
			this.position = MusicUtils.shuffle(mPlayList);
			mCurrentPosition = 0;
			openCurrent();
			newlist = true;
		} else {// 播放位置被指定的情况
			if (mPlayList == null) {// 正在播放的曲目列表是空的
				mPlayList = list;
				// refresh
				reset(position);
				openCurrent();
				newlist = true;
			} else {// 正在播放的曲目列表不是空的

				// Same list: when the requested entry is already loaded, play resumes without
				// reopening and false is returned.
				if (mPlayList.equals(list)) {// 两个列表
					// 相同的情况
					if ((mCurrentPosition != -1)
							&& mPlayer.isInitialized()
							&& position == this.position[mCurrentPosition]) {
						play();
						newlist = false;
					} else {
						// 若没有指定要播放当前的曲目则转到当前的曲目
						mCurrentPosition = MusicUtils.find(
								this.position, position);
						openCurrent();
						newlist = true;
					}
				} else {// 两个列表不相同的情况

					// Different list but the same URL as the loaded song: the list is swapped and
					// the song keeps playing.
					if (((MusicItem) list.get(position)).url.equals(
							getCurrentUrl()) && mPlayer.isInitialized()) {
						// 因为路径是唯一的，当两个路径相等并且播放器在播放时，
						// 将列表换成新的列表
						mPlayList = list;
						// refresh
						reset(position);
						play();
						newlist = false;
					} else {
						// 路径不相同时，开始直接换列表
						mPlayList = list;
						// refresh
						reset(position);
						openCurrent();
						newlist = true;
					}
				}
			}

		}

		return newlist;
	}

	private void openCurrent() {
		synchronized (this) {
			if (mPlayList == null || mPlayList.size() == 0) {
				return;
			}

			stop(false);
			if (mPlayList != null) {

				// mCurrentPosition indexes the order array, and its value is the index into
				// mPlayList.
				String url = ((MusicItem) mPlayList.get(position[mCurrentPosition])).url;
				long id = ((MusicItem) mPlayList.get(position[mCurrentPosition])).id;
				// A path that no longer exists as a file is looked up again by song id in the
				// database; an id of -1 skips the lookup.
				if (!new File(url).exists() && id != -1) {
					// 如果数据库里有，就取出数据库的值
					int[] idInt = { (int) id };
					Cursor cursor = mMusicDao.getSongs(idInt, null);

					if (cursor != null && cursor.getCount() != 0) {
						cursor.moveToFirst();
						url = cursor.getString(cursor
								.getColumnIndexOrThrow("_data"));
						cursor.close();
					}
				}
				// The database path is used only when the cursor has rows; otherwise the stored
				// URL is opened.
				open(url, false);
			}
		}
	}

	private void reset(int position) {

		// Any shuffle value other than these two leaves the order and mCurrentPosition unchanged.
		if (shuffle == SHUFFLE_NORMAL) {
			this.position = MusicUtils.shuffle(mPlayList);
			for (int i = 0; i < this.position.length; i++) {
				// Moves the requested entry to slot 0. Example: order {3,0,2,1} with position 2
				// swaps slots 0 and 2, giving {2,0,3,1}.
				if (this.position[i] == position) {
					int p = this.position[0];
					this.position[0] = this.position[i];
					this.position[i] = p;
				}
			}
			mCurrentPosition = 0;
		} else if (shuffle == SHUFFLE_NONE) {
			this.position = MusicUtils.sequence(mPlayList);
			// This selects list entry position only when the sequence maps each slot to the same
			// index.
			mCurrentPosition = position;
		}

	}

	public static void startService(Context context) {
		if (sService == null) {
			context.startService(new Intent(context,
					MobileMusicPlayBackService.class));
		}
	}

	/** 停止播放 */
	public void stop() {
		stop(true);
		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(PLAYBACKSERVICE_STATUS);
		notifyChange(PLAYSTATE_CHANGED);
	}

	final void stop(boolean goToStop) {
		// Has no effect when the player is not initialized. The goToStop flag does not change what
		// happens.
		if (mPlayer.isInitialized()) {
			mPlayer.stop(false);
			isPlayBackComplete = true;
			state = -1;
			LyricPrepared = false;
			NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.cancel(PLAYBACKSERVICE_STATUS);
		}
	}

	/** 停止服务 */
	public static void stopService() {
		if (sService != null) {
			// Stops playback and clears the notification before the service stops itself.
			if (sService.isPlaying()) {
				sService.stop();
			}
			sService.stopSelf();
		}
	}

	/**
	 * SDCard被取出时移除MediaPlayService
	 * 
	 * @param path
	 *            挂载点路径
	 */
	public void closeExternalStorageFiles(String path) {
		// Only a local current song drops the list; QUEUE_CHANGED is broadcast in every case.
		if (isLocal()) {
			mPlayList = null;
			stop(true);
			notifyChange(SDCARDEJECT);
		}
		notifyChange(QUEUE_CHANGED);
	}

	/** 暂停播放 */
	public void pause() {
		if (mPlayer.isInitialized() && mPlayer.isPlaying()) {
			mPlayer.pause();
			state = PAUSE;
			NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNM.cancel(PLAYBACKSERVICE_STATUS);
			notifyChange(PLAYSTATE_CHANGED);
		}
	}

	/** 开始或恢复播放 */
	public void play() {
		if (mPlayer.isInitialized()) {
			if (mCurrentPosition >= 0) {

				mPlayer.start();
				state = PLAY;

				NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				RemoteViews rv = new RemoteViews(getPackageName(),
						R.layout.notification_view);
				rv.setImageViewResource(R.id.icon,
						R.drawable.cmcc_status_music);
				rv.setTextViewText(R.id.text, ((MusicItem) mPlayList
						.get(position[mCurrentPosition])).name);

				Intent intent = new Intent(MobileMusicPlayBackService.this,
						MobileMusicOnlinePlayingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				Notification noti = new Notification();
				noti.contentView = rv;
				// An ongoing notification stays shown until pause or stop cancels it.
				noti.flags |= Notification.FLAG_ONGOING_EVENT;
				noti.icon = R.drawable.cmcc_status_music;
				noti.contentIntent = PendingIntent.getActivity(
						MobileMusicPlayBackService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
				mNM.notify(PLAYBACKSERVICE_STATUS, noti);

				isPlayBackComplete = false;
				notifyChange(PLAYSTATE_CHANGED);
			}
		}
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isInitialized() && mPlayer.isPlaying();
	}

	/** 上一首 */
	public void prev() {
		synchronized (this) {
			// Steps back one slot and wraps from the first to the last. A null list sets 0, and
			// the lookup below then throws into the catch.
			if (mCurrentPosition > 0) {
				mCurrentPosition--;
			} else if (mPlayList != null) {
				mCurrentPosition = mPlayList.size() - 1;
			} else {
				mCurrentPosition = 0;
			}
			try {
				// Unplayable entries are skipped by stepping back again, at most once per entry.
				int tries = 1;
				while (!MusicUtils.isCanPlaying(((MusicItem) mPlayList
						.get(position[mCurrentPosition])).url, this)) {
					if (tries++ >= mPlayList.size()) {
						return;
					}
					mCurrentPosition = mCurrentPosition > 0 ? mCurrentPosition - 1
							: mPlayList.size() - 1;
				}

				openCurrent();
				notifyChange(META_CHANGED);
			} catch (Exception e) {
				// Any exception here is only logged, so the position may already have moved.
				logger.e("prev()", e);
				e.printStackTrace();
			}
		}
	}

	/** 下一首。参数1：最后一首时是不是从头开始 */
	public void next(boolean force, boolean playing) {
		synchronized (this) {

			if (mPlayList == null || mPlayList.size() == 0) {
				return;
			}

			// 非强制才重复播放当前曲目
			if (repeate == REPEAT_CURRENT && playing) {
				openCurrent();
			} else {
				// At the last slot the list wraps to slot 0 when forced or when any repeat mode is
				// set; otherwise playback stops and both end broadcasts are sent.
				if (mCurrentPosition >= mPlayList.size() - 1) {
					if (force || repeate != REPEAT_NONE) {
						mCurrentPosition = 0;
					} else {
						stop();
						notifyChange(PLAYLIST_END);
						NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						mNM.cancel(PLAYBACKSERVICE_STATUS);
						/** 当列表完结的时候执行的广播内容 */
						notifyChange(PLAYBACK_COMPLETE);
						return;
					}
				} else {
					mCurrentPosition++;
				}
				openCurrent();
				notifyChange(META_CHANGED);
			}
		}

	}

	public void setCurrentPosition(int position) {
		mCurrentPosition = position;
	}

	/**
	 * 当前播放列表中以url为元素的列表，主要给删除播放列表方法提供功能支持
	 */
	public String[] getCurrentlistUrl() {
		// Built in list order, not play order. It throws when there is no list.
		playlisturl = new String[mPlayList.size()];
		for (int i = 0; i < mPlayList.size(); i++) {
			playlisturl[i] = ((MusicItem) mPlayList.get(i)).url;
		}
		return playlisturl;
	}

	/** 获取当前播放列表 */
	public List getCurrentlist() {
		if (mPlayList != null)
			return mPlayList;
		return null;
	}

	/** 获取当前播放的歌曲在列表中的位置 */
	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	/** 获取当前播放的音频的专辑 */
	public String getAlbumName() {
		return mPlayList != null && mCurrentPosition >= 0
				&& mCurrentPosition < this.position.length ? ((MusicItem) mPlayList
				.get(this.position[mCurrentPosition])).album
				: null;
	}

	/** 获取当前播放的音频艺术家 */
	public String getArtistName() {
		return mPlayList != null && mCurrentPosition >= 0
				& mCurrentPosition < this.position.length ? ((MusicItem) mPlayList
				.get(this.position[mCurrentPosition])).artist
				: null;
	}

	/** 获 取当前播放的音频的ContentId */
	public String getContentID() {
		return mPlayList != null && mCurrentPosition >= 0
				& mCurrentPosition < this.position.length ? ((MusicItem) mPlayList
				.get(this.position[mCurrentPosition])).contentID
				: null;
	}

	/** 获取当前播放的音频歌名 */
	public String getTrackName() {
		return mPlayList != null && mCurrentPosition >= 0
				& mCurrentPosition < this.position.length ? ((MusicItem) mPlayList
				.get(this.position[mCurrentPosition])).name
				: null;
	}

	/** 获取当前播放的音频歌名 */
	public String getCurrentName() {
		return mPlayList != null && mCurrentPosition >= 0
				&& mCurrentPosition < this.position.length ? ((MusicItem) mPlayList
				.get(this.position[mCurrentPosition])).name
				: null;
	}

	/** 获取当前播放的音频总时长 */
	public long duration() {
		// Returns -1 when no track is loaded; the same rule applies in position().
		long a = -1;
		if (mPlayer.isInitialized()) {
			a = mPlayer.duration();
		}
		return a;
	}

	/** 获取当前播放时间 */
	public long position() {
		long a = -1;
		if (mPlayer.isInitialized()) {
			a = mPlayer.position();
		}
		return a;
	}

	/** seekTo */
	public long seek(long pos) {
		if (mPlayer.isInitialized()) {
			// The target is clamped to the range 0 to duration. Example: -5 becomes 0.
			if (pos < 0)
				pos = 0;
			if (pos > mPlayer.duration())
				pos = mPlayer.duration();
			long a = mPlayer.seek(pos);
			return a;
		}
		return -1;
	}

	/** 设置是否循环播放以及已经循环的方式 */
	public void setRepeatMode(int repeatmode) {
		repeate = repeatmode;
	}

	/**
	 * 获取是否循环播放以及已经循环的方式
	 * 
	 * @return int -- REPEAT_NONE 不重复播放；REPEAT_CURRENT 单曲重复；REPEAT_ALL 列表重复
	 */
	public int getRepeatMode() {
		return repeate;
	}

	/** 设置是否随机播放 */
	public void setShuffleMode(int shuffle) {
		this.shuffle = shuffle;
		if (this.shuffle == SHUFFLE_NORMAL) {
			if (mPlayList != null && mPlayList.size() != 0) {
				this.position = MusicUtils.shuffle(mPlayList, mCurrentPosition);
			}
		} else if (this.shuffle == SHUFFLE_NONE) {
			if (mPlayList != null && mPlayList.size() != 0) {
				// Before the sequential order replaces the shuffled one, mCurrentPosition becomes
				// the list index of the current song.
				mCurrentPosition = position[mCurrentPosition];
				this.position = MusicUtils.sequence(mPlayList);
			}
		}
	}

	/**
	 * 获取是否随机播放
	 * 
	 * @return int -- SHUFFLE_NONE 不重复播放；SHUFFLE_NORMAL 随机播放
	 */
	public int getShuffleMode() {
		return shuffle;
	}

	/**
	 * 获取当前播放音乐的路径
	 * 
	 * @return String -- 当前播放音乐的路径
	 */
	public String getPath() {
		return mFileToPlay;
	}

	/** 获取当前的播放状态 */
	public int getPlayState() {
		return state;
	}

	public void forceStop() {
		// Also clears isPrepareing, which stop(boolean) leaves unchanged.
		mPlayer.stop(true);
		isPlayBackComplete = true;
		state = -1;
		LyricPrepared = false;
		isPrepareing = false;
		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNM.cancel(PLAYBACKSERVICE_STATUS);
		NotificationManager mNn = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNn.cancel(PLAYBACKSERVICE_STATUS);
		notifyChange(PLAYSTATE_CHANGED);
	}

	// 判断是否本地
	public boolean isLocal() {
		String url = getCurrentUrl();
		if (url != null) {
			return !url.toLowerCase().startsWith("http://");
		} else {
			return true;
		}
	}

	/**
	 * 注册SDCARD监听者
	 */
	public void registerExternalStorageListener() {
		if (mUnmountReceiver == null) {
			mUnmountReceiver = new UnmountReceiver(this);
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			iFilter.addAction(UnmountReceiver.ACTION_MEDIA_KILL_ALL);
			iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			// Media intents carry a file: URI, so the filter must name that scheme to match them.
			iFilter.addDataScheme("file");
			registerReceiver(mUnmountReceiver, iFilter);
		}
	}

	/**
	 * 返回当前播放歌曲的专辑Id，若当前没有播放歌曲，返回-1
	 */
	public int getAlbumId() {
		return mPlayList != null && mCurrentPosition >= 0
				&& mCurrentPosition < this.position.length ? ((MusicItem) mPlayList
				.get(this.position[mCurrentPosition])).albumId
				: -1;
	}

	/**
	 * 获取当前播放的音频路径
	 */
	public String getCurrentUrl() {
		// Only -1 is checked here, so any other out-of-range position throws.
		return mPlayList != null && mCurrentPosition != -1 ? ((MusicItem) mPlayList
				.get(this.position[mCurrentPosition])).url
				: null;
	}

	/**
	 * 获取当前歌词
	 */
	public String getCurrentLyric() {
		return mLyric;
	}

	public void setCurrentLyric(String lyric) {
		mLyric = lyric;
	}

	public void setInitialized() {
		mPlayer.setInitialized();
	}

	public boolean getLyricPrePared() {
		return LyricPrepared;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private final IMobileMusicPlaybackService.Stub mBinder = new ServiceBinder(
			this);

	public MobileMusicPlayBackService() {

		// The static instance is set at construction, before onCreate runs.
		sService = this;
	}

	/**
	 * Pauses the music while a call rings or is held, and plays on when the call is over.
	 */
	static class PhoneListener extends PhoneStateListener {
		final MobileMusicPlayBackService service;

		PhoneListener(MobileMusicPlayBackService svc) {
			service = svc;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_IDLE) {
				if (service.mResumeAfterCall) {
					service.mResumeAfterCall = false;
					service.play();
				}
			} else if (service.isPlaying()) {
				service.mResumeAfterCall = true;
				service.pause();
			}
		}
	}

}
