/*
 * Runs the app's main screen, which shows either a start screen driven by HomeViewController or a
 * tabbed search screen that showMainContent builds into MainViewHandler; the mainViewShown flag
 * selects which one the menu, back key and activity results act on. onCreate builds both
 * controllers and registers content observers. handleLaunchIntent then runs once per intent, from
 * handleApnResult, onAppStop or onNewIntent: it applies search or URL extras, starts auto login,
 * and either refreshes the cached transcode-server list or requests a token. The back key handles
 * in-page navigation, a return to the start screen, and a two-press exit tied to a static flag and
 * a timer.
 */
package com.welrerio.panguso.view.mainactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.customview.MyScrollLayout;
import com.welrerio.panguso.view.MyPanguActivity;
import com.welrerio.panguso.view.MyPanguFaWeiboActivity;
import com.welrerio.panguso.view.SettingActivity;
import com.welrerio.panguso.view.common.BasicActivity;
import com.welrerio.panguso.view.common.WebviewActivity;

import java.io.ByteArrayInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ActivityCallback;
import unnamed.Base64Codec;
import unnamed.BkServiceHelper;
import unnamed.BottomToolbar;
import unnamed.CustomAlertDialog;
import unnamed.DataFetcher;
import unnamed.DialogUtils;
import unnamed.DynamicInfoObserver;
import unnamed.ExitDialogListener;
import unnamed.ExitDialogOkListener;
import unnamed.HideGuideClickListener;
import unnamed.HomeViewController;
import unnamed.MainMenuOption1011ClickListener;
import unnamed.MainMenuOption1021ClickListener;
import unnamed.MainMenuOption1041ClickListener;
import unnamed.MainTabSwitcher;
import unnamed.MainViewCallback;
import unnamed.MainViewHandler;
import unnamed.MenuBarClickListener;
import unnamed.MenuDialogListener;
import unnamed.MessageToast;
import unnamed.NetworkObserver;
import unnamed.NoOpCallback;
import unnamed.NoOpMainCallback;
import unnamed.OnGuidePageListener;
import unnamed.OpenPageClickListener;
import unnamed.PanguPrefs;
import unnamed.ProgressDialogCancelListener;
import unnamed.RefreshTimerTask;
import unnamed.SearchBarHandler;
import unnamed.StringUtil;
import unnamed.TabSwitcher;
import unnamed.TokenFetchCallback;
import unnamed.TopTabBar;
import unnamed.TranscodeServerUpdateCallback;
import unnamed.UserInfo;
import unnamed.UserInfoContract;
import unnamed.UserInfoManager;
import unnamed.UserInfoObserver;
import unnamed.VersionCheckCallback;
import unnamed.WeatherContract;
import unnamed.WeatherInfoObserver;
import unnamed.XmlParser;
import unnamed.ActivityRegistry;
import unnamed.LoginCheckCallback;

/**
 * Implements OnGuidePageListener so the guide scroll layout wired in openGprs can report page
 * changes and keep the indicator dots in step.
 */
public class MainActivity extends BasicActivity implements OnGuidePageListener  {
    private static final String LOGTAG = "MainActivity";

    private MyScrollLayout guideScrollLayout;
    private LinearLayout pointContainer;
    private ImageView startView;
    /**
     * Number of guide pages, taken from the scroll layout's child count. guideDots holds one dot
     * per page under the same index, and currentGuideIndex is the page whose dot is drawn
     * disabled.
     */
    private int guideCount;
    private ImageView[] guideDots;
    private int currentGuideIndex;

    /**
     * Drives the start screen, which is used while mainViewShown is false; created in onCreate
     * before the permission check, so it is non-null afterwards.
     */
    public HomeViewController webController = null;

    /**
     * Holds the tab bar, search bar and per-tab content views, which are created by
     * showMainContent rather than by the constructor.
     */
    public MainViewHandler viewManager = null;

    /**
     * Created anew on each pass of handleLaunchIntent past its guard, replacing any previous
     * instance; it stays null until the first such pass.
     */
    public UserInfoManager logonHelper = null;

    /**
     * Created lazily by showLoading and set back to null when hidden, so each show after a hide
     * builds a fresh dialog with the new message.
     */
    public ProgressDialog progressDialog;
    /**
     * Non-null exactly while the popup menu is inflated. It is attached to whatever
     * getMainContainer returns, so it should be hidden before mainViewShown flips, or hideMenu
     * will look in the other container.
     */
    private ViewGroup menuView = null;

    /**
     * True after showMainContent and false after the start screen is shown; it decides the
     * container, the result routing, the refresh action and the back-key behaviour.
     */
    public boolean mainViewShown = false;
    /**
     * Guards handleLaunchIntent so only its first call per intent does work; onCreate and
     * onNewIntent clear it to let the next call through.
     */
    private boolean firstLoadPending = false;
    /**
     * While true and the main view is shown, the back key returns to the start screen instead of
     * starting the two-press exit.
     */
    public boolean exitArmed = true;
    /**
     * Static, so it is shared by every instance of this activity. It is true during the two-second
     * window after the first exit press, and a second back press while it is set ends the process.
     */
    private static Boolean sExitPending = false;

