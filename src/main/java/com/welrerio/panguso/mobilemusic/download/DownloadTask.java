/*
 * Downloads one DownloadItem's URL to a local file over HTTP through a configured proxy, resuming
 * from whatever a .part file already holds. When the total length is unknown, get() probes it
 * first. It then requests byte ranges starting at the bytes already written, appends each buffer
 * read to the .part file, and reports progress through the TaskListener. The request and client
 * fields are shared by get() and getPackage(), so get() aborts the request that getPackage created
 * last. Cancellation is checked through the inherited m_isCanceled flag between reads. run()
 * invokes the inherited call() and reports any exception to taskFailed.
 */
package com.welrerio.panguso.mobilemusic.download;

import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import unnamed.AppConfig;

public class DownloadTask extends Task implements Runnable{

	//***************************************************
	// User Const
	//***************************************************

	public final static String TAG_SUFFIX	 	 	=  ".part";
	/**
	 * Header name used for range requests; HTTP header names are case-insensitive.
	 */
	public final static String TAG_RANGE 	 		= "RANGE";
    /**
     * 1,572,864 bytes (1.5 MiB) per range request.
     */
    public final static int PACKAGE_SIZE = 1024 * 1024 * 3 / 2;

	/**
	 * Sentinel in the item's file size meaning get() must probe the server for the length first.
	 */
	public static final long FILE_LENGTH_UNKNOWN 	= -1000;

    private static final MyLogger logger = MyLogger.getLogger("DownloadTask");
	//***************************************************
	// User Objects
	//***************************************************

    private DownloadItem m_item = null;
	private TaskListener m_listener;
	/**
	 * Bytes present in the .part file. Each range request starts here, and it grows as buffers are
	 * written.
	 */
	private long m_downloadSize;

    /**
     * getPackage and the length probe replace these on every request; get() aborts through req to
     * release the current connection.
     */
    private DefaultHttpClient httpclient;
    private HttpGet req;
    /**
     * Opened and closed for each buffer written, so no file handle stays open between reads.
     */
    RandomAccessFile m_randFile;



	//***************************************************
	// Constructs
	//***************************************************

	public DownloadTask(DownloadItem item,TaskListener listener){
		super(listener);
		m_item = item;
		m_downloadSize = 0;
		m_listener = listener;
	}


	//***************************************************
	// Standard Methods
	//***************************************************

