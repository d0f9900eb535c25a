/*
 * Wraps a WebView together with a hidden progress overlay and four JavaScript bridge objects that
 * share one IfcEnv built by LocalIfcHelper. search builds a search URL and loads it. loadWebUrl
 * clears history, normalizes the URL, and then either routes it through a transcoding prefix read
 * from the "TranscodeServer" preferences or appends the standard parameters, records it through
 * FileStore and loads it. The web client, chrome client, download and touch listeners and the
 * handler all receive this view, so they can reach its public fields.
 */
package com.welrerio.panguso.view.mainactivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.DialogUtils;
import unnamed.ErrorMessages;
import unnamed.FileStore;
import unnamed.IfcEnv;
import unnamed.JsSystemExtension;
import unnamed.JsUiExtension;
import unnamed.LocalIfcHelper;
import unnamed.MainHandler;
import unnamed.MainWebChromeClient;
import unnamed.MainWebViewClient;
import unnamed.SearchRecommendHelper;
import unnamed.SegmentedProgressDrawable;
import unnamed.StringUtil;
import unnamed.TouchFocusListener;
import unnamed.WebDownloadListener;

public class MainContentViewWeb extends FrameLayout {
    public BasicActivity activity = null;
    public WebView webView = null;
    private View progressView = null;
    private ProgressDialog progressDialog;
    /**
     * Shared core given to every bridge; loadWebUrl clears its pluginHost history together with
     * the WebView's history.
     */
    public IfcEnv webContext = null;
    public JsSystemExtension sysBridge = null;
    private JsUiExtension uiBridge = null;
    public DialogUtils storeBridge = null;
    private ErrorMessages pluginBridge = null;
    public boolean sessionActive = false;
    /**
     * Consulted only when loadWebUrl is called with skipTranscode false; when it is false, such
     * URLs are loaded without changes.
     */
    public boolean doTranscode = true;
    private String from = "";
    /**
     * Keyword of the last search call.
     */
    public String searchKeyword = "";
    private WebViewClient webViewClient = new MainWebViewClient(this);
    private WebChromeClient chromeClient = new MainWebChromeClient(this);
    public Handler uiHandler = new MainHandler(this);

    public MainContentViewWeb(BasicActivity activity) {
        super(activity);
        this.activity = activity;
        this.webView = new WebView(this.activity);
        String userAgent = this.webView.getSettings().getUserAgentString();
        Log.d("MainContentViewWeb", "ua=" + userAgent);
        this.addView(this.webView, new LayoutParams(-1, -1));
        this.progressView = View.inflate(this.activity, R.layout.content_progress_view, null);
        ImageView resources = (ImageView) this.progressView.findViewById(R.id.content_progress_fg);
        SegmentedProgressDrawable params = new SegmentedProgressDrawable(this.activity.getResources().getDrawable(R.drawable.content_loading_frame), this.activity.getResources().getDrawable(R.drawable.content_loading_fg));
        resources.setImageDrawable(params);
        this.addView(this.progressView, new LayoutParams(-1, -1));
        this.progressView.setVisibility(8);
        // The IfcEnv is built from the WebView and the progress overlay, so the bridges and the
        // overlay act on this same view.
        IfcEnv webContext = new LocalIfcHelper(this.activity, this.webView, this.progressView).core;
        this.webContext = webContext;
        this.uiBridge = new JsUiExtension(webContext);
        this.sysBridge = new JsSystemExtension(webContext);
        this.storeBridge = new DialogUtils(webContext);
        this.pluginBridge = new ErrorMessages(webContext);
        WebSettings settings = this.webView.getSettings();
        // 0 is WebSettings.LOAD_DEFAULT; saved passwords and form data are turned off.
        settings.setCacheMode(0);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setLightTouchEnabled(true);
        settings.setNeedInitialFocus(false);
        AppConfig config = AppConfig.getInstance(this.activity);
        int fontSize = config.textSize;
        // Applies the stored size index through setTextSize, which maps it to a
        // WebSettings.TextSize.
        this.setTextSize(fontSize);
        this.webView.setVerticalScrollBarEnabled(true);
        this.webView.setHorizontalScrollBarEnabled(true);
        // setScrollbarFadingEnabled is called only when the reported SDK level is 5 or higher.
        if (AppConfig.getInstance(this.activity).sdkVersion >= 5) {
            this.webView.setScrollbarFadingEnabled(true);
        }

        CookieManager.getInstance().setAcceptCookie(true);
        this.webView.setWebChromeClient(this.chromeClient);
        this.webView.setWebViewClient(this.webViewClient);
        String device = Build.BRAND + "/" + Build.PRODUCT + "/" + Build.DEVICE;
        // One specific brand/product/device combination skips enablePlatformNotifications; all
        // others enable it.
        boolean isSkipWebViewPlatformNotification = device != null && device.equals("samsung/GT-I9008L/GT-I9008L");
        if(!isSkipWebViewPlatformNotification) {
            WebView.enablePlatformNotifications();
        }

        // The page reaches the bridges through these four JavaScript names.
        this.webView.addJavascriptInterface(this.uiBridge, "bqsui");
        this.webView.addJavascriptInterface(this.sysBridge, "bqssys");
        this.webView.addJavascriptInterface(this.storeBridge, "bqsstore");
        this.webView.addJavascriptInterface(this.pluginBridge, "bqsplugin");
        this.webView.setDownloadListener(new WebDownloadListener(this));
        this.webView.setOnTouchListener(new TouchFocusListener(this));
    }

