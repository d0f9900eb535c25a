package com.welrerio.panguso.mobilemusic.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.welrerio.panguso.mobilemusic.util.MusicUtils;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.io.File;
import java.io.IOException;

public class SimulationOnlinePlayer {
	
	/**
	 * States held in mStatus: in INIT the position reads as 0, and only PLAY makes onFileChange
	 * resume playback after a switch.
	 */
	private static final int INIT = 0;
    private static final int PLAY = 1;
    private static final int PAUSED = 2;
    
	/**
	 * The two players alternate, because changeMediaPlayer makes whichever one is not mMediaPlayer
	 * active; that is why volume, wake mode and Uri sources are set on both.
	 */
	private MediaPlayer mMP1 = new MediaPlayer();
    private MediaPlayer mMP2 = new MediaPlayer();
    /**
     * The active player, to which every position, duration and playback call goes.
     */
    MediaPlayer mMediaPlayer;
	private Context mContext;
	private String mUrl;									// 播放地址
	private int mDuration = 0;								// 缓存的时长
	int mStatus = INIT;														// 当前状态
	DownloadThread mDownloadThread = null;					// 下载线程
	MyLogger logger = MyLogger.getLogger("SimulationOnlinePlayer");
	private boolean mIsLooping = false;						// 是否循环
	boolean mIsPrepared = false;						
	boolean mIsLocal = false;								// 是否本地文件
	private int mTempPosition = 0;							// 已播放到的最大位置,避免切换播放器时位置回退

	public SimulationOnlinePlayer() {
		super();
		initMediaPlayer(mMP1);
		mMediaPlayer = mMP1;
		setStatus(INIT);
	}

	public SimulationOnlinePlayer(Context context) {
		this.mContext = context;
		this.initMediaPlayer(mMP1);
		mMediaPlayer = mMP1;
		setStatus(INIT);
	}

	/**
	 * 切换到另一个播放器,播放已下载的文件并定位到原位置
	 */
	final boolean changeMediaPlayer() {
		logger.e("changeMediaPlayer");
		MediaPlayer mmp = mMediaPlayer;    // 原播放器

		// Read before the swap, since afterwards mMediaPlayer points to the freshly reset player.
		int prePostion = getCurrentPosition(); // 原播放位置

		if(mStatus == INIT)
			prePostion = 0;
		if (mMediaPlayer == mMP1) {
			mMediaPlayer = mMP2;
		} else {
			mMediaPlayer = mMP1;
		}

		// The new player is reset and given the inner listeners before setDataSource. The old one
		// is reset and its listeners cleared, so it stops reporting to the client.
		initMediaPlayer(mMediaPlayer); 
		if(mmp != null)
		unInitMediaPlayer(mmp);
		boolean changed = true;

		try {   
			// mDownloadThread is set here, because this method is only called from the listener of
			// the thread that setDataSource creates for an http address.
			String filePath = mDownloadThread.getFilePlaying();

			File file = new File(filePath);
			logger.e("file exist:"+ file.exists()+";file length:"+ file.length()+";filePath:"+filePath);
			mMediaPlayer.setDataSource(filePath);

			// Prepares synchronously, so seekTo and the caller's start() act on a ready player;
			// any exception makes the method return false, and onFileChange then reports an error.
			mMediaPlayer.prepare();
			
			logger.e("prePostion:"+ prePostion);
			mMediaPlayer.seekTo(prePostion);			// 位置定位

		}catch (Exception e) {
			e.printStackTrace();
			changed = false;
		}
		logger.e("changeMediaPlayer exit");
		return changed;
	}

	private void initMediaPlayer(MediaPlayer mp) {
		// 初始化播放器
		mp.reset();
		mp.setOnBufferingUpdateListener(bufferlistener); 
		mp.setOnErrorListener(errorlistener);
		mp.setOnPreparedListener(preparelistener);
		mp.setOnCompletionListener(listener);
		mp.setOnSeekCompleteListener(seekCompleteListener);
	}
	private void unInitMediaPlayer(MediaPlayer mp) {
		mp.reset();
		mp.setOnBufferingUpdateListener(null); 
		mp.setOnErrorListener(null);
		mp.setOnPreparedListener(null);
		mp.setOnCompletionListener(null);
	}

	/**
	 * 当前播放位置
	 */
	public int getCurrentPosition() {
		int posi = 0;
		if(mStatus != INIT){
			posi = mMediaPlayer.getCurrentPosition();
			// Keeps the reported position from moving back: if the maximum so far is 10000 and the
			// new player reports 9800 after a switch, 10000 is returned. seekTo clears the maximum
			// so that a backward seek still shows.
			if(posi < mTempPosition){
				posi = mTempPosition;
			}else{
				mTempPosition = posi;
			}
		}
		return posi;
	}

