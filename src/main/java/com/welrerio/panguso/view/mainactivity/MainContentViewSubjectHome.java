/*
 * Shows one subscribed subject as a title, a subscription checkbox image and a list of items, with
 * a hidden progress overlay and a progress dialog on top. bindSubject drives the view: for the
 * subject's subId it uses stored contents when some exist, or otherwise requests the list through
 * the activity's request queue and hands the response to SubjectCategoryHandler; refresh forces
 * the request even when stored contents exist. Static helpers let listener classes reach private
 * members and send subscribe and unsubscribe requests. requestId and subRequestId hold the
 * outstanding list and subscription requests, so that starting a new one cancels the old one
 * first. Item pictures are read from files under the activity cache directory, named by the URL's
 * hash.
 */
package com.welrerio.panguso.view.mainactivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ErrorMessages;
import unnamed.FavoriteHandler;
import unnamed.FavoriteItem;
import unnamed.DataFetcher;
import unnamed.HomeContent;
import unnamed.OnPageSelectedListener;
import unnamed.SearchActionHelper;
import unnamed.SegmentedProgressDrawable;
import unnamed.StringUtil;
import unnamed.SubjectHomeContent;
import unnamed.UserInfo;
import unnamed.SubjectCategoryHandler;
import unnamed.SubjectCategoryClickListener;
import unnamed.SubjectHomeClickListener;
import unnamed.SubjectItemMoreListener;
import unnamed.SubjectItemOpenListener;
import unnamed.SubjectListAdapter;
import unnamed.SubjectPopupDismissListener;
import unnamed.SubjectSubscribeAddCallback;
import unnamed.UnsubscribeCallback;
import unnamed.UserInfoManager;

public class MainContentViewSubjectHome extends FrameLayout {
    public BasicActivity activity;
    /**
     * Text size read from AppConfig in the constructor; setTextSize stores a new value and
     * rebuilds the adapter so the list picks it up.
     */
    public int textSize;
    public int textColor;
    /**
     * Subject currently shown; refresh rebinds this same object.
     */
    public HomeContent subject;
    private String subjectTitle;
    private boolean subjectChecked;
    /**
     * Backing list for the adapter: either the stored contents or, while a request is outstanding,
     * a new empty list with capacity 5.
     */
    public ArrayList subjects;
    /**
     * Measured width minus the horizontal padding of the item layout, recomputed in onSizeChanged.
     */
    public int contentWidth;
    public float density;
    /**
     * Set by refresh so the next bind with a non-empty subId requests from the network even when
     * stored contents exist; that bind clears it.
     */
    private boolean refreshPending;
    private TextView titleView;
    private ImageView checkView;
    private ListView listView;
    public Bitmap placeholderBitmap;
    private Bitmap downloadIcon;
    private View.OnClickListener imageClickListener;
    private OnPageSelectedListener dataListener;
    private int paddingLeft;
    private int paddingRight;
    public SearchActionHelper loginChecker;
    /**
     * Non-null while the option overlay is attached to this view; bindSubject removes it, and
     * showOptionPopup will not add a second one.
     */
    public ViewGroup optionPopup;
    private ProgressDialog progressDialog;
    /**
     * Id of the outstanding subscribe or unsubscribe request, -1 when there is none; both static
     * methods share it, so either one cancels the other's pending request.
     */
    private int subRequestId;
    private View progressView;
    private FavoriteHandler reportManager;
    private UserInfoManager contentLoader;
    /**
     * Id of the outstanding list request, -1 when none is pending or when the fetcher refused it
     * with a negative id.
     */
    private int requestId;

