/*
 * Base for background jobs: a subclass's work() runs through execute(), which turns any throwable
 * into error -100 unless an error was already set. Response handlers call checkResponse() and
 * setError() on their owning task, so the error fields are shared state written during work() and
 * read afterwards by toBundle(). The client field is never assigned in the code here, yet
 * subclasses call it from work(), so it has to be set before execute() runs. cancel() only sets a
 * flag; release() and subclasses read it, and release() notifies the callback once.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.welrerio.panguso.R;

import java.io.UnsupportedEncodingException;

public abstract class AbstractTask {

    protected Context           appContext  = null;
    public NetworkManager       client      = null;
    private TaskFinishCallback       callback    = null;
    private boolean             cancelled   = false;
    private AbstractTask        parent      = null;
    private int                 holdCount      = 0;

    public int  state       = -99;

    /**
     * 错误码
     */
    private int m_errcode   = 0;
    /**
     * 错误消息
     */
    private String m_errmsg = "";

    /**
     * 扩充用。
     */
    private String     extra        = null;

    public AbstractTask(Context ctx, TaskFinishCallback callback){
        appContext = ctx;
        this.callback = callback;
    }
    

    public abstract void work() throws UnsupportedEncodingException;

    protected final void setError(int errcode, String errmsg){
        m_errcode = errcode;
        m_errmsg = errmsg;
    }

    /**
     * Returns true when the response is an error and records it. A nonzero handler error code is
     * copied as is. A 401 status becomes -2 with an empty message. Any other status of 400 or
     * above becomes -5 with the status appended, so 503 gives the server-error text plus " 503".
     * An X-Updating header equal to "true", in any letter case, becomes -4. False means the caller
     * may go on to read the body.
     */
    protected final boolean checkResponse(AbstractHttpHandler handler){

        // A missing handler counts as no error, so callers carry on as if the response were fine.
        if (handler == null)
            return false;

        if (handler.getErrorCode() != 0){
            setError(handler.getErrorCode(), handler.getErrorMessage());
            Log.e("AbstractTask", "Error: " + m_errcode + ", " + m_errcode + ": " + m_errmsg);
            return true;
        }

        if (handler.getStatusCode() >= 400){
            Log.e("AbstractTask", "status: " + handler.getStatusCode());
            if (401 == handler.getStatusCode()){
                setError(-2, "");
            }
            else{
                setError(-5, appContext.getString(R.string.error_server_return_error) + " " + 
                        handler.getStatusCode());
            }
            return true;
        }

        String bcode = handler.getResponseHeader("X-Updating");
        if (bcode != null && bcode.length() > 0){
            if ("true".equalsIgnoreCase(bcode)){
                Log.e("AbstractTask", "[NetworkTask.request] server maintain");
                setError(-4, appContext.getString(R.string.error_server_maintaining));
                return true;
            }
        }

        return false;
    }

    /**
     * 执行后将结果转换成bundle返回给调用者。
     */
    public Bundle toBundle(){
        Bundle bundle = new Bundle();
        bundle.putInt("errcode", m_errcode);
        bundle.putString("errmsg", m_errmsg);
        return bundle;
    }

    public synchronized void cancel() {
        cancelled = true;
    }

    public final synchronized boolean isCancelled(){
        return cancelled;
    }

    public final int getErrorCode(){
        return m_errcode;
    }

    public final void execute() {
        try {
            work();
        }
        catch(Throwable tr){
            Log.e("AbstractTask", "[AbstractTask.execute] ", tr);
            // An error that work() set before it threw is kept; only a task with no error yet gets
            // -100 with the exception's message and class name.
            if (m_errcode == 0){
                setError(-100, 
                        appContext.getString(R.string.error_local_exception) + " " + 
                        tr.getMessage() + " " + tr.getClass().getName());
            }
            AppUtils.logError(tr, "");
        }
    }

    /**
     * 工作完成，准备删除。
     */
    public void onFinish() {}

    /**
     * 如有必要通知回调任务已结束。
     */
    public final void release() {
        // The callback fires at most once, because it is cleared after the call, and never for a
        // cancelled task.
        if (holdCount <= 0){
            if (callback != null && !isCancelled()){
                callback.onTaskFinished(this);
                callback = null;
            }
            int held = holdCount;
        }
    }
}
