/*
 * Holds the context shared by every bridge plugin: the activity, the web view, screen metrics, a
 * map of temporary strings, and the managers for requests, web history and task caches. The full
 * constructor needs an activity that supplies a service helper, because the notifier is read from
 * that helper. The three managers are then built from this object itself.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.welrerio.panguso.view.common.BasicActivity;

import java.util.HashMap;
import java.util.Map;

public class IfcEnv
{
    public LocalIfcHelper ifcHelper;
    public WebView webView;
    Activity activity;
    BkServiceHelper host;
    public DataFetcher history;
    public WebHistoryManager pluginHost;
    public JsWebRequestManager requestMgr;
    TaskManager cacheMgr;

    /**
     * The temporary string map; PrefStoreIfc reads and writes it only while synchronized on the
     * map itself.
     */
    Map tmpVars;
    int displayWidth, displayHeight;
    float displayDensity;
    
    /**
     * Leaves every field null or zero; plugins that read the activity, view or managers need the
     * full constructor.
     */
    public IfcEnv(){}
    
    public IfcEnv (BasicActivity activity, WebView webview, View root, LocalIfcHelper ifcHelper)
    {
        this.tmpVars = new HashMap ();
        // These fallback metrics stand only until the AppUtils measurements below replace them.
        this.displayWidth = 320;
        this.displayHeight = 240;
        this.displayDensity = 1;

        this.activity = activity;
        this.ifcHelper = ifcHelper;
        this.webView = webview;

        this.host = activity.getServiceHelper ();
        this.history = host.notifier;
        // These receive this object before the display metrics are measured, so the metrics still
        // hold their fallback values if a manager reads them while it is being built.
        this.pluginHost = new WebHistoryManager (this); 
        this.requestMgr = new JsWebRequestManager (this);
        this.cacheMgr = new TaskManager (this);

        this.displayWidth = AppUtils.getScreenWidth (activity, false);
        this.displayHeight = AppUtils.getScreenHeight (activity, false); 
        this.displayDensity = AppUtils.getDensity (activity);
        Log.i ("LocalExtIfcEnv", "scr w=" + displayWidth + ",h=" + displayHeight + ",d=" + displayDensity);
    }
}
