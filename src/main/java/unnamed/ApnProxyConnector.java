/*
 * Owns one connection attempt. The constructor builds a ContentLoader from AppConfig; its events
 * pass through ApnStateCallback to ApnMessageHandler and end in finishConnect, which reports to
 * the activity and closes any progress dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welrerio.panguso.view.common.BasicActivity;

public final class ApnProxyConnector
{
    public BasicActivity activity = null;
    public AlertDialog progressDialog;
    public ContentLoader connector = null;
    public boolean connected = false;
    public TextView progressText;
    public View progressView;
    public LayoutInflater inflater;
    boolean proxySet = false;
    String proxyHost = "";
    int proxyPort = 0;
    String networkInterface = "";
    private ContentListener callback = new ApnStateCallback(this);
    Handler handler = new ApnMessageHandler(this);

    public ApnProxyConnector(BasicActivity act)
    {
        activity = act;
        AppConfig config = AppConfig.getInstance(activity);
        // Field initializers run before this constructor body, so callback and handler already
        // exist when ContentLoader.create receives callback.
        connector = ContentLoader.create(activity, config.sdkVersion, config.isOms, callback, config.apn, config.useCmwap);
    }

    protected final void finishConnect(int errType, String errMsg)
    {
        // Set first so the handler ignores any later completion message.
        connected = true;
        activity.handleApnResult(errType, errMsg);
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