    /**
     * The intent last received in onCreate or onNewIntent, which handleApnResult and onAppStop
     * replay into handleLaunchIntent.
     */
    public Intent currentIntent = null;

    private TimerTask exitTimerTask;
    /**
     * A single timer per activity; each first exit press schedules a fresh RefreshTimerTask on it
     * with a 2000 ms delay.
     */
    private Timer exitTimer = new Timer();

    /**
     * These callbacks are initialised as fields, so they already exist when onCreate passes them
     * to the controllers and to UserInfoManager.
     */
    private TabSwitcher webCallback = new MainTabSwitcher(this);
    private NoOpCallback tabCallback = new MainViewCallback(this);
    private ActivityCallback scrollCallback = new NoOpMainCallback(this);

    // Observer for current user state.
    private ContentObserver newsObserver = new UserInfoObserver(this, new Handler());

    // Observer for app config changes.
    private ContentObserver configObserver = new NetworkObserver(this, new Handler());

    // Observer for weather changes.
    private ContentObserver wapObserver = new WeatherInfoObserver(this, new Handler());

    // Observer for panguso dynamic info.
    private ContentObserver bookObserver = new DynamicInfoObserver(this, new Handler());


    /**
     * Sets the shared exit flag and returns the same value, so callers can assign and test it in
     * one expression.
     */
    public static Boolean setExitPending(Boolean newValue) {
        sExitPending = newValue;
        return newValue;
    }


    /**
     * Walks an XML document whose root holds item elements, each with title and value children,
     * and stores every value under its title in the TranscodeServer preferences along with an
     * update_time stamp. For example, an item with title a and value b stores key a = b. Top-level
     * elements other than item are skipped whole. Any exception is logged, and the commit is then
     * never reached, so none of the edits are saved.
     */
    public static void parseTranscodeServerXml(Context ctx, byte[] bytes) {
        try {
            SharedPreferences.Editor editor = ctx.getSharedPreferences("TranscodeServer",
                    Activity.MODE_PRIVATE).edit();
            XmlParser parser = new XmlParser();
            parser.setInput(new ByteArrayInputStream(bytes), null);
            // Positions the parser on the root start tag; the loop below then iterates over the
            // root's direct children until nextTag reaches the root's end tag.
            parser.nextTag();

            String title = "";
            String value = "";
            // 2 is the start-tag event
            while (2 == parser.nextTag()) {
                String tagName = parser.getName();
                if ("item".equals(tagName)) {
                    // Reads the leaf children of one item. nextText leaves the parser on each
                    // child's end tag, so the next nextTag reaches the following sibling or the
                    // item's end tag, which ends the loop.
                    while (2 == parser.nextTag()) {
                        String key = parser.getName();
                        String content = parser.nextText();
                        if (key != null && key.length() > 0) {
                            if ("title".equals(key)) {
                                title = content;
                            } else if ("value".equals(key)) {
                                value = content;
                            } else {
                                Log.e(LOGTAG, " Unsupported value: " + key + "=" + content);
                            }
                        }
                    }
                    // title and value are declared outside the loop and are never reset, so an
                    // item lacking one of them reuses the previous item's text for it.
                    editor.putString(title, value);

                } else {
                    parser.skipSubTree();
                }
            }

            // Uses the same pattern that isTranscodeServerStale parses; if the two differ, parsing
            // fails and the list is treated as stale on every run.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dstr = sdf.format(new Date());
            editor.putString("update_time", dstr);
            editor.commit();
        } catch (Exception ex) {
            Log.e(LOGTAG, "[parseXml]", ex);
        }
    }


    /**
     * Does nothing unless the service helper exists and is bound. Otherwise it sends a
     * sys/rst_ui_autochecker task with no callback and reports the current orientation. It is
     * called from handleLaunchIntent and from every onResume.
     */
    private void resetUiAutoChecker() {
        if (null == serviceHelper || !serviceHelper.isBound())
            return;

        BkServiceHelper sh = serviceHelper;
        Bundle params = new Bundle(2);
        params.putString("__obj", "sys");
        params.putString("__action", "rst_ui_autochecker");
        sh.sendTask(params, null);

        serviceHelper.notifyOrientationChange();
    }


    /**
     * Returns the mainwindow view from the layout that showMainContent set, or null when the
     * handler has no activity; on the start screen it returns the home controller's window. The
     * popup menu is added to and removed from this view.
     */
    private ViewGroup getMainContainer() {
        if (mainViewShown) {
            MainViewHandler mvu = viewManager;
            Activity mvuactivity = mvu.activity;
            if (null == mvuactivity)
                return null;

            return (ViewGroup) mvuactivity.findViewById(R.id.mainwindow);
        } else {
            return webController.getMainWindow();
        }
    }


