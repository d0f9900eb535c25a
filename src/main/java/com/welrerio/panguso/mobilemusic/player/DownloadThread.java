/*
 * Streams a remote audio file over HTTP on its own thread, fetching it in ranged requests of about
 * one megabyte and writing the bytes into one of two buffer files under the SD card temp folder.
 * When a switch is requested, or when the download ends, changeFile appends both buffers onto one
 * of two download files and hands that file to the player. Callers run initDownload with the URL,
 * set a DownloadListener, then start the thread. The listener receives the size, progress
 * percentages, file switches and errors, and reset stops the work.
 */
package com.welrerio.panguso.mobilemusic.player;

import com.welrerio.panguso.mobilemusic.MobileMusicMusicInfoActivity;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

import unnamed.AppConfig;

/**
 * 在线多媒体播放期使用的下载线程 ，播放期要求当前播放的文件在缓存中，要保证当前播放文件与下载文件尽可能同步
 * 
 * 
 */
public class DownloadThread extends Thread {
	public static final String TAG_RANGE = "RANGE";
	// 1m
	public static final long PACKAGE_SIZE = 1024 * 1024;
	// 使用的SDCARD路径
	private static final String PATH = MobileMusicMusicInfoActivity.SDCARD
			+ "/12530/temp/";
	/**
	 * The two download files take turns as the file the player reads, and the two buffer files
	 * take turns as the file being written.
	 */
	private static final String FILEDOWNLOAD1 = PATH + "$FileDownload1.mp3";
	private static final String FILEDOWNLOAD2 = PATH + "$FileDownload2.mp3";
	private static final String FILEBUFFER1 = PATH + "$FileBuff1.mp3";
	private static final String FILEBUFFER2 = PATH + "$FileBuff2.mp3";
	private static final HttpHost MUSIC_TARGET = new HttpHost(AppConfig.musicHost,
			-1);

	/**
	 * Only ever set to one of the constants above, which is why changeFile can compare with ==.
	 */
	private String mFilePlaying;
	private String mFileBuffer;
	/**
	 * Set by setChangeFileFlag or by the 100 MB check, and consumed before the next chunk is
	 * written.
	 */
	private boolean mChangeFile = false;
	private FileOutputStream mFileOutputStream = null;

	private int mBufferLength = 0;
	/**
	 * Total bytes received so far; it is also the start offset of the next package request.
	 */
	private long mFileDownloadLength = 0;
	private long mFileLength = 0;
	/**
	 * Copy of mFileDownloadLength taken at the last switch.
	 */
	private long mFilePlayingLength = 0;
	private boolean mDownloadFinish = false;
	private boolean mPlayComplete = false;
	/**
	 * Set by reset; checked before each package and each chunk so the loop stops soon after.
	 */
	private boolean mIsStopped = false;
	private String mUrl;
	private DefaultHttpClient mHttpClient;
	private HttpUriRequest mHttpGet;
	private HttpHost mProxy;
	private MyLogger logger = MyLogger.getLogger("DownloadThread");
	private DownloadListener mListener;

	DownloadThread() {
	}

	/**
	 * Copies fileSrc onto the end of fileDest in 10 KB reads; the append mode lets changeFile add
	 * one buffer after another.
	 */
	private void appendFile(String fileSrc, String fileDest) throws IOException {

		FileInputStream fileInputStream = new FileInputStream(fileSrc);
		FileOutputStream fileOutputStream = new FileOutputStream(fileDest, true);
		byte[] b = new byte[10 * 1024];
		int i = 0;
		while ((i = fileInputStream.read(b)) != -1) {
			fileOutputStream.write(b, 0, i);
		}
		fileInputStream.close();
		fileOutputStream.close();
	}