    /**
     * Field defaults are assigned first and then overridden by the arguments and AppConfig, so
     * activity and textSize take their real values before any view is inflated.
     */
    public MainContentViewSubjectHome(BasicActivity activity, SearchActionHelper listener) {
        super(activity);
        this.activity = null;
        this.textSize = 2;
        this.textColor = Color.BLACK;
        this.subjectTitle = "";
        this.contentWidth = 0;
        this.subjectChecked = false;
        this.density = 0.0F;
        this.refreshPending = false;
        this.imageClickListener = new SubjectHomeClickListener(this);
        this.dataListener = new SubjectCategoryClickListener(this);
        this.paddingLeft = 0;
        this.paddingRight = 0;
        this.optionPopup = null;
        this.progressDialog = null;
        this.progressView = null;
        this.requestId = -1;
        this.subRequestId = -1;
        this.reportManager = null;
        this.contentLoader = null;
        this.activity = activity;
        this.loginChecker = listener;
        this.textSize = AppConfig.getInstance(this.activity).textSize;
        this.reportManager = new FavoriteHandler(this.activity, this.activity.getRequestQueue());
        this.contentLoader = new UserInfoManager(this.activity, this.activity.getRequestQueue(), null);
        // The content layout fills the frame (-1 is MATCH_PARENT); the progress overlay is added
        // after it and so draws on top.
        addView(View.inflate(this.activity, R.layout.subject_home_content, (ViewGroup) null), new LayoutParams(-1, -1));
        this.titleView = (TextView) this.findViewById(R.id.subject_content_title);
        this.checkView = (ImageView) this.findViewById(R.id.subject_content_checkbox);
        this.listView = (ListView) this.findViewById(R.id.subject_content_list);
        this.progressView = View.inflate(this.activity, R.layout.content_progress_view, (ViewGroup) null);
        ImageView resources = (ImageView) this.progressView.findViewById(R.id.content_progress_fg);
        SegmentedProgressDrawable params = new SegmentedProgressDrawable(this.activity.getResources().getDrawable(R.drawable.content_loading_frame), this.activity.getResources().getDrawable(R.drawable.content_loading_fg));
        resources.setImageDrawable(params);
        this.addView(this.progressView, new LayoutParams(-1, -1));
        // 8 is View.GONE, so the overlay stays hidden until something else makes it visible.
        this.progressView.setVisibility(8);
        // Taps on the checkbox image go to SubjectHomeClickListener, which receives this view.
        this.checkView.setOnClickListener(this.imageClickListener);
        Resources resources1 = this.getContext().getResources();
        this.placeholderBitmap = BitmapFactory.decodeResource(resources1, R.drawable.imageplaceholder);
        // The placeholder is decoded once and passed through AppUtils.scaleBitmap with 120 and
        // 100, and the result is kept for the adapter to use.
        this.placeholderBitmap = AppUtils.scaleBitmap(this.placeholderBitmap, 120, 100);
        BitmapFactory.decodeResource(resources1, R.drawable.list_item_checkoff);
        BitmapFactory.decodeResource(resources1, R.drawable.list_item_checkon);
        this.downloadIcon = BitmapFactory.decodeResource(resources1, R.drawable.icon_download);
        BitmapFactory.decodeResource(resources1, R.drawable.icon_share);
        this.downloadIcon.getWidth();
        this.downloadIcon.getHeight();
    }

    /**
     * Static bridge so listener and adapter classes can read an item picture from the cache files.
     */
    public static Bitmap loadBitmapFor(MainContentViewSubjectHome home, String url) {
        return home.loadCachedBitmap(url);
    }

    public static void refreshAdapterOf(MainContentViewSubjectHome home) {
        home.refreshAdapter();
    }

    // Shows the cached picture of the item in a popup dialog, if it is available.
    public static void showPicturePopup(MainContentViewSubjectHome home, SubjectHomeContent content) {
        // When the cache file is missing or cannot be decoded, the result is null and no dialog is
        // shown.
        Bitmap bitmap = home.loadCachedBitmap(content.imageUrl);
        if (bitmap != null) {
            Dialog dialog = new Dialog(home.activity);
            // 1 is Window.FEATURE_NO_TITLE, so the dialog shows only the picture layout.
            dialog.requestWindowFeature(1);
            dialog.setContentView(R.layout.topic_picture_popup_layout);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.getWindow().setBackgroundDrawable(null);
            ((ImageView) dialog.findViewById(R.id.topic_picture_image)).setImageBitmap(bitmap);
            dialog.show();
            // The dialog is stored on the activity's infoDialog field.
            home.activity.infoDialog = dialog;
        }
    }

