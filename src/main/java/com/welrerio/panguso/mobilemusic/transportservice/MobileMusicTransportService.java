/*
 * Sends HTTP requests on a background executor through a shared singleton. A caller sets a
 * listener and then calls sendRequest. That call wraps the Request in a MobileMusicHttpTask,
 * stores it as the current task and posts its submission to the handler's thread. When it runs,
 * the task sends the request through the configured proxy with the service timeout and parses the
 * bytes into a Response, making up to three attempts. cancelTask reaches only the most recently
 * sent task.
 */
package com.welrerio.panguso.mobilemusic.transportservice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welrerio.panguso.mobilemusic.executor.MusicExecutor;
import com.welrerio.panguso.mobilemusic.executor.Task;
import com.welrerio.panguso.mobilemusic.executor.TaskListener;
import com.welrerio.panguso.mobilemusic.util.MyLogger;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;

import unnamed.AppConfig;

public class MobileMusicTransportService  {
    static final MyLogger logger = MyLogger.getLogger("MobileMusicTransportService");

    public static final String PROXY_HOST_WAP  = "10.0.0.172";
    public static final String PROXY_PORT_WAP  = "80";
    public static final String PROXY_HOST_CMMM = "192.168.11.5";
    public static final int PROXY_PORT_CMMM = 80;
  
    
    private static MobileMusicTransportService m_instance = null;
    private Context mCtx = null;
    private MusicExecutor executor;
    private MsgHandler m_msgHandler;
    private MobileMusicHttpTask m_task = null;
    /**
     * Each task captures this value when it is constructed, so setListener must come before
     * sendRequest to affect that request.
     */
    protected TaskListener m_listener;
    /**
     * Passed to the HTTP client as is. The constructor resets it to 0, so requests carry 0 until
     * setTimeOut is called.
     */
    int m_timeout = 30*1000;
    boolean mIsDataLinked = false;
    
    

    /**
     * Creates the instance on first use but replaces its context on every call, so the service
     * keeps the latest caller's context.
     */
    public static MobileMusicTransportService getInstance(Context ctx) {
        if (m_instance == null)
            m_instance = new MobileMusicTransportService(ctx);
        // Loads assets/se.properties, whose music_host the requests go to.
        AppConfig.getInstance(ctx);
        m_instance.mCtx = ctx;
        return m_instance;
    }
    
    public MobileMusicTransportService(Context ctx) {
        m_timeout = 0;
        mCtx = ctx;
        executor = new MusicExecutor();
        // MsgHandler uses Handler's no-argument constructor, so it binds to the looper of the
        // thread that builds this instance.
        m_msgHandler = new MsgHandler(this);
    }

    @SuppressWarnings("unchecked")
    public void sendRequest(Request req) {
        // Overwrites m_task, so an earlier task that is still running can no longer be cancelled
        // through this service.
        m_task = new MobileMusicHttpTask(this, req, m_listener);
        logger.d("==================");
        logger.d("DataLink has Opened, Send out request!");
        logger.d(m_task.m_req.getURL());
        logger.d("==================");
        // Submitted from the main thread's queue, so the task starts after the caller has shown
        // the waiting dialog that its listener dismisses.
        final MobileMusicHttpTask task = m_task;
        m_msgHandler.post(new Runnable() {
            public void run() {
                executor.submit(task);
            }
        });
    }


    public void setListener(TaskListener listener) {
    	m_listener = listener;
    }

    public void setTimeOut(int ms) {
        m_timeout = ms;
    }

    /**
     * Returns false if nothing has been sent yet; otherwise defers to the last task's own cancel.
     */
    public boolean cancelTask() {
        if (m_task == null)
            return false;

        return m_task.cancelTask();
    }

    public static class MobileMusicHttpTask extends Task {
        Request m_req;
        final MobileMusicTransportService service;

        public MobileMusicHttpTask(MobileMusicTransportService service, Request req, TaskListener listener) {
            super(listener);
            this.service = service;
            m_req = req;
        }

        /**
         * Do http request task and return response data.
         * 
         * @return response data.
         */
        public Response doTask() {
            logger.e("doTask() ---> Enter");
            TransportHttpClient httpClient = new TransportHttpClient();
            logger.i("set cmmmm..........");
            // Every request goes through the WAP proxy set in se.properties (music_wap_proxy).
            httpClient.setProxy(new HttpHost(AppConfig.musicProxyHost, Integer
                    .parseInt(AppConfig.musicProxyPort)));
            // A null request gives a null result without any network call.
            if (m_req != null) {
                // The timeout is read when the task runs, so a setTimeOut call made after
                // sendRequest but before execution still applies.
                byte[] res = httpClient.sendHttpRequest(m_req.getMethodType(), m_req.getURL(), m_req.getHeaders(), m_req.getEntity(), service.m_timeout);
                Response resObj = Response.parse(res);
                // Copies the request type onto the response so the listener can tell which call it
                // answers.
                resObj.setRequest_type(m_req.getReqType());
                logger.i("Response is : \n"+resObj.getContent());
                logger.e("doTask() ---> Exit");
                return resObj;
            }
            else {
                logger.e("doTask() ---> Exit");
                return null;
            }
        }

        @Override
        public Response get() {
            // Any exception from doTask uses up one of three attempts. After the third failure (i
            // goes 3, 2, 1, 0), or a cancel between attempts, a bare Exception with no message is
            // thrown. A task already cancelled when get starts returns null without sending
            // anything.
            int i = 3;
            if (!m_isCanceled) {
                while (i > 0) {
                    try {
                        return doTask();
                    }
                    catch (Exception e) {
                        //Try it again if exception raised.
                        logger.e("get() Exception: ", e);
                    }
                    i--;
                    if (m_isCanceled) break;
                }
                // sneakyThrow lets get throw a checked Exception although its signature declares
                // none; the returned value is never reached.
                throw MobileMusicHttpTask.<RuntimeException>sneakyThrow(new Exception());
            }
            return null;
        }

        // Throws a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // T is inferred as RuntimeException at the call site, so the cast is unchecked and
            // erased, and the given Throwable is thrown unchanged.
            throw (T) thrown;
        }
    }

    /**
     * sendRequest uses this handler only to post the runnable that submits a task.
     */
    static class MsgHandler extends Handler {
        public static final int MSG_TYPE_DATA_STATE_CHANGED = 1;

        final MobileMusicTransportService service;

        MsgHandler(MobileMusicTransportService service) {
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg ) {
            MobileMusicTransportService.logger.v("handleMessage() ---> Enter");
            int type = msg.what;
            MobileMusicTransportService.logger.v("handleMessage() ---> Exit");
        }
    }
}