    /**
     * Wires the guide pager. The start view hides the guide, and each page gets the dot at the
     * same index in point_view, so that container needs at least as many children as there are
     * pages and at least one page. Every dot starts enabled except dot 0, which marks the current
     * page. The layout containing these ids must already be set.
     */
    public final void openGprs() {
        guideScrollLayout = (MyScrollLayout) findViewById(R.id.guid_view_main);
        pointContainer = (LinearLayout) findViewById(R.id.point_view);
        startView = (ImageView) findViewById(R.id.start_view);

        startView.setOnClickListener(new HideGuideClickListener(this)
        );

        guideCount = guideScrollLayout.getChildCount();
        guideDots = new ImageView[guideCount];
        for (int i = 0; i < guideCount; i++) {
            guideDots[i] = (ImageView) pointContainer.getChildAt(i);
            guideDots[i].setEnabled(true);
            guideDots[i].setTag(i);
        }
        currentGuideIndex = 0;
        guideDots[currentGuideIndex].setEnabled(false);
        guideScrollLayout.setOnGuidePageListener(this);
    }

    /**
     * Ignores indexes out of range and repeats of the current page; otherwise it swaps the enabled
     * states. For example, when current is 0 and page 2 is selected, dot 0 becomes enabled, dot 2
     * becomes disabled and the current index becomes 2.
     */
    @Override
    public final void onGuidePageSelected(int viewIndex) {
        if (viewIndex < 0 || viewIndex > guideCount - 1 || currentGuideIndex == viewIndex) {
            return;
        }
        guideDots[currentGuideIndex].setEnabled(true);
        guideDots[viewIndex].setEnabled(false);
        currentGuideIndex = viewIndex;
    }


    /**
     * After the base handling, replays the stored intent only when the service is bound; the
     * firstLoadPending guard makes a second call for the same intent a no-op.
     */
    @Override
    public final void handleApnResult(int apnResult, final String porxyConfig) {
        super.handleApnResult(apnResult, porxyConfig);

        if (serviceHelper.isBound())
            handleLaunchIntent(currentIntent);
    }


    /**
     * Builds the URL from the get_transcode_server service entry, with its default path, on the
     * configured service host, and fetches it with a callback that receives ctx.
     */
    public final void loadTranscodeServer(Context ctx, DataFetcher dataFetcher) {
        String url = StringUtil.buildHttpUrl(AppConfig.getInstance(this)
                .getServiceEntry("get_transcode_server", "/panguso/wap_convert.xml"),
                AppConfig.getInstance(this).serviceHost);
        dataFetcher.fetch(url, new TranscodeServerUpdateCallback(this, ctx), null, null, true);
    }