	public int getDuration() {
		// Computed once and cached, with 0 meaning not yet computed.
		if(mDuration == 0){
			mDuration = mMediaPlayer.getDuration();
			// A remote duration under 60000 ms is taken as that of the partial file and scaled by
			// total length over played-file length. For example, 30000 ms from a 1,000,000 byte
			// file with a total of 4,000,000 gives 4,000,000*30000/1,000,000 = 120000.
			if(!mIsLocal && mDuration < 60000){
				long lenght = mDownloadThread.getFilePlayingLenght();
				if(lenght != 0){
					mDuration = Integer.parseInt(Long.toString(mDownloadThread.getFileLenght()*mMediaPlayer.getDuration()/lenght));
				}else{
					// Storing the nonzero value 1 makes later calls skip this whole block and
					// return the cached value.
					mDuration = 1;
				}
			}
			// 低版本SDK从MP3文件计算时长
			if(MusicUtils.getSDKNumber() < 4 && mDuration < 60000){
				String url =mIsLocal ? mUrl:mDownloadThread.getFilePlaying();
				try {
					MP3File mp3File = new MP3File(url);
					// The cast applies to getLength alone, and all the arithmetic is integer,
					// dividing before multiplying; on an exception the earlier estimate stays.
					mDuration = (int) mp3File.getLength()/mp3File.getBitRate()*8*1000;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return mDuration;
	}

	/**
	 * 是否循环
	 */
	public boolean isLooping() {
		return mIsLooping;
	}

	/**
	 * 是否正在播放
	 */
	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	MediaPlayer.OnBufferingUpdateListener mBufferListener;
	public void pause() {
		setStatus(PAUSED);  
		mMediaPlayer.pause();
	}
	public void prepare() throws IOException {
		mMediaPlayer.prepare();
	}

	public boolean prepareAsync() {
		try {
			// Needs the DownloadThread that setDataSource creates for an http address; without it
			// the exception is caught and false is returned.
			mDownloadThread.initDownload(mUrl);
			mDownloadThread.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 释放两个播放器的系统资源
	 */
	public void release() {
		if (mDownloadThread != null)
			mDownloadThread.reset();
		// Both fields keep the released players, and nothing shown creates new ones.
		mMP1.release();
		mMP2.release();
		setStatus(INIT);
	}

	/**
	 * 重置,讓播放器回到初始狀態
	 */
	public void reset() {
		mTempPosition = 0;
		mIsPrepared = false;
		mIsLocal = false;
		mDuration = 0;
		// Makes mMP1 the active player again with the inner listeners attached, as the
		// constructors do.
		initMediaPlayer(mMP1);
		mMP1.reset();
		mMP2.reset();
		mMediaPlayer = mMP1;
		if (mDownloadThread != null)
			mDownloadThread.reset();
		setStatus(INIT);
	}

	/**
	 * 設定播放位置
	 */
	public void seekTo(int msec) {

		logger.e("msec:"+ msec+";currantPosition:"+ mMediaPlayer.getCurrentPosition() 
						+";cduration:"+ mMediaPlayer.getDuration());

			// A target at or past the active player's duration is ignored. Clearing mTempPosition
			// lets getCurrentPosition report the new, possibly earlier, position.
			if(msec < mMediaPlayer.getDuration()){
				mMediaPlayer.seekTo(msec);
				mTempPosition = 0;
			}
	}

	public void setDataSource(Context context, Uri uri) throws IOException {
		mMP1.setDataSource(context, uri);
		mMP2.setDataSource(context, uri);
	}


	/**
	 * 設定播放地址,网络地址由下载线程处理
	 */
	public void setDataSource(String url) throws IOException {
		mUrl = url;
		// Such addresses are downloaded, and the players get no source until the thread reports a
		// file.
		if(url.indexOf("http://")>=0){
			mDownloadThread = new DownloadThread();
	        mDownloadThread.setListener(mThreadListener);
		}else{
			mMediaPlayer.setDataSource(mUrl);
			mIsLocal = true;
		}
	}
	public void setLooping(boolean loop) {
		mIsLooping = loop;
	}
	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mBufferListener = listener;
	}
	MediaPlayer.OnCompletionListener mCompleteListener;
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mCompleteListener = listener;
	}
	MediaPlayer.OnErrorListener mErrorListener;
	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		mErrorListener = listener;
	}
	MediaPlayer.OnPreparedListener mPreparedListener;
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		mPreparedListener = listener;
	}
	MediaPlayer.OnSeekCompleteListener mSeekCompleteListener;
	public void setOnSeekCompleteListener(
			MediaPlayer.OnSeekCompleteListener seekCompleteListener) {
		this.mSeekCompleteListener = seekCompleteListener;
	}
	/**
	 * Only valid after setDataSource has created a DownloadThread.
	 */
	public void setProxy(String ip, int port) {
		mDownloadThread.setProxy(ip, port);
	}
	public void setStatus(int nextStatus){
		logger.d("old status:" + mStatus + ";new status:"+nextStatus);
		mStatus = nextStatus;
	}
	public void setVolume(float left, float right) {
		// Applied to both players so the setting survives a switch.
		mMP1.setVolume(left, right);
		mMP2.setVolume(left, right);
	}
	public void setWakeMode(Context context, int mode) {
		mMP1.setWakeMode(context, mode);
		mMP2.setWakeMode(context, mode);
	}

	/**
	 * 开始播放
	 */
	public void start() {   
		setStatus(PLAY);
		mMediaPlayer.start();
	}

	public void stop() {
		mMP1.stop();
		mMP2.stop();
		setStatus(INIT);
	}

	private DownloadThread.DownloadListener mThreadListener = new DownloadThread.DownloadListener() {
		public void onBufferError(DownloadThread thread, Exception e) {
			logger.e("onBufferError");
			// With no download progress, or before the first preparation, a buffer error becomes a
			// client error and status INIT; otherwise the client's prepared listener is called
			// instead.
			if (MusicUtils.downprogress == 0||!mIsPrepared) {
				mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1);
				setStatus(INIT);
			}
			else if(mPreparedListener != null)
				mPreparedListener.onPrepared(mMediaPlayer);
		}

		public void onBufferUpdate(DownloadThread thread, int percent) {
			if (mBufferListener != null) {
				mBufferListener.onBufferingUpdate(mMediaPlayer, percent);
			}
		}

		public void onFileChange(DownloadThread thread) {
			logger.e("changeFileListener");
			// A failed switch goes through errorlistener, which returns true when no client
			// listener is set.
			if (!changeMediaPlayer()) {
				setStatus(INIT);
				errorlistener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1);
				return;
			}
			// For remote sources the first successful switch stands in for onPrepared, since
			// preparelistener only forwards for local files.
			if(mPreparedListener != null && !mIsPrepared){
				mIsPrepared = true;
				mPreparedListener.onPrepared(mMediaPlayer);
			}
			logger.e("status:"+mStatus);
			// 切换后若处于播放状态则继续播放
			if(mStatus == PLAY)	
			mMediaPlayer.start();  
			logger.e("changeFileListener exit");
		}