    public final String getFrom() {
        return this.from;
    }

    /**
     * The q and c parameters are set on the service path before the standard parameters and host
     * are added; the URL is recorded before loading, and the keyword is saved afterwards.
     */
    public final void search(String category, String key) {
        this.searchKeyword = key;
        AppConfig config = AppConfig.getInstance(this.activity);
        String url = config.getServiceEntry("search", "/portal/search.action");
        url = StringUtil.setUrlParam(url, "q", key);
        url = StringUtil.setUrlParam(url, "c", category);
        String fullUrl = ErrorMessages.appendPanguUrlParam(this.activity, url);
        fullUrl = StringUtil.buildHttpUrl(fullUrl, config.serviceHost);
        FileStore.recordUrl(this.activity, fullUrl);
        this.webView.loadUrl(fullUrl);
        SearchRecommendHelper.saveSearchKeyword(this.activity, key);
    }

    /**
     * Stops the current load and clears both histories even when url is null or empty, which
     * leaves the page without history and without a new load.
     */
    public final void loadWebUrl(String url, boolean skipTranscode, boolean doAppendUrl) {
        Log.e("MainContentViewWeb", "---------loadWebviewUrl:" + url);
        AppConfig config = AppConfig.getInstance(this.activity);
        this.webView.stopLoading();
        this.webContext.pluginHost.clearHistory();
        this.webView.clearHistory();
        if(url != null && url.length() > 0) {
            String host = config.serviceHost;
            url = StringUtil.buildHttpUrl(url.trim(), host);
            String checkUrl = url.toLowerCase();
            if(!checkUrl.startsWith("http") && !checkUrl.startsWith("file:")) {
                url = "http://" + url;
            }

            // With skipTranscode false the URL may be rewritten through the transcoder; with
            // skipTranscode true it gets the standard parameters appended instead.
            if(!skipTranscode) {
                if(this.doTranscode) {
                    // Route the URL through the transcoding server unless it already points there
                    Context context = this.activity;
                    if (url != null && url.length() > 0) {
                        AppConfig transcodeConfig = AppConfig.getInstance(context);
                        String lowerUrl = url.toLowerCase();
                        SharedPreferences prefs = context.getSharedPreferences("TranscodeServer", 0);
                        String newsHost = prefs.getString("new_convert_url",
                                transcodeConfig.getServiceEntry("transcode_host", "tp.transcode.example") + "/news?fr=client&ptn=partner&url=");
                        String otherHost = prefs.getString("other_convert_url",
                                "http://" + transcodeConfig.getServiceEntry("transcode_host", "tp.transcode.example") + "/web/ct?fr=client&ptn=partner&url=").substring(7);
                        Log.e("ViewUtils", "-----host2:" + otherHost);
                        // A URL already under either prefix, with http or https, is not wrapped
                        // again.
                        boolean alreadyTranscoded = lowerUrl.startsWith("http://" + newsHost)
                                || lowerUrl.startsWith("http://" + otherHost)
                                || lowerUrl.startsWith("https://" + newsHost)
                                || lowerUrl.startsWith("https://" + otherHost);
                        boolean newsChannel = prefs.getBoolean("isNewsChannel", false);
                        Log.e("ViewUtils", "Url: " + url);
                        if (newsChannel) {
                            url = "http://" + newsHost + StringUtil.urlEncode(url);
                        } else if (!transcodeConfig.useCmwap && !AppUtils.isCmwapOrCmnet(context)) {
                            if (!alreadyTranscoded) {
                                url = "http://" + otherHost + StringUtil.urlEncode(url);
                            }
                        } else if (!alreadyTranscoded) {
                            // On the cmwap or cmnet path, URLs that start with one particular host
                            // prefix are loaded without wrapping.
                            if (url.startsWith("http://union.oupeng.com")) {
                                Log.e("ViewUtils", "oupeng not encode...");
                            } else {
                                url = "http://" + otherHost + StringUtil.urlEncode(url);
                            }
                        }
                    }
                }
            } else {
                url = ErrorMessages.appendPanguUrlParam(this.activity, url);
            }

            Log.e("MainContentViewWeb", "-------loadWebviewUrl-----m_bDoTranscode:" + this.doTranscode);
            FileStore.recordUrl(this.activity, url);
            this.webView.loadUrl(url);
            Log.e("MainContentViewWeb", "-----loadWebviewUrl-----url:" + url);
        }

    }