    /**
     * Runs once per intent, then returns early until the guard is cleared.
     */
    public final void handleLaunchIntent(Intent intent) {
        if (firstLoadPending) {
            return;
        }

        Log.d(LOGTAG, "firstLoadUI");
        SharedPreferences tserver = getSharedPreferences("TranscodeServer", Activity.MODE_PRIVATE);
        //第一次运行标志
        boolean firstLoad = tserver.getBoolean("bFirstLoad2.1.10085", true);
        //最近版本的istalled标记。用于确定是不是第一次运行最新版本。
        String isLoadnew = tserver.getString("2.1.10085", "");

        boolean actionProceed = false;

        // The guard is set before any work so that calls arriving through other callbacks during
        // this pass are skipped.
        firstLoadPending = true;
        if (null == intent) {
            actionProceed = false;
        } else {
            boolean ret = false;
            // Maps the search type to a tab; for example, "1" selects tab_news and an unknown
            // value logs and resets with id 0. This branch does not set ret, so an intent carrying
            // only st still falls through to showing the start screen below.
            if (intent.hasExtra("st")) {
                String tp = intent.getStringExtra("st");
                if (null != tp && tp.length() > 0) {
                    Log.d(LOGTAG, "searchtype: " + tp);

                    if (!mainViewShown) {
                        showMainContent(false);
                    }

                    MainViewHandler mvu = viewManager;
                    // map the search type to its tab
                    int tabId;
                    if ("0".equals(tp)) {
                        tabId = R.id.tab_webpage;
                    } else if ("1".equals(tp)) {
                        tabId = R.id.tab_news;
                    } else if ("4".equals(tp)) {
                        tabId = R.id.tab_music;
                    } else if ("6".equals(tp)) {
                        tabId = R.id.tab_shiping;
                    } else if ("7".equals(tp)) {
                        tabId = R.id.tab_pic;
                    } else if ("8".equals(tp)) {
                        tabId = R.id.tab_book;
                    } else {
                        Log.e("ViewUtils", "Invalid searchType: " + tp);
                        tabId = 0;
                    }
                    mvu.resetTab(tabId);
                    mvu.switchTab();
                }
            }
            // A keyword opens the main view if needed and runs the search in the current tab,
            // which marks the intent as handled.
            if (intent.hasExtra("kw")) {
                String tp = intent.getStringExtra("kw");
                if (null != tp && tp.length() > 0) {
                    Log.d(LOGTAG, "kw: " + tp);

                    if (!mainViewShown) {
                        showMainContent(false);
                    }

                    MainViewHandler mvu = viewManager;
                    mvu.searchInTab(tp);
                    ret = true;
                }
            }
            // Widget opened url.
            if (!ret && intent.hasExtra("widget_url")) {
                String tp = intent.getStringExtra("widget_url");
                if (null != tp && tp.length() > 0) {
                    Log.d(LOGTAG, "widget open url: " + tp);

                    if (!mainViewShown) {
                        showMainContent(false);
                    }

                    MainViewHandler mvu = viewManager;
                    mvu.resetTab(R.id.tab_news);
                    mvu.switchTab();
                    mvu.loadUrl(tp);

                    ret = true;
                }
            }
            actionProceed = ret;
        }

        // show ui if no any data requested
        if (!actionProceed) {
            // The first-run flag is passed on so the start screen can show its first-run form; the
            // orientation is then locked because the start screen does not rotate.
            if (firstLoad) {
                webController.show(true);
            } else {
                webController.show(false);
            }
            MainViewHandler mvu = viewManager;
            mainViewShown = false;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        logonHelper = new UserInfoManager(this, getRequestQueue(), scrollCallback);

        // auto login
        ContentResolver cr = getContentResolver();
        // Auto login runs only for a stored user with a non-empty userId. The account is the phone
        // number, falling back to the email when the phone number is null or empty.
        if (UserInfo.isAutoLogin(cr)) {
            UserInfo user = UserInfo.loadUser(cr);
            if (null != user && null != user.userId && user.userId.length() > 0) {
                String account = user.msisdn;
                if (null == account || account.length() <= 0) {
                    account = user.email;
                }
                logonHelper.login(account, user.password, null);
            }
        } else {
            Log.d(LOGTAG, "not auto logon");
        }
        resetUiAutoChecker();

        // This branch needs both a cleared first-load flag and a stored version marker. It reloads
        // the server list when it is stale, shows a loading dialog that this method does not
        // dismiss, and refreshes the home screen. Otherwise it requests a token instead.
        if (!firstLoad && isLoadnew != null && !isLoadnew.equals("")) {

            if (isTranscodeServerStale()) {
                showLoading(true, R.string.load);
                Log.e(LOGTAG, "-------out of date TranscodeServer ----");
                loadTranscodeServer(this, getRequestQueue());
            }

            webController.refresh();

            logonHelper.checkPhoneDetection();
        } else {
            //取得可用授权码Key
            SharedPreferences.Editor editor = tserver.edit();
            // The token URL adds an initKey parameter, Base64-encoded, to the get_token service
            // entry. The preferences editor is handed to the callback uncommitted.
            String url = StringUtil.buildHttpUrl(
                    StringUtil.setUrlParam(AppConfig.getInstance(this)
                            .getServiceEntry("get_token",
                                    "/panguso/getToken.action"),
                            "initKey", Base64Codec.encode("YOUR_INIT_KEY")),
                    AppConfig.getInstance(this).serviceHost);
            getRequestQueue().fetchWithFlag(url, new TokenFetchCallback(this, editor), null, null,
                    true, false);
        }

        // Clears the window background once the content views cover the screen.
        getWindow().setBackgroundDrawable(null);
    }


    /**
     * Shows the start screen in its non-first-run form, refreshes it, marks the main view as
     * hidden and locks the orientation; the back key calls it when the exit is armed.
     */
    public final void showStartupPage(boolean noAnim) {
        webController.show(false);
        webController.refresh();

        MainViewHandler mvu = viewManager;
        mainViewShown = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }


    /**
     * The message is set only when the dialog is created, so showing again while it exists keeps
     * the first text; for example, showing A and then B still displays A. The custom layout is
     * applied after every show. Hiding dismisses the dialog and drops it. A cancel through the
     * back key reaches cancelListener, while a touch outside is ignored.
     */
    public final void showLoading(boolean show, int textId) {
        if (show) {
            if (null == progressDialog) {
                progressDialog = new ProgressDialog(this, R.style.pangu_dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setMessage(getString(textId));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(cancelListener);
            }
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        } else {
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    private DialogInterface.OnCancelListener cancelListener = new ProgressDialogCancelListener(this);

    /**
     * Dispatches a numeric menu option; any exception from a branch is logged and swallowed, so a
     * failing action leaves the screen as it was.
     */
    public final void onMenuItemSelected(int optionId) {
        MainViewHandler mvu;
        try {
            switch (optionId) {
                // Refresh: a visible web view reloads its page. Otherwise the selected tab's
                // search result reloads if visible, and its home reloads if not; the picture tab
                // reverses this test, and the video tab does nothing. On the start screen it
                // resumes the weather display instead.
                case 1001:
                    if (mainViewShown) {
                        MainViewHandler mainViewHandlerVariable = viewManager;
                        mvu = mainViewHandlerVariable;
                        if (null != mvu.webView && View.GONE != mvu.webView.getVisibility()) {
                            mvu.webView.refreshPage();
                        } else if (R.id.tab_news == mvu.tabState.selectedTab) {
                            if (View.GONE != mvu.newsSearchResult.getVisibility()) {
                                mvu.newsSearchResult.reload();
                            } else {
                                mvu.newsHome.refresh();
                            }
                        } else if (R.id.tab_webpage == mvu.tabState.selectedTab) {
                            if (View.GONE != mvu.webSearchResult.getVisibility()) {
                                mvu.webSearchResult.reload();
                            } else {
                                mvu.webHome.reload();
                            }
                        } else if (R.id.tab_shiping == mvu.tabState.selectedTab) {


                        } else if (R.id.tab_pic == mvu.tabState.selectedTab) {
                            if (View.GONE != mvu.picHome.getVisibility()) {
                                mvu.picHome.reloadTabs();
                            } else {
                                mvu.picSearchResult.researchKeyword();
                            }
                        } else if (R.id.tab_book == mvu.tabState.selectedTab) {
                            if (View.GONE != mvu.bookHome.getVisibility()) {
                                mvu.bookHome.reload();
                            } else {
                                mvu.bookSearchResult.reloadSearch();
                            }
                        }
                    } else {
                        webController.resumeWeather();
                    }
                    break;
                case 1011:
                    Intent intent3 = new Intent();
                    intent3.setClass(this, SettingActivity.class);
                    startActivity(intent3);
                    break;
                // The confirm dialog is kept in infoDialog so onStop can dismiss it.
                case 3001:
                    infoDialog = DialogUtils.showConfirmDlg(this, null,
                            getString(R.string.dialog_confirm_exit), new ExitDialogListener(this),
                            null);
                    break;
                // Uses request code 100 only when the news home is showing its category tab, so
                // that onActivityResult reloads the news after that screen returns.
                case 1021:
                    boolean isNewsTab = false;
                    if (null != viewManager) {
                        MainViewHandler mainViewHandlerVariable2 = viewManager;
                        mvu = mainViewHandlerVariable2;
                        isNewsTab = null == mvu.newsHome ? false : mvu.newsHome.categoryTab;
                    }
                    Intent intent = new Intent();
                    intent.setClass(this, MyPanguActivity.class);
                    if (isNewsTab)
                        startActivityForResult(intent, 100);
                    else
                        startActivity(intent);
                    break;
                // MenuDialogListener receives the chosen position, so the order of this array
                // fixes which action each row runs.
                case 1031:
                    String[] items = {getString(R.string.menu_refresh), getString(R.string.menu_help),
                            getString(R.string.menu_about), getString(R.string.menu_exit)};
                    new AlertDialog.Builder(this).setItems(items, new MenuDialogListener(this)).create().show();
                    break;
                // The page opens through the login check, with bk=mmenu marking where it was
                // started from.
                case 1041:
                    Intent intent2 = new Intent();
                    intent2.putExtra("bk", "mmenu");
                    intent2.setClass(this, MyPanguFaWeiboActivity.class);
                    logonHelper.ensureLoggedIn(new LoginCheckCallback(
                            this, intent2));
                    break;
                // Asks the background service to check the version, with a callback for the
                // result; it only logs when the helper is null.
                case 1051:
                    if (null == serviceHelper) {
                        Log.e(LOGTAG, "sh is null");
                        break;
                    }
                    BkServiceHelper sh = serviceHelper;
                    VersionCheckCallback callback = new VersionCheckCallback(this);
                    Bundle params = new Bundle(2);
                    params.putString("__obj", "sys");
                    params.putString("__action", "checkversion");
                    sh.sendTask(params, callback);
                    break;
                // Opens the bundled help page in the web view screen with transcoding turned off.
                case 1061:
                    Intent intent4 = new Intent();
                    intent4.setClass(this, WebviewActivity.class);
                    intent4.putExtra("url", "file:///android_asset" +
                            "/help.html");
                    intent4.putExtra("title", getString(R.string.title_help));
                    intent4.putExtra("do_transcode", false);
                    startActivity(intent4);
                    break;
                case 1071:
                    View view = LayoutInflater.from(this).inflate(R.layout.about_dialog_view,
                            null);
                    TextView text = (TextView) view.findViewById(R.id.about_view);
                    StringBuffer strbuf = new StringBuffer(100);

                    strbuf.append(getString(R.string.versioninfo_version));
                    strbuf.append(AppUtils.getVersionName(this)).append("(" + AppUtils
                            .getVersionCode(this)).append(")\n");

                    strbuf.append(getString(R.string.versioninfo_copyright)).append("\n");

                    strbuf.append(getString(R.string.versioninfo_url)).append("\n");

                    String disclaimer = StringUtil.replaceFirst(
                            getString(R.string.versioninfo_disclaimer), "{0}",
                            getString(R.string.app_name));
                    strbuf.append(disclaimer);
                    text.setAutoLinkMask(Linkify.WEB_URLS);
                    text.setText(strbuf.toString());
                    CustomAlertDialog about = new CustomAlertDialog(this);
                    about = new CustomAlertDialog(this);
                    about.setIcon(R.drawable.main_icon);
                    about.setTitle(R.string.app_name);
                    about.setCustomView(view);
                    about.setPositiveButton(getResources().getString(R.string.btn_ok), null);
                    about.show();
                    infoDialog = about;
                    break;
            }
        } catch (Exception ex) {
            Log.e(LOGTAG, "exception", ex);
        }
    }


    /**
     * Builds the main layout into the handler's activity. The containers are found first because
     * the content views are added to contentContainer and the bottom toolbar takes contentFrame.
     * Every view is added at index 0, so each new one goes beneath those added before it, and all
     * start hidden until a tab switch picks one. Calling this again rebuilds every view, which is
     * why callers check mainViewShown first.
     */
    public final void showMainContent(boolean noAnim) {
        MainViewHandler mvu = viewManager;
        if (null != mvu.activity) {
            mvu.activity.setContentView(R.layout.mainview);
            mvu.activity.getWindow().setSoftInputMode(WindowManager
                    .LayoutParams.SOFT_INPUT_ADJUST_PAN);
            mvu.contentContainer = (ViewGroup) mvu.activity.findViewById(R.id
                    .content_frame);
            mvu.contentFrame = (FrameLayout) mvu.activity.findViewById(R.id.content_main);
            mvu.tabState = new TopTabBar(mvu.activity, mvu.tabListener);

            mvu.searchBar = new SearchBarHandler(mvu.activity,
                    mvu.searchListener, 1);
            //构造picview
            mvu.picHome = new MainContentViewPicHome(mvu.activity, mvu.bookController);
            mvu.contentContainer.addView(mvu.picHome, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            mvu.picHome.setVisibility(View.GONE);

            mvu.picSearchResult = new MainContentViewPicSearchResult(mvu.activity, mvu.picController);
            mvu.contentContainer.addView(mvu.picSearchResult, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            mvu.picSearchResult.setVisibility(View.GONE);
            //构造橱窗
            mvu.subjectHome = new MainContentViewSubjectHome(mvu.activity, mvu.urlController);
            mvu.contentContainer.addView(mvu.subjectHome, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            mvu.subjectHome.setVisibility(View.GONE);
            //构造闻界
            mvu.newsHome = new MainContentViewNewsHome(mvu.activity, mvu.webTabController);
            mvu.contentContainer.addView(mvu.newsHome, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            mvu.newsHome.setVisibility(View.GONE);
            mvu.newsSearchResult = new
                    MainContentViewSearchResultAdvise(mvu.activity, true, mvu.newsHomeListener);
            mvu.contentContainer.addView(mvu.newsSearchResult, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            mvu.newsSearchResult.setVisibility(View.GONE);
            //构造网界
            mvu.webHome = new MainContentViewWebHome(mvu.activity, mvu.webHomeListener);
            mvu.contentContainer.addView(mvu.webHome, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            mvu.webHome.setVisibility(View.GONE);
            mvu.webSearchResult = new
                    MainContentViewSearchResultAdvise(mvu.activity, false,
                    mvu.resultListener);
            mvu.contentContainer.addView(mvu.webSearchResult, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            mvu.webSearchResult.setVisibility(View.GONE);
            //构造书界
            mvu.bookHome = new MainContentViewBookHome(mvu.activity, mvu.musicController);
            mvu.contentContainer.addView(mvu.bookHome, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            mvu.bookHome.setVisibility(View.GONE);
            mvu.bookSearchResult = new
                    MainContentViewBookSearchResult(mvu.activity, mvu.shareController);
            mvu.contentContainer.addView(mvu.bookSearchResult, 0, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            mvu.bookSearchResult.setVisibility(View.GONE);
            mvu.pageState = new BottomToolbar(mvu.activity, mvu.contentFrame,
                    mvu.toolbarListener);
            // Runs last because it needs the toolbar and views created above.
            mvu.updateUserIcon();
        }

        HomeViewController wcu = webController;

        mainViewShown = true;

        // This follows the same rule as onResume: the sensor decides the orientation only on the
        // main view with auto-rotate on.
        if (AppConfig.getInstance(this).autoRotate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }


    /**
     * Returns true when update_time is missing or unparsable, or when at least 24 whole hours lie
     * between it and now in either direction. The division truncates before abs: a gap of 23 h 59
     * m gives 23 and is fresh, while a clock set back 30 hours gives -30, then 30, and is stale.
     */
    public final boolean isTranscodeServerStale() {

        SharedPreferences preferences = getSharedPreferences("TranscodeServer",
                Activity.MODE_PRIVATE);
        String datestr = preferences.getString("update_time", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowdate = new Date();
        boolean update = false;
        if (datestr.equals("")) {
            update = true;
        } else {

            Date date = null;
            try {
                date = sdf.parse(datestr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (null != date) {
                long diff = nowdate.getTime() - date.getTime();
                long hours = Math.abs(diff / (1000 * 60 * 60)); // hours
                if (hours >= 24) {
                    update = true;
                }
            } else {
                update = true;
            }
        }
        return update;
    }


    /**
     * Replays the stored intent only once networkChecked is set; otherwise it just logs.
     */
    @Override
    public final void onAppStop() {
        if (networkChecked) {
            Log.i(LOGTAG, "Network already connected");
            handleLaunchIntent(currentIntent);
        } else {
            Log.w(LOGTAG, "Network not yet connected");
        }
    }


    /**
     * Removes the popup from the current container and clears the reference even when the
     * container is null, so the next menu key builds a new popup.
     */
    public final void hideMenu() {
        if (null != menuView) {
            Log.d(LOGTAG, "hideMenu");
            ViewGroup mw = getMainContainer();
            if (null != mw) {
                mw.removeView(menuView);
            }
            menuView = null;
        }
    }


    /**
     * Routes the result to the home tabs on the start screen or to the search bar on the main
     * view. Request 100, from the My Pangu option opened on the news category tab, reloads the
     * news home when it returns OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (!mainViewShown) {
            HomeViewController wcu = webController;
            if (null != wcu.homeTabs) {
                wcu.homeTabs.onActivityResult(requestCode, resultCode, intent);
            }
        } else {
            MainViewHandler mvu = viewManager;
            if (null != mvu.searchBar) {
                mvu.searchBar.onActivityResult(requestCode, resultCode, intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (viewManager != null) {
                if (viewManager.newsHome != null) {
                    viewManager.newsHome.reload();
                }
            }
        }
    }


    /**
     * Forwards every configuration change to the service helper as an orientation update.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(LOGTAG, "onConfigurationChanged: " + newConfig);

        super.onConfigurationChanged(newConfig);

        if (null != serviceHelper) {
            serviceHelper.notifyOrientationChange();
        }
    }


    /**
     * Resets the per-intent flags and stores the launch intent before any setup. The registry is
     * cleared so this activity is the only one registered. Both controllers are built before the
     * permission check, so they exist even on the error path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        firstLoadPending = false;
        exitArmed = true;
        currentIntent = getIntent();
        super.setupBase(savedInstanceState, false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ActivityRegistry.getInstance().clear();

        ActivityRegistry.getInstance().register(this);

        webController = new HomeViewController(this, webCallback);
        viewManager = new MainViewHandler(this, tabCallback);

        // Without the INTERNET permission, it shows an error dialog whose OK listener is given
        // this activity, and returns before any observers are registered.
        if (!AppUtils.hasPermission(this, "android.permission.INTERNET")) {
            infoDialog = DialogUtils.showErrorDlg(this,
                    getString(R.string.error_no_internet_permission), new ExitDialogOkListener
                            (this));
            return;
        }

        ContentResolver cr = getContentResolver();
        // Add observer for app config changes.
        cr.registerContentObserver(PanguPrefs.firstConnectUri, false, configObserver);
        cr.registerContentObserver(UserInfoContract.userInfoUri, false, newsObserver);

        // The weather observer is registered for two URIs, the current weather and its icon.
        cr.registerContentObserver(WeatherContract.currentWeatherUri, false, wapObserver);
        cr.registerContentObserver(WeatherContract.currentIconUri, false, wapObserver);
        cr.registerContentObserver(WeatherContract.dynamicInfoUri, false, bookObserver);
    }


    /**
     * Unregisters the four observers registered in onCreate before the base teardown.
     */
    @Override
    protected void onDestroy() {
        Log.e(LOGTAG, "------onDestroy");
        ContentResolver cr = this.getContentResolver();
        // Remove observer for app config changes.
        cr.unregisterContentObserver(configObserver);
        cr.unregisterContentObserver(newsObserver);
        cr.unregisterContentObserver(wapObserver);
        cr.unregisterContentObserver(bookObserver);
        super.onDestroy();
    }


    /**
     * The back key always returns true. An open menu is closed first. On the main view, in-page
     * navigation or a tab showing non-home content goes back one step; on the music tab that
     * applies only to a visible web view opened from type "4". Otherwise it either returns to the
     * start screen or runs the two-press exit.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        Log.e(LOGTAG, "---keycode: " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (null != menuView) {
                    hideMenu();
                } else {
                    boolean handled = false;
                    //检测是否满足返回键退出条件
                    if (mainViewShown) {
                        MainViewHandler mvu = viewManager;
                        if (null != mvu.webView && View.GONE != mvu.webView.getVisibility()
                                && mvu.webView.canGoBack()) {
                            //最内层网页
                            handled = true;
                        } else if (null != mvu.tabState) {
                            switch (mvu.tabState.selectedTab) {
                                case R.id.tab_news:
                                    if (View.VISIBLE != mvu.newsHome.getVisibility())
                                        handled = true;
                                    break;
                                case R.id.tab_book:
                                    if (View.VISIBLE != mvu.bookHome.getVisibility())
                                        handled = true;
                                    break;
                                case R.id.tab_music:
                                    if (null != mvu.webView && View.VISIBLE == mvu.webView.getVisibility()) {
                                        String stype = mvu.webView.getFrom();
                                        if (null != stype && stype.equals("4"))
                                            handled = true;
                                    }
                                    break;
                                case R.id.tab_pic:
                                    if (View.VISIBLE != mvu.picHome.getVisibility())
                                        handled = true;
                                    break;
                                case R.id.tab_shiping:

                                    break;
                                case R.id.tab_webpage:
                                    if (View.VISIBLE != mvu.webHome.getVisibility())
                                        handled = true;
                                    break;
                            }
                        }

                        if (handled) {
                            mvu.goBack();
                            return true;
                        }
                    }

                    // The two-press exit applies on the start screen or when the exit is disarmed.
                    // The first press sets the shared flag, shows a toast and schedules the timer
                    // task; a second press while the flag is still set marks the app as not
                    // running and ends the process.
                    if (!exitArmed || !mainViewShown) {
                        // 防止双击退出时操作
                        if (!sExitPending) {
                            sExitPending = true;
                            MessageToast.show(this, getString(R.string.click_again_to_exit)).show();
                            exitTimerTask = null;
                            // A TimerTask can be scheduled only once, so each first press needs a
                            // new instance.
                            exitTimerTask = new RefreshTimerTask(this);
                            exitTimer.schedule(exitTimerTask, 2000);
                        } else {
                            AppConfig.getInstance(this).running = false;
                            finish();
                            // 退出应用
                            System.exit(0);
                        }
                    } else {
                        // 返回启动画面
                        showStartupPage(true);
                    }
                }
                return true;

            // Toggles the popup. When showing, it builds four items, each with its own click
            // listener, and stretches the popup over the current container. The key then still
            // reaches the base handler.
            case KeyEvent.KEYCODE_MENU: {
                if (null != menuView) {
                    hideMenu();
                    break;
                }
                Log.d(LOGTAG, "showMenu");
                if (null == menuView) {
                    menuView = (ViewGroup) View.inflate(this, R.layout.main_menubar_popup, null);
                    menuView.setOnClickListener(new MenuBarClickListener(this));

                    // item1: 我的盘古
                    View item1View = menuView.findViewById(R.id.item1);
                    ImageView item1Icon = (ImageView) menuView.findViewById(R.id.item1_icon);
                    TextView item1Txt = (TextView) menuView.findViewById(R.id.item1_txt);
                    item1View.setOnClickListener(new MainMenuOption1021ClickListener(this));
                    item1Icon.setImageResource(R.drawable.menu_icon_account);
                    item1Txt.setText(R.string.menu_my_pangu);

                    // item2: 发微博
                    View item2View = menuView.findViewById(R.id.item2);
                    ImageView item2Icon = (ImageView) menuView.findViewById(R.id.item2_icon);
                    TextView item2Txt = (TextView) menuView.findViewById(R.id.item2_txt);
                    item2View.setOnClickListener(new MainMenuOption1041ClickListener(this));
                    item2Icon.setImageResource(R.drawable.menu_icon_faweibo);
                    item2Txt.setText(R.string.menu_faweibo);

                    // item3: 设置
                    View item3View = menuView.findViewById(R.id.item3);
                    ImageView item3Icon = (ImageView) menuView.findViewById(R.id.item3_icon);
                    TextView item3Txt = (TextView) menuView.findViewById(R.id.item3_txt);
                    item3View.setOnClickListener(new MainMenuOption1011ClickListener(this));
                    item3Icon.setImageResource(R.drawable.menu_icon_setting);
                    item3Txt.setText(R.string.menu_setting);

                    // item4: 更多
                    View item4View = menuView.findViewById(R.id.item4);
                    ImageView item4Icon = (ImageView) menuView.findViewById(R.id.item4_icon);
                    TextView item4Txt = (TextView) menuView.findViewById(R.id.item4_txt);
                    item4View.setOnClickListener(new OpenPageClickListener(this));
                    item4Icon.setImageResource(R.drawable.menu_icon_more);
                    item4Txt.setText(R.string.menu_more);
                } else {
                    Log.d(LOGTAG, "m_vgMenu: " + menuView);
                    break;
                }

                ViewGroup mw = getMainContainer();
                if (null != mw) {
                    mw.addView(menuView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));
                }
                break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Clears the guard so the new intent is handled even after an earlier one was, re-arms the
     * return to the start screen, and makes the new intent the one replayed later.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(LOGTAG, "onNewIntent " + intent);
        super.onNewIntent(intent);
        firstLoadPending = false; // force the actual handle
        exitArmed = true;
        currentIntent = intent;

        handleLaunchIntent(intent);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Unlocks rotation only on the main view with auto-rotate enabled, then resets the service's
     * UI auto-checker, which does nothing if the service is not bound.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (AppConfig.getInstance(this).autoRotate && mainViewShown) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        resetUiAutoChecker();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    /**
     * Dismisses whichever dialog infoDialog last held (the exit confirm, about or error dialog)
     * and clears it before the activity stops.
     */
    @Override
    protected void onStop() {
        if (null != infoDialog) {
            infoDialog.dismiss();
            infoDialog = null;
        }
        super.onStop();
    }
}