    public static String cacheFilePathOf(MainContentViewSubjectHome home, String url) {
        return home.cacheFilePath(url);
    }

    /**
     * A new SubjectListAdapter is built over subjects on every call; with a null or empty list
     * nothing changes and the previous adapter stays on screen.
     */
    private void refreshAdapter() {
        if(this.subjects != null && this.subjects.size() > 0) {
            SubjectListAdapter adapter = new SubjectListAdapter(this, this.activity, this.subjects);
            this.listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * If subject is null, bindSubject returns at once and the flag stays set until a later bind
     * with a non-null subject and a non-empty subId.
     */
    public final void refresh() {
        this.refreshPending = true;
        this.bindSubject(this.subject);
    }

    /**
     * A null subject is ignored; a non-null one always updates the title and the checkbox, even
     * when its subId is empty and no list loading happens.
     */
    public final void bindSubject(HomeContent subject) {
        if(subject != null) {
            this.subject = subject;
            // Only the exact string "1" counts as subscribed; any other value shows the unchecked
            // image.
            this.subjectChecked = subject.subscribed.equals("1");
            this.subjectTitle = subject.title;
            this.titleView.setText(this.subjectTitle);
            if(this.subjectChecked) {
                this.checkView.setBackgroundResource(R.drawable.list_item_checkon);
            } else {
                this.checkView.setBackgroundResource(R.drawable.list_item_checkoff);
            }

            String subId = subject.subId;
            // With an empty subId the list keeps whatever it showed before.
            if(!TextUtils.isEmpty(subId)) {
                DataFetcher fetcher = this.activity.getRequestQueue();
                // An earlier list request is cancelled and its dialog hidden, so a late response
                // for a previous subject does not start after a new bind.
                if(this.requestId >= 0) {
                    this.showProgress(false, -1);
                    fetcher.cancel(this.requestId);
                    this.requestId = -1;
                }

                // Stored contents are used only when the list is non-empty; a null or empty result
                // leads to a network request.
                ArrayList cacheList = SubjectHomeContent.loadContents(this.activity, subId);
                boolean needFetch = true;
                if(cacheList != null && cacheList.size() > 0) {
                    needFetch = false;
                }

                if(this.refreshPending) {
                    this.refreshPending = false;
                    needFetch = true;
                }

                if(needFetch) {
                    // The adapter is rebuilt over the old list before subjects is replaced by the
                    // new empty list, so the previous items stay on screen while the request is
                    // outstanding.
                    this.refreshAdapter();
                    this.subjects = new ArrayList(5);

                    // The service path comes from the config entry "sub_home_cont", with the given
                    // path as the default.
                    String safeService = AppConfig.getInstance(this.activity).getServiceEntry("sub_home_cont", "/portal/dingyue/getDingyueNews.action");

                    // The query carries the subject id plus fixed bk and op values, and the
                    // service host is applied last through buildHttpUrl.
                    String url = ErrorMessages.appendPanguUrlParam(this.activity, safeService);
                    url = StringUtil.setUrlParam(url, "id", subId);
                    url = StringUtil.setUrlParam(url, "bk", "mtpc_brecomm");
                    url = StringUtil.setUrlParam(url, "op", "list");
                    String host = AppConfig.getInstance(this.activity).serviceHost;
                    String finalUrl = StringUtil.buildHttpUrl(url, host);
                    this.showProgress(true, R.string.load);
                    // A negative id means the fetcher did not queue the request, so the dialog
                    // just shown is hidden again.
                    this.requestId = fetcher.fetch(finalUrl, new SubjectCategoryHandler(this, subId), null, null, true);
                    if(this.requestId < 0) {
                        this.showProgress(false, -1);
                    }
                } else {
                    this.subjects = cacheList;
                    this.refreshAdapter();
                }
            }

            // Any open option overlay is removed on every bind with a non-null subject, so it
            // cannot point at an item from the previous subject.
            if(this.optionPopup != null) {
                this.removeView(this.optionPopup);
                this.optionPopup = null;
            }

        }
    }

    @Override
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        // The item layout is inflated only to read its padding; for example, a width of 480 with
        // padding 10 and 10 gives a contentWidth of 460.
        this.contentWidth = this.getMeasuredWidth();
        View view = View.inflate(this.activity, R.layout.subject_home_content_item, (ViewGroup)null);
        this.paddingLeft = view.getPaddingLeft();
        this.paddingRight = view.getPaddingRight();
        this.contentWidth -= this.paddingLeft + this.paddingRight;
    }

    /**
     * Positions are computed in dp against a fixed 320 dp screen width and then turned back into
     * pixels; if an overlay is already showing, the call only logs it.
     */
    public final void showOptionPopup(View anchorView, SubjectHomeContent content) {
        Log.d("MainContentViewSubjectHome", "showOptionPop");
        if (this.optionPopup != null) {
            Log.d("MainContentViewSubjectHome", "m_vgOptionPop: " + this.optionPopup);
        } else {
            this.optionPopup = (ViewGroup)View.inflate(this.activity, R.layout.news_home_option_popup, (ViewGroup) null);
            // The root fills the whole view, so a tap outside the option row reaches
            // SubjectPopupDismissListener.
            this.optionPopup.setOnClickListener(new SubjectPopupDismissListener(this));
            this.optionPopup.findViewById(R.id.fav_line).setOnClickListener(new SubjectItemOpenListener(this, content));
            this.optionPopup.findViewById(R.id.share_line).setOnClickListener(new SubjectItemMoreListener(this, content));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
            Rect rcView = new Rect();
            anchorView.getDrawingRect(rcView);
            // The anchor's bounds are moved into this view's coordinates so the margins are
            // measured from this frame's top left corner.
            this.offsetDescendantRectToMyCoords(anchorView, rcView);
            Log.d("MainContentViewSubjectHome", "rcView: " + rcView + ", w=" + rcView.width());
            float density = AppUtils.getDensity(this.activity);
            if (density <= 0.0F) {
                density = 1.0F;
            }

            float popoupWidth = 90.0F;
            float popupHeight = 70.0F;
            float marginX = (float)rcView.left / density;
            float marginY = (float)rcView.bottom / density;
            float screenWidth = 320.0F;
            // The popup is 90 dp wide with 30 dp kept spare, and it flips to the anchor's left
            // when it would pass 320 dp; for example, left 480 px at density 2 is 240 dp, 240 +
            // 120 > 320, so x becomes 150 dp, which is 300 px.
            if (marginX + (float)popoupWidth + 30.0F > screenWidth) {
                marginX -= popoupWidth;
            }

            if (marginX < 0.0F) {
                marginX = 0.0F;
            }

            float selfHeight = (float)this.getHeight() / density;
            // When the popup's 70 dp would reach into the bottom 50 dp of this view, it is placed
            // above the anchor; for example, height 800 px at density 2 is 400 dp, and bottom 700
            // px is 350 dp, so 420 > 350 and y becomes the top (620 px, which is 310 dp) minus 70,
            // giving 240 dp.
            if (marginY + (float)popupHeight > selfHeight - 50.0) {
                marginY = (float)rcView.top / density - popupHeight;
            }

            Log.d("MainContentViewSubjectHome", "x: " + marginX + ", y:" + marginY + ",selfheight:" + selfHeight);
            // The margins are converted back to pixels and cut to int, so fractions of a pixel are
            // dropped.
            params.setMargins((int)(marginX * density), (int)(marginY * density), 0, 0);
            this.optionPopup.findViewById(R.id.input_pop_ll).setLayoutParams(params);
            this.addView(this.optionPopup, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    private String cacheFilePath(String url) {
        // The file name is the lowercase hex of String.hashCode; for example, a hash of -1 gives
        // "ffffffff", which is stored under cacheDir/subject_home_content/.
        String hexHash = Integer.toHexString(url.hashCode()).toLowerCase();
        String cacheDir = this.activity.getCacheDir().toString();
        return !TextUtils.isEmpty(hexHash)?(!cacheDir.endsWith(File.separator)?cacheDir + File.separator:cacheDir) + "subject_home_content" + File.separator + hexHash:null;
    }

    /**
     * Returns null when the file does not exist, and also when BitmapFactory cannot decode its
     * bytes; the stream is closed in every case.
     */
    private Bitmap loadCachedBitmap(String url) {
        String filePath = this.cacheFilePath(url);
        FileInputStream io = null;
        Bitmap result = null;

        try {
            io = new FileInputStream(filePath);
            result = BitmapFactory.decodeStream(io);
        } catch (FileNotFoundException e) {
            result = null;
        } finally {
            if(io != null) {
                try {
                    io.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

        }

        return result;
    }

    /**
     * One dialog is created and reused while it is showing, so the message is set only when it is
     * created; hiding dismisses it and drops it, so the next show uses the new message id, and
     * hiding when no dialog exists does nothing.
     */
    public final void showProgress(boolean show, int msgResId) {
        Log.e("MainContentViewSubjectHome", "-----showProgress: " + show + " : " + "MainContentViewSubjectHome");
        if(show) {
            if(this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this.activity, R.style.pangu_dialog);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(true);
                this.progressDialog.setMessage(this.activity.getString(msgResId));
                this.progressDialog.setCanceledOnTouchOutside(false);
            }

            this.progressDialog.show();
            // setContentView is called after show, which replaces the default dialog body with the
            // progress_dialog layout.
            this.progressDialog.setContentView(R.layout.progress_dialog);
        } else if(this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }

    /**
     * Does nothing unless the item, the activity and both helpers exist; it sends the item's title
     * and URL to addFavWithCheck with the "mtpc_bdetail" tag and empty memo and keyword.
     */
    public final void reportDetailView(SubjectHomeContent topicContent) {
        if(topicContent != null && this.activity != null && this.reportManager != null && this.contentLoader != null) {
            FavoriteItem data = new FavoriteItem();
            data.memo = "";
            data.keyword = "";
            data.title = topicContent.title;
            data.url = topicContent.url;
            this.reportManager.addFavWithCheck("mtpc_bdetail", "", "", this.activity.getRequestQueue(), data, false);
        }
    }

    public void setTextSize(int value) {
        this.textSize = value;
        this.refreshAdapter();
    }

    /**
     * Returns true once the request has been tried, even when the fetcher refuses it; it returns
     * false when loginChecker.isLoading() is false, when no stored user has an id, or when
     * AppConfig is not logged in.
     */
    public static boolean subscribe(MainContentViewSubjectHome parent, View view, HomeContent content) {
        boolean result = false;
        String subId = content.subId;
        if(parent.loginChecker.isLoading()) {
            UserInfo user = UserInfo.loadUser(parent.activity.getContentResolver());
            if(user != null && user.userId != null && AppConfig.getInstance(parent.activity).loggedIn) {
                result = true;
                String userId = user.userId;
                DataFetcher fetcher = parent.activity.getRequestQueue();
                if(parent.subRequestId >= 0) {
                    parent.showProgress(false, -1);
                    fetcher.cancel(parent.subRequestId);
                    parent.subRequestId = -1;
                }

                // A user with a non-empty phone makes the callback receive needSms as true.
                boolean needSms = !TextUtils.isEmpty(user.phone);
                String safeService = AppConfig.getInstance(parent.activity).getServiceEntry("add_sub_action", "/portal/dingyue/addDingyue.action");
                String url = ErrorMessages.appendPanguUrlParam(parent.activity, safeService);
                url = StringUtil.setUrlParam(url, "userid", userId);
                url = StringUtil.setUrlParam(url, "subId", subId);
                url = StringUtil.setUrlParam(url, "bk", "mtpc_bdetail");
                url = StringUtil.setUrlParam(url, "op", "sub");
                String host = AppConfig.getInstance(parent.activity).serviceHost;
                String finalUrl = StringUtil.buildHttpUrl(url, host);
                parent.showProgress(true, R.string.load);
                parent.subRequestId = fetcher.fetch(finalUrl, new SubjectSubscribeAddCallback(parent, view, content, needSms), null, null, true);
                if(parent.subRequestId < 0) {
                    parent.showProgress(false, -1);
                }
            }
        }

        return result;
    }

    /**
     * Same flow as subscribe, but it is gated on a non-empty subId instead of loginChecker, and it
     * sends op=delete with the "del_sub_action" service entry.
     */
    public static boolean unsubscribe(MainContentViewSubjectHome parent, View view, HomeContent content) {
        boolean result = false;
        String subId = content.subId;
        if(!TextUtils.isEmpty(subId)) {
            UserInfo user = UserInfo.loadUser(parent.activity.getContentResolver());
            if(user != null && user.userId != null && AppConfig.getInstance(parent.activity).loggedIn) {
                result = true;
                String userId = user.userId;
                DataFetcher fetcher = parent.activity.getRequestQueue();
                if(parent.subRequestId >= 0) {
                    parent.showProgress(false, -1);
                    fetcher.cancel(parent.subRequestId);
                    parent.subRequestId = -1;
                }

                String safeService = AppConfig.getInstance(parent.activity).getServiceEntry("del_sub_action", "/portal/dingyue/DelDingyue.action");
                String url = ErrorMessages.appendPanguUrlParam(parent.activity, safeService);
                url = StringUtil.setUrlParam(url, "userid", userId);
                url = StringUtil.setUrlParam(url, "subId", subId);
                url = StringUtil.setUrlParam(url, "bk", "mtpc_bdetail");
                url = StringUtil.setUrlParam(url, "op", "delete");
                String host = AppConfig.getInstance(parent.activity).serviceHost;
                String finalUrl = StringUtil.buildHttpUrl(url, host);
                parent.showProgress(true, R.string.load);
                parent.subRequestId = fetcher.fetch(finalUrl, new UnsubscribeCallback(parent, view, content), null, null, true);
                if(parent.subRequestId < 0) {
                    parent.showProgress(false, -1);
                }
            }
        }

        return result;
    }

    public static OnPageSelectedListener getListener(MainContentViewSubjectHome v) {
        return v.dataListener;
    }

    /**
     * The share text is the bracketed title, then at most the first 40 characters of the summary
     * followed by "... ", then the URL; the http prefix check also accepts https URLs.
     */
    public final void shareItem(SubjectHomeContent newsContent) {
        if(newsContent != null && this.activity != null) {
            String host = AppConfig.getInstance(this.activity).serviceHost;
            String url = StringUtil.buildHttpUrl(newsContent.url, host);
            if(!url.toLowerCase().startsWith("http")) {
                url = "http://" + url;
            }

            String shortSummary = newsContent.summary;
            if(shortSummary.length() > 40) {
                shortSummary = shortSummary.substring(0, 40);
            }

            String content = this.activity.getString(R.string.book_share_website_left_bracket) + newsContent.title + this.activity.getString(R.string.book_share_website_right_bracket);
            content = content + " " + shortSummary + "... ";
            content = content + url;
            ErrorMessages.showShare("mtpc_bdetail", "", "", this.activity, this.activity.getRequestQueue(), content);
        }
    }
}