    /**
     * One dialog is created and reused while it is showing, so the message id is read only when it
     * is created; hiding dismisses it and drops it, and hiding with no dialog does nothing.
     */
    public final void showProgress(boolean show, int msgResid) {
        Log.e("MainContentViewWeb", "-----showProgress: " + show + " : " + "MainContentViewWeb");
        if(show) {
            if(this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this.activity, R.style.pangu_dialog);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(true);
                this.progressDialog.setMessage(this.activity.getString(msgResid));
                this.progressDialog.setCanceledOnTouchOutside(false);
            }
            this.progressDialog.show();
            this.progressDialog.setContentView(R.layout.progress_dialog);
        } else if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }

    public final void stopLoad() {
        Log.d("MainContentViewWeb", "stopLoad");
        this.webView.stopLoading();
    }

    /**
     * Replaces the page with a fixed inline HTML body and does not touch the history.
     */
    public final void showDestroyedPage() {
        this.webView.loadData("<html><body>Destroied</body></html>", "text/html", "utf-8");
    }

    public final void reloadPage() {
        Log.d("MainContentViewWeb", "reload");
        this.webView.reload();
    }

    public final boolean canGoBack() {
        return this.webView.canGoBack();
    }

    public final void goBack() {
        this.webView.goBack();
    }

    public final boolean canGoForward() {
        return this.webView.canGoForward();
    }

    public final void goForward() {
        this.webView.goForward();
    }

    /**
     * Same as reloadPage but without the log line.
     */
    public final void refreshPage() {
        this.webView.reload();
    }

    public void setDoTranscode(boolean doTranscode) {
        Log.d("MainContentViewWeb", "setDoTranscode: " + doTranscode);
        this.doTranscode = doTranscode;
    }

    public void setFrom(String value) {
        this.from = value;
    }

    /**
     * Indexes 0 to 4 map from SMALLEST to LARGEST; any other value falls back to NORMAL.
     */
    public void setTextSize(int index) {
        WebSettings settings = this.webView.getSettings();
        WebSettings.TextSize size = WebSettings.TextSize.NORMAL;
        switch(index) {
            case 0:
                size = WebSettings.TextSize.SMALLEST;
                break;
            case 1:
                size = WebSettings.TextSize.SMALLER;
                break;
            case 2:
                size = WebSettings.TextSize.NORMAL;
                break;
            case 3:
                size = WebSettings.TextSize.LARGER;
                break;
            case 4:
                size = WebSettings.TextSize.LARGEST;
        }

        settings.setTextSize(size);
    }
}