	/**
	 * Builds a fresh client with plain http on port 80 only, 30 s connect and read timeouts, and
	 * up to 3 retries that skip requests already sent. The proxy comes from AppConfig;
	 * Integer.parseInt throws NumberFormatException if the configured port is not a number.
	 */
	private DefaultHttpClient createHttpClient() {
		SchemeRegistry supportedSchemes = new SchemeRegistry();
		SocketFactory sf = PlainSocketFactory.getSocketFactory();
		supportedSchemes.register(new Scheme("http", sf, 80));

		BasicHttpParams params = new BasicHttpParams();

		params.setParameter(HttpProtocolParams.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);
		params.setParameter(HttpProtocolParams.HTTP_CONTENT_CHARSET, "UTF-8");
		int timeoutConnection = 30000;
		params.setBooleanParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE,
				false);

		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);
		ClientConnectionManager ccManager = new ThreadSafeClientConnManager(
				params, supportedSchemes);

		DefaultHttpClient httpclient = new DefaultHttpClient(ccManager, params);
		httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(AppConfig.musicProxyHost,Integer.parseInt(AppConfig.musicProxyPort)));
		return httpclient;
	}

	/**
	 * 下载文件
	 */
	private void downloadFile() {
		// Sizing comes first so onInitComplete sees the real length. Any exception, including a
		// missing package stream, is sent to onBufferError.
		try {
			// 初始化下载文件长度为下载文件的长度
			mFileLength = getRemoteFileSize();
			if(this.mListener != null) {
				mListener.onInitComplete(this);
			}
			logger.e("mFileLength:" + mFileLength);
			// 初始化流变量
			InputStream is;
			// Writing starts in buffer 1 with download 2 marked as playing, so the first switch
			// fills download 1.
			mFilePlaying = FILEDOWNLOAD2;
			mFileBuffer = FILEBUFFER1;
			// 使用缓存1
			mFileOutputStream = new FileOutputStream(mFileBuffer);
			// 文件缓存
			byte[] bytes = new byte[10 * 1024];
			int len = -1;
			int refreshSize = 0;
			boolean hasChanged = false;
			// 当下载数量少于文件总数时继续进行下载
			while (!mIsStopped
					&& (mFileDownloadLength < mFileLength)) {
				// 从服务器获取包，包大小为PACKAGE_SIZE
				is = getPackage(mFileDownloadLength, PACKAGE_SIZE);
				if (is == null) {
					throw new Exception("get http response falure");
				}
				// 更新监听器长度，每5kb更新一次
				while ((len = is.read(bytes)) >= 0) {
					if(mIsStopped) {
						break;
					}
					// 缓存文件切换
					if (mChangeFile) {
						// The switch runs before the current chunk is written, so that chunk is
						// the first one in the new buffer.
						mChangeFile = false;
						mBufferLength = 0;

						changeFile();
						if (mListener != null)
							mListener.onFileChange(this);// 切换到新文件
					}

					mFileOutputStream.write(bytes, 0, len);

					mBufferLength += len;
					mFileDownloadLength += len;
					refreshSize += len;
					// 当缓存大于100mb且尚未切换过文件时设置文件切换标志
					if (mBufferLength > 100 * 1024 * 1024 && !hasChanged) {
						// After more than 100 MB in one buffer run a single switch is requested,
						// and hasChanged stops this download from requesting another.
						mChangeFile = true;
						hasChanged = true;
					}
					// Progress is sent about every 5 KB. For example, 2,621,440 of 10,485,760
					// bytes gives 2,621,440*100/10,485,760 = 25 percent, and the product is
					// computed as a long.
					if (refreshSize >= 5 * 1024) {
						if (mFileLength != 0) {
							int precent = Integer.parseInt(Long.toString(mFileDownloadLength
									* 100 / mFileLength));
							mListener.onBufferUpdate(this, precent);
							refreshSize = 0;
						} else {
							refreshSize = 0;
						}
					}
				}
				// Each package is its own request; the outer loop asks for the next one from
				// mFileDownloadLength until the total is reached.
				is.close();
			}
			// 下载完成，播放完成标志
			mDownloadFinish = true;
			// This final switch runs with mDownloadFinish set, so changeFile also sets
			// mPlayComplete. When the size is 0 the while loop never runs and control comes here
			// at once.
			changeFile();
			if (mListener != null)
				mListener.onFileChange(this);// 切换到新文件
			if (mListener != null)
				mListener.onBufferUpdate(this, 100);
		} catch (Exception e) {
			e.printStackTrace();
			if (mListener != null)
				mListener.onBufferError(this, e);// 出现错误回调
		}
	}

	/**
	 * 获取远端文件大小
	 * 
	 * @return 远端文件大小，无法获取时为0
	 * @throws IOException
	 */
	private long getRemoteFileSize() throws IOException {
		long fileSize = 0;

		// getPackage shuts this client down before making its first request.
		mHttpClient = createHttpClient();
		mHttpGet = new HttpGet(mUrl);
		// 以0-0的range指定服务器返回单个字节
		// 可以使响应的请求头Content-Range中附有包含远端文件大小的信息
		mHttpGet.setHeader("RANGE", "bytes=" + 0 + "-" + 0);
		HttpResponse response = mHttpClient.execute(mHttpGet);

		Header[] contentRangeHeaders = response.getHeaders("Content-Range");
		if (null != contentRangeHeaders && contentRangeHeaders.length > 0) {
			String contentRangeHeader = contentRangeHeaders[0].getValue();
			// Takes the text after the last slash, so "bytes 0-0/3145728" gives 3145728; text that
			// is not a number makes parseLong throw.
			int indexOfSlash = contentRangeHeader.lastIndexOf("/");
			fileSize = Long.parseLong(contentRangeHeader.substring(indexOfSlash
					+ "/".length()));
		} else {
			// Without Content-Range, Content-Length is used instead; if neither header is present
			// the size is 0.
			Header[] contentLengthHeaders = response.getHeaders("Content-Length");
			if (null != contentLengthHeaders && contentLengthHeaders.length > 0) {
				fileSize = Long.parseLong(contentLengthHeaders[0].getValue());
			} else {
				fileSize = 0;
			}
		}

		// Aborting drops the connection so the rest of the response body is never read.
		mHttpGet.abort();
		return fileSize;
	}

	/**
	 * 初始化文件以供下载
	 * 
	 * @param path
	 * @throws IOException
	 */
	private void initFile(String path) throws IOException {
		// An existing file is deleted so every run starts empty, and parent folders are created if
		// missing.
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		if(!file.getParentFile().isDirectory()) {
			file.getParentFile().mkdirs();
		}
		file.createNewFile();
	}

	/**
	 * Closes the buffer being written and points mFileBuffer at the other buffer. Both buffers are
	 * appended, the just-closed one last, onto the download file that is not playing, which then
	 * becomes the playing file. Example: with buffer 1 active and download 2 playing, buffer 2 and
	 * then buffer 1 go onto download 1, and download 1 becomes the playing file. The new buffer is
	 * then emptied by initFile and opened for writing.
	 */
	public void changeFile() throws IOException {
		if (mFileOutputStream != null) {
			mFileOutputStream.close();
		}
		if (mFileBuffer == FILEBUFFER2) {
			mFileBuffer = FILEBUFFER1;
			if (mFilePlaying == FILEDOWNLOAD2) {
				appendFile(FILEBUFFER1, FILEDOWNLOAD1);
				appendFile(FILEBUFFER2, FILEDOWNLOAD1);
				mFilePlaying = FILEDOWNLOAD1;
			} else {
				appendFile(FILEBUFFER1, FILEDOWNLOAD2);
				appendFile(FILEBUFFER2, FILEDOWNLOAD2);
				mFilePlaying = FILEDOWNLOAD2;
			}
		} else {
			mFileBuffer = FILEBUFFER2;
			if (mFilePlaying == FILEDOWNLOAD2) {
				appendFile(FILEBUFFER2, FILEDOWNLOAD1);
				appendFile(FILEBUFFER1, FILEDOWNLOAD1);
				mFilePlaying = FILEDOWNLOAD1;
			} else {
				appendFile(FILEBUFFER2, FILEDOWNLOAD2);
				appendFile(FILEBUFFER1, FILEDOWNLOAD2);
				mFilePlaying = FILEDOWNLOAD2;
			}
		}
		initFile(mFileBuffer);
		mFileOutputStream = new FileOutputStream(mFileBuffer);
		if (mDownloadFinish) {
			mPlayComplete = true;// 到达后即是将播放的文件与下载的文件同步并已播放结束
		}
		// Records how far the download had got when this file became the playing file.
		mFilePlayingLength = mFileDownloadLength;
	}

	/**
	 * 返回当前缓存大小
	 * 
	 * @return
	 */
	public int getFileBuferLength() {
		return mBufferLength;
	}

	/**
	 * 获取下载文件总长度
	 * 
	 * @return
	 */
	public long getFileLenght() {
		return mFileLength;
	}

	/**
	 * 获取正在播放的文件
	 * 
	 * @return
	 */
	public String getFilePlaying() {
		return mFilePlaying;
	}

	/**
	 * 获取播放文件长度
	 * 
	 * @return
	 */
	public long getFilePlayingLenght() {
		return mFilePlayingLength;
	}

	/**
	 * 从服务器获取指定位置与大小的文件包
	 * 
	 * @param downloadIndex
	 *            下载起始
	 * @param downloadSize
	 *            下载大小
	 * @return InputStream
	 */
	public InputStream getPackage(long downloadIndex, long downloadSize) throws IOException {
		logger.e("getPackage() ---> Enter");
		InputStream in = null;
		
		// Every package uses a new client, and the previous client's connections are shut down
		// first.
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
		}
		mHttpClient = createHttpClient();
		mHttpGet = new  HttpGet(mUrl);
		// Example: an index of 0 and a size of 1,048,576 give "bytes=0-1048576".
		String rangeHeaderValue = "bytes="+ downloadIndex + "-" + (downloadIndex + downloadSize);
		mHttpGet.setHeader(TAG_RANGE, rangeHeaderValue);
		HttpResponse httpResponse = mHttpClient.execute(mHttpGet);
		int status = httpResponse.getStatusLine().getStatusCode();
		// A status outside 2xx aborts the request and throws, and downloadFile then reports the
		// error through onBufferError.
		if (status < 200 || status >= 300) {
			mHttpGet.abort();
			throw new IOException("Unexpected HTTP status " + status);
		}
		HttpEntity httpEntity = httpResponse.getEntity();
		in = httpEntity.getContent();
		logger.e("getPackage() ---> Exit");
		// The caller reads the returned stream and closes it.
		return in;
	}

	/**
	 * 初始化播放线程
	 * 
	 * @param url
	 * @throws IOException
	 */
	public void initDownload(String url) throws IOException {
		// Must run before start: both request builders read mUrl, and the four temp files are
		// recreated empty.
		mUrl = url;
		// 同步执行直到完成初始化任务
		// 初始化缓存文件
		initFile(FILEDOWNLOAD1);
		initFile(FILEDOWNLOAD2);
		initFile(FILEBUFFER1);
		initFile(FILEBUFFER2);
	}

	/**
	 * 播放线程是否完成
	 */
	public boolean isPlayComplete() {
		return mPlayComplete;
	}

	/**
	 * 移除播放监听器
	 */
	public void removeListener() {
		mListener = null;
	}

	/**
	 * 重置下载器下载是否完成状态
	 */
	public void reset() {
		// The stop flag is set first so the read loop exits at its next check. Shutting down the
		// client and aborting the request release a read that is waiting on the network.
		mIsStopped = true;
		removeListener();
		mFileLength = 0;
		// 停止该下载器
		if (mHttpClient != null) {
			mHttpClient.getConnectionManager().shutdown();
		}
		try {
			interrupt();
			if (mHttpGet != null) {
				mHttpGet.abort();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void run() {
		try {
			// A thread that was reset before it runs does nothing.
			if (!mIsStopped) {
				downloadFile();
			}
		} catch (Exception e) {
			if (mListener != null) {
				mListener.onBufferError(this, e);// 异常回调
			}
		}

	}

	/**
	 * Requests a switch before the next chunk is written; the final switch after the loop runs
	 * either way.
	 */
	public void setChangeFileFlag() {
		mChangeFile = true;
	}

	/**
	 * 设置播放监听器
	 * 
	 * @param listener
	 */
	public void setListener(DownloadListener listener) {
		mListener = listener;
	}

	public void setProxy(String host, int Port) {
		logger.e("do nothing now");
	}

	/**
	 * All callbacks are invoked on the download thread.
	 */
	public interface DownloadListener {
		/**
		 * 下载进度更改监听器
		 * 
		 * @param dt
		 *            下载线程
		 * @param progress
		 *            下载进度
		 */
		public void onBufferUpdate(DownloadThread dt, int progress);

		/**
		 * 下载错误监听器
		 * 
		 * @param dt
		 *            下载线程
		 * @param e
		 *            异常
		 */
		public void onBufferError(DownloadThread dt, Exception e);

		/**
		 * Called after each switch, including the final one, once getFilePlaying names the new
		 * file.
		 */
		public void onFileChange(DownloadThread dt);
		
		/**
		 * Called once mFileLength is known, before the first package is requested.
		 */
		public void onInitComplete(DownloadThread dt);
	}
}