		public void onInitComplete(DownloadThread thread) {
		}
	};
	MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			logger.e("onCompletion");
			if (mIsLocal) {
				logger.e("local onCompletion");
				mCompleteListener.onCompletion(mp);
			} else {
				logger.e("remote onCompletion,playComplete:"+mDownloadThread.isPlayComplete());
				// For a remote source, reaching the end of the partial file counts as completion
				// only if the download thread reports playback complete. Otherwise a live thread
				// gets the change flag instead of finishing, and a dead thread leads to an error.
				if (mDownloadThread.isPlayComplete())
				{
					mCompleteListener.onCompletion(mp);
				}
				else {
					logger.e("changeFileFlag");
					if (mDownloadThread.isAlive()) {
						mDownloadThread.setChangeFileFlag(); 
					}else {
						logger.e("file download failure,network exception occurred,force failure the playback.");
						errorlistener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, -1);
					}
				}
			}
		}
	};

	MediaPlayer.OnErrorListener errorlistener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			logger.e("onError");
			if (mErrorListener != null) {
				return mErrorListener.onError(mp, what, extra);
			} else {
				// With no client listener the error counts as handled.
				return true;
			}
		}
	};
	
	MediaPlayer.OnBufferingUpdateListener bufferlistener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			logger.e("onBufferingUpdate");
			// Remote progress comes from onBufferUpdate as a download percentage, so player
			// buffering is passed on only for local files.
			if (mIsLocal && mBufferListener != null) {
				mBufferListener.onBufferingUpdate(mp, percent); 
			}
		}
	};

	MediaPlayer.OnPreparedListener preparelistener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			logger.e("onPrepared");
			if (mIsLocal && mPreparedListener != null) {
				mPreparedListener.onPrepared(mp);
			}
		}
	};
	MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

		public void onSeekComplete(MediaPlayer mp) {
			logger.e("onSeekComplete");
			// Forwarded for both local and remote sources; unInitMediaPlayer does not clear this
			// listener.
			if (mSeekCompleteListener != null) {
				mSeekCompleteListener.onSeekComplete(mp);
			}
		}
	};

}