	@Override
	public DownloadItem get(){
		try {
			logger.e("get() ---> Enter");

	        // Probes the length with a one-byte range request.
	        if (m_item.getFileSize() == FILE_LENGTH_UNKNOWN) {
	            logger.d("Try to get file length");
	            httpclient = createHttpClient();
	            req = new HttpGet(m_item.getUrl());
	            req.setHeader("RANGE","bytes=0-0");
	            HttpResponse rsp = null;
	            rsp = httpclient.execute(req);
	            long len = -1000;
	            Header[] headers = null;
	            Header cprHd = null;
	            String cpr = null;
	            String strLen = null;
	            // A partial response carries the total after the slash: 'bytes 0-0/5000000' gives
	            // 5000000. Without Content-Range, Content-Length is used instead, which a server
	            // that ignores ranges sets to the whole size.
	            headers = rsp.getHeaders("Content-Range");
	            if (null != headers && headers.length > 0) {
	                cprHd = headers[0];
	            }
	            if (cprHd != null) {
	                cpr = cprHd.getValue();
	                strLen = cpr.substring(cpr.lastIndexOf("/")+"/".length());
	                len = Long.parseLong(strLen);
	            }
	            else {
	                headers = rsp.getHeaders("Content-Length");
	                if (null != headers && headers.length > 0) {
	                    strLen = headers[0].getValue();
	                    len = Long.parseLong(strLen);
	                }
	            }
	            // If neither header gives a positive length, the item keeps FILE_LENGTH_UNKNOWN
	            // (-1000). Then fileSize > m_downloadSize is false and the download loop below
	            // never runs.
	            if (len>0) {
	                logger.d("Get the file length is: " + len);
	                m_item.setFileSize(len);
	            }
	            else {
	                logger.e("Can not get the file length!");
	            }

	            // Aborting releases the connection without reading the response body.
	            req.abort();
	            req = null;
			}
			long fileSize 		= m_item.getFileSize();
			String fullFilePath 	= m_item.getFileName();
			// Keeps everything up to and including the last '/': '/sdcard/music/a.mp3' gives
			// '/sdcard/music/', and a name with no '/' gives an empty string.
			String pathOnly 	= fullFilePath.substring
										(0,fullFilePath.lastIndexOf("/")+1);
			logger.i("folder is : " + pathOnly);
			File pathFile = new File(pathOnly);
			if(!pathFile.exists()){
				pathFile.mkdirs();
			}

			// File to save the song
			File file = new File(m_item.getFileName()+DownloadTask.TAG_SUFFIX);
			if(!file.exists()){
				file.createNewFile();
				m_item.setDownloadSize(0);
			}

			// The .part file's length is what resuming relies on; it overwrites whatever download
			// size was stored.
			m_downloadSize = file.length();
			m_item.setDownloadSize(m_downloadSize);

			logger.d("Already download "+m_downloadSize+" bytes");

	        InputStream stream = null;
	        // Each pass fetches one range from the current offset, until the file reaches fileSize
	        // or the task is cancelled.
	        while (!m_isCanceled && fileSize > m_downloadSize) {
				// If the .part file has disappeared between passes, this throws, and the catch
				// below ends get() with the exception.
				if (!file.exists()) {
					throw new IOException();
				}
				stream = getPackage(m_downloadSize, PACKAGE_SIZE);

	            // A null stream cancels the task and leaves the loop; a failed request instead
	            // throws from getPackage.
	            if (stream == null) {
	                this.cancelTask();
	                break;
	            }
				if (!m_isCanceled) {
					byte[] buf = new byte[4096];
					int ch = -1;


	                // Each buffer is written at the current offset, then the offset and the item's
	                // download size move forward by the bytes read. The body is read to its end,
	                // even past the requested range.
	                while (!m_isCanceled && (ch = stream.read(buf)) != -1) {
						m_randFile = new RandomAccessFile(file, "rw");
						m_randFile.seek(m_downloadSize);
						m_randFile.write(buf, 0, ch);
						m_randFile.close();
						m_downloadSize += ch;
						m_item.setDownloadSize(m_downloadSize);
						logger.v("Read and Write " + ch + " bytes");
						if (m_listener != null) {
							m_listener.taskProgress(this, m_downloadSize, fileSize);
						}
					}

	                // Releases this range's connection before the next one is requested; a failure
	                // here is only printed.
	                try {
	                    req.abort();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            } else {
	                try {
	                    req.abort();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	                break;
	            }
	        }

			// Final progress report, sent even when the loop was skipped or cancelled, so
			// listeners see the last size.
			m_item.setDownloadSize(m_downloadSize);
			if (m_listener != null) {
				m_listener.taskProgress(this, m_downloadSize, fileSize);
			}
	        logger.e("get() ---> Exit");
			
			return m_item;
		} catch (Throwable t) {
			// Any Throwable, checked ones included, leaves get() unwrapped through rethrow.
			throw DownloadTask.<RuntimeException>rethrow(t);
		}
	}

	public DownloadItem getDownloadItem(){
		return m_item;
	}

	/**
	 * Only plain http on port 80 is registered. Connect and read timeouts are 30 seconds each.
	 * Every request is sent through the proxy set in se.properties (music_wap_proxy).
	 */
	public DefaultHttpClient createHttpClient() {

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		PlainSocketFactory socketFactory = PlainSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("http", socketFactory, 80));

		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, false);

		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);

		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params,schemeRegistry);

		DefaultHttpClient httpclient = new DefaultHttpClient(conMgr, params);

		/*
		 * Retry failed requests up to 3 times
		 */
		httpclient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));

		// Integer.parseInt throws NumberFormatException if the configured port is not numeric.
		HttpHost proxy = new HttpHost(AppConfig.musicProxyHost, Integer.parseInt(AppConfig.musicProxyPort));
		httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

		return httpclient;
	}
	
	/**
	 * Requests bytes offset through offset + length. A Range end is inclusive, so each request
	 * covers length + 1 bytes; offset 0 with length 1572864 sends 'bytes=0-1572864'. A non-2xx
	 * status aborts the request and throws an IOException unchecked. The returned stream stays
	 * tied to req, which get() aborts after reading.
	 */
	public InputStream getPackage(long offset, long length) {
        logger.e("getPackage() ---> Enter");

        httpclient = createHttpClient();

        req = new HttpGet(m_item.getUrl());
        long end = offset + length;

        String range = "bytes=" + offset + "-" + end;
        req.setHeader(DownloadTask.TAG_RANGE, range);

        InputStream stream;
        try {
            HttpResponse rsp = httpclient.execute(req);
            int status = rsp.getStatusLine().getStatusCode();
            // Both 206 Partial Content and a 200 with the full body pass this check.
            if (status < 200 || status >= 300) {
                req.abort();
                throw new IOException("Unexpected HTTP status " + status);
            }
            stream = rsp.getEntity().getContent();
        } catch (IOException e) {
            throw DownloadTask.<RuntimeException>rethrow(e);
        }
        logger.e("getPackage() ---> Exit");
        return stream;
    }

	/**
	 * Reports any Exception from call() to taskFailed rather than letting it end the thread;
	 * Errors are not caught here.
	 */
	@Override
	public void run() {
		try {
			call();
		} catch (Exception e) {
			logger.e("Download Fail Exception", e);
			if(m_listener!=null) {
				m_listener.taskFailed(this, e);
			}
		}
	}

	/**
	 * Replaces the listener this class uses for progress and failure reports.
	 */
	public void setDownloadListener(TaskListener listener){
		m_listener = listener;
	}

	// Lets a checked exception propagate without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original throwable is thrown unchanged. The
		// RuntimeException return type lets callers write throw rethrow(t) so the compiler sees
		// the method end.
		throw (T) thrown;
	}
}
