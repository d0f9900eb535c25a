/*
 * Shows the detail screen for one book: a physical book (bookType "560") with the websites that
 * sell it, or an e-book (bookType "561") with its chapter sources. onCreate reads the book's
 * identifiers from the launching intent and binds views and listeners. onAppStop cancels any
 * pending request, shows a progress dialog and fetches the detail from a URL built by detailUrl,
 * passing the response to a BookDetailCallback or EbookDetailCallback and keeping the request id
 * in requestId. showBookDetail and showEbookDetail render a loaded bookInfo or ebookInfo into the
 * header, the description and one inflated row per website, and openGprs loads the cover icon from
 * the cache directory or downloads it. The public static methods read and write private fields for
 * code outside the class, including the listener and callback objects constructed with this
 * activity.
 */
package com.welrerio.panguso.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.AddBookCallback;
import unnamed.AppConfig;
import unnamed.BindPromptCallback;
import unnamed.BookDetail;
import unnamed.BookDetailCallback;
import unnamed.BookIconCallback;
import unnamed.BookIconClickListener;
import unnamed.BookImageDownloader;
import unnamed.BookItemClickListener;
import unnamed.BookWebsite;
import unnamed.ChapterItem;
import unnamed.DataFetcher;
import unnamed.DownloadCallback;
import unnamed.EBookDetail;
import unnamed.EbookDetailCallback;
import unnamed.ExpandToggleListener;
import unnamed.FileStore;
import unnamed.FinishClickListener;
import unnamed.ItemOpener;
import unnamed.ProgressCancelListener;
import unnamed.ShareClickListener;
import unnamed.StringUtil;
import unnamed.UserInfo;
import unnamed.UserInfoManager;
import unnamed.ActivityRegistry;
import unnamed.WebsiteLogoLoader;

public class BookDetailActivity extends BasicActivity {

	private static final String TAG = "BookDetailActivity";
	/**
	 * Holds the activity itself and is handed out through getContext.
	 */
	private Context context = this;

    /**
     * Row data for the website list; the loaded detail's websiteServices replaces each list.
     * physicalItems holds BookWebsite entries and ebookChapters holds ChapterItem entries, and
     * each row's tag indexes into one of them.
     */
    private ArrayList physicalItems = new ArrayList();
    private ArrayList ebookChapters = new ArrayList();

	/**
	 * Id of the in-flight detail request, or -1 when none is pending; only the fetches in
	 * onAppStop assign a real id, and cancelRequest and resetRequestId set it back to -1.
	 */
	private int requestId = -1;
	/**
	 * These start as "" and are overwritten in onCreate from the intent; an absent extra leaves
	 * the field null, not empty.
	 */
	private String contentId = "";
	private String sourceType = "";
	private String itemTypeId = "";
	private String transactionId = "";
	private String rank = "";
    private String bookType = "";
    private String iconUrl = "";
	private String deviceId = "";
	private LinearLayout websiteContainer;
	private TextView titleView;
	private ImageButton backButton;
	private ImageView bookIcon;
	private ImageView trackButton;
	private ImageView shareButton;
	private ImageView typeIcon;
	private ImageView dropDownIcon;
	private TextView authorView;
	private TextView publisherView;
	private TextView typeView;
	private TextView websiteView;
	private TextView priceView;
	private TextView discountView;
	private TextView collapsedContentView;
	private TextView expandedContentView;
	private BookDetail bookInfo;
    private EBookDetail ebookInfo;
	private ProgressDialog progressDialog;
    private WebsiteLogoLoader iconLoader;
	private BookImageDownloader imageCache;
	/**
	 * Whether the long description is shown; starts false and changes only through setExpanded.
	 */
	private boolean expanded;

	private String bk = "";
	private UserInfo account;

    public ItemOpener interactor = new ItemOpener(this);

	/**
	 * Receives the result of the icon download that openGprs starts when the cover is not in the
	 * disk cache.
	 */
	private DownloadCallback imageCallback = new BookIconCallback(this);
	private DialogInterface.OnCancelListener progressCancelListener = new ProgressCancelListener(this);
    private View.OnClickListener backClickListener = new FinishClickListener(this);
	private View.OnClickListener trackClickListener = new BookIconClickListener(this);
	private View.OnClickListener shareClickListener = new ShareClickListener(this);
	private View.OnClickListener dropDownClickListener = new ExpandToggleListener(this);
    private View.OnClickListener itemClickListener = new BookItemClickListener(this);

    /**
     * Ignores id; it always stores and returns -1, which marks no request as pending.
     */
    public static int resetRequestId(BookDetailActivity activity, int id) {
        activity.requestId = -1;
        return -1;
    }

    public static BookDetail setBookInfo(BookDetailActivity activity, BookDetail info) {
        activity.bookInfo = info;
        return info;
    }

    public static EBookDetail setEbookInfo(BookDetailActivity activity, EBookDetail info) {
        activity.ebookInfo = info;
        return info;
    }

    /**
     * Ignores dialog and only clears the field without dismissing anything, so the next
     * showProgress(true, ...) builds a new dialog.
     */
    public static ProgressDialog clearProgressDialog(BookDetailActivity activity, ProgressDialog dialog) {
        activity.progressDialog = null;
        return null;
    }

    public static Context getContext(BookDetailActivity activity) {
        return activity.context;
    }

    /**
     * Like the other setters here, returns the value it assigned, as an assignment expression
     * would.
     */
    public static UserInfo setAccount(BookDetailActivity activity, UserInfo userInfo) {
        activity.account = userInfo;
        return userInfo;
    }

    /**
     * Gives code outside the class the same cache path that openGprs reads.
     */
    public static String getIconCachePath(BookDetailActivity activity, String url) {
        return activity.iconCachePath(url);
    }

    public static boolean setExpanded(BookDetailActivity activity, boolean expanded) {
        activity.expanded = expanded;
        return expanded;
    }

    public static BookDetail getBookInfo(BookDetailActivity activity) {
        return activity.bookInfo;
    }

    public static EBookDetail getEbookInfo(BookDetailActivity activity) {
        return activity.ebookInfo;
    }

    public static ProgressDialog getProgressDialog(BookDetailActivity activity) {
        return activity.progressDialog;
    }

    public static String getContentId(BookDetailActivity activity) {
        return activity.contentId;
    }

    public static String getBookType(BookDetailActivity activity) {
        return activity.bookType;
    }

    public static boolean isExpanded(BookDetailActivity activity) {
        return activity.expanded;
    }

    public static ImageView getDropDownIcon(BookDetailActivity activity) {
        return activity.dropDownIcon;
    }

    public static TextView getCollapsedContentView(BookDetailActivity activity) {
        return activity.collapsedContentView;
    }

    public static TextView getExpandedContentView(BookDetailActivity activity) {
        return activity.expandedContentView;
    }

    public static ArrayList getPhysicalItems(BookDetailActivity activity) {
        return activity.physicalItems;
    }

    public static ArrayList getEbookChapters(BookDetailActivity activity) {
        return activity.ebookChapters;
    }

    public static UserInfo getAccount(BookDetailActivity activity) {
        return activity.account;
    }

    /**
     * Shows the cover icon of the loaded book. For "560" bookInfo must be non-null, and for "561"
     * ebookInfo must be; with any other type iconUrl keeps its earlier value, "" at first. iconUrl
     * must be non-null, because iconCachePath hashes it.
     */
    public final void openGprs() {
        if (bookType.equals("560")) {
            iconUrl = bookInfo.icon;
        } else if (bookType.equals("561")) {
            iconUrl = ebookInfo.icon;
        }
        // Disk cache first: a null read means no cached bytes, so the icon is requested through
        // the request queue and its result goes to imageCallback.
        byte[] bs = FileStore.read(iconCachePath(iconUrl));
        if (bs == null) {
            imageCache.download(getRequestQueue(), iconUrl, imageCallback);
        } else {
            // Decoding failures, including errors such as running out of memory, are logged and
            // leave the current icon. A null bitmap for undecodable bytes is skipped the same way.
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.length);
            } catch (Throwable th) {
                Log.e(TAG, "error", th);
            }
            if (bitmap != null) {
                bookIcon.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Maps a URL to <cacheDir>/book_home/detail_icon/<hex hash>, the same subdirectory onCreate
     * gives imageCache. For example, a URL whose hashCode is 255 maps to ".../detail_icon/ff", and
     * a hashCode of -1 gives "ffffffff", because toHexString treats the int as unsigned. URLs with
     * equal hash codes share one file.
     */
    private String iconCachePath(String url) {
        String hash = Integer.toHexString(url.hashCode()).toLowerCase();
        File dir = getCacheDir();
        String path = dir.toString();
        if (TextUtils.isEmpty(hash)) {
            return null;
        }
        // Adds a separator only when the cache directory's string lacks a trailing one, so no
        // doubled separator appears.
        if (!path.endsWith(File.separator))
            path += File.separator;
        path += "book_home";
        path += File.separator;
        path += "detail_icon";
        path += File.separator;

        return path + hash;
    }

    /**
     * Shows or hides the single dialog held in progressDialog. The dialog is built once and reused
     * while held, so msg only takes effect when none exists; hiding dismisses and drops it, so the
     * next show uses the new message. Back cancels it through progressCancelListener, but touches
     * outside do not.
     */
    public final void showProgress(boolean show, int msg) {
		if (show) {
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(this, R.style.pangu_dialog);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(getString(msg));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnCancelListener(progressCancelListener);
			}
			progressDialog.show();
			// Comes after show(), because ProgressDialog installs its own layout when first shown,
			// which would replace a layout set earlier.
			progressDialog.setContentView(R.layout.progress_dialog);			
		} else {
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}			
	}

    /**
     * Renders ebookInfo and does nothing when it is null. ebookChapters is replaced by
     * ebookInfo.websiteServices, whose entries must be ChapterItem, and rows are appended after
     * whatever websiteContainer already holds.
     */
    public final void showEbookDetail() {
        if (ebookInfo != null) {
            ebookChapters = ebookInfo.websiteServices;

                titleView.setText(ebookInfo.cName);
                authorView.setText(ebookInfo.author);
                // For e-books the publisher line shows the current chapter; the website count is
                // hidden, and price and discount are blanked.
                publisherView.setText(ebookInfo.curChapter);
                typeIcon.setBackgroundResource(R.drawable.book_type_ele);
                typeView.setText(getString(R.string.book_electronic));
                websiteView.setVisibility(View.GONE);
                priceView.setText("");
                discountView.setText("");
                //BODY part
                String content = ebookInfo.briefContent;
                // A null or empty description shows the book_content_null text; the collapsed and
                // expanded views always receive the same text.
                if (content != null && !content.equals("")) {
                    collapsedContentView.setText(content);
                    expandedContentView.setText(content);
                } else {
                    collapsedContentView.setText(getString(R.string.book_content_null));
                    expandedContentView.setText(getString(R.string.book_content_null));
                }

                for (int i = 0; i < ebookChapters.size(); i++) {
                    ChapterItem wb = (ChapterItem) ebookChapters.get(i);
                    View v = View.inflate(this,
                            R.layout.book_detail_item_ebook, null);
                    ImageView websiteIcon = (ImageView) v
                            .findViewById(R.id.book_website_icon);
                    TextView curChapter = (TextView) v
                            .findViewById(R.id.book_cur_chapter);

                    TextView clickCount = (TextView) v
                            .findViewById(R.id.book_click_count);
                    TextView recommendCount = (TextView) v
                            .findViewById(R.id.book_recommend_count);
                    TextView wordCount = (TextView) v
                            .findViewById(R.id.book_word_count);
                    curChapter.setText(wb.curChapter);

                    clickCount.setText(wb.clickCount);
                    recommendCount.setText(wb.recommendCount);
                    wordCount.setText(wb.wordCount);
                    iconLoader.showWebsiteLogo(wb.logoUrl, websiteIcon);
                    // The tag is the row's index as a string, such as "2" for the third entry,
                    // matching its position in ebookChapters; every row shares itemClickListener.
                    v.setTag("" + i);
                    v.setOnClickListener(itemClickListener);
                    websiteContainer.addView(v);

                    // Dividers go only between rows: three entries give row, divider, row,
                    // divider, row.
                    if (i != ebookChapters.size() - 1) {
                        View divider = View.inflate(this,
                                R.layout.book_detail_item_divider, null);
                        websiteContainer.addView(divider);
                    }

                }

        }
    }

    /**
     * Fills the screen from bookInfo and does nothing when it is null. physicalItems is replaced
     * by bookInfo.websiteServices, whose entries must be BookWebsite. bookMedia, lowPrice and
     * discount must be non-null.
     */
    public final void showBookDetail() {
        if (bookInfo != null) {
            physicalItems = bookInfo.websiteServices;

            // TOP part - Common
            titleView.setText(bookInfo.cName);
            authorView.setText(bookInfo.author);
            publisherView.setText(bookInfo.publishCompany);

            // TOP part - Physical
            typeIcon
                    .setBackgroundResource(bookInfo.bookMedia.equals("1") ? R.drawable.book_type_phy
                            : R.drawable.book_type_phy_ele);
            // bookMedia exactly "1" selects the book_type_phy icon and book_physical_papery label;
            // any other value selects book_type_phy_ele and book_physical_electronic.
            typeView.setText(bookInfo.bookMedia.equals("1") ? getString(R.string.book_physical_papery)
                    : getString(R.string.book_physical_electronic));
            // Website count followed by the book_lowest text; for example, three websites give "3"
            // plus that string.
            websiteView.setText(physicalItems.size()
                    + getString(R.string.book_lowest));

            // Prices are compared as strings, so only exactly "0" counts as out of stock; "0.00"
            // would be shown as a price. Out of stock also blanks the discount.
            boolean stockout = bookInfo.lowPrice.equals("0");
            if (stockout) {
                priceView.setText(getString(R.string.book_stockout));
                discountView.setText("");
            } else {
                priceView.setText(getString(R.string.book_price_tag)
                        + bookInfo.lowPrice);
                // A discount of exactly "0" shows nothing; otherwise a value such as "8" is shown
                // as "8" followed by book_discount_tag.
                if (bookInfo.discount.equals("0")) {
                    discountView.setText("");
                } else {
                    discountView.setText(bookInfo.discount
                            + getString(R.string.book_discount_tag));
                }
            }

            //BODY part
            String content = bookInfo.briefContent;
            if (content != null && !content.equals("")) {
                collapsedContentView.setText(content);
                expandedContentView.setText(content);
            } else {
                collapsedContentView.setText(getString(R.string.book_content_null));
                expandedContentView.setText(getString(R.string.book_content_null));
            }
            for (int i = 0; i < physicalItems.size(); i++) {
                BookWebsite wb = (BookWebsite) physicalItems.get(i);
                View v = View.inflate(this, R.layout.book_detail_item, null);
                ImageView websiteIcon = (ImageView) v
                        .findViewById(R.id.book_website_icon);
                TextView promotion = (TextView) v
                        .findViewById(R.id.book_promotion);
                TextView payment = (TextView) v.findViewById(R.id.book_payment);
                TextView alteration = (TextView) v
                        .findViewById(R.id.book_alteration);
                TextView carriage = (TextView) v
                        .findViewById(R.id.book_carriage);
                TextView dispatch = (TextView) v.findViewById(R.id.book_dispatch);
                TextView itemPrice = (TextView) v
                        .findViewById(R.id.book_item_price);
                TextView itemDiscount = (TextView) v
                        .findViewById(R.id.book_item_discount);
                promotion.setText(wb.promotion);
                payment.setText(wb.payment);
                alteration.setText(wb.alteration);
                carriage.setText(wb.carriage);
                dispatch.setText(wb.dispatch);
                // Each website row repeats the header rules: price "0" shows the stock-out text
                // and discount "0" is blanked.
                if (wb.price.equals("0")) {
                    itemPrice.setText(getString(R.string.book_stockout));
                } else {
                    itemPrice.setText(wb.price);
                }
                if (wb.discount.equals("0")) {
                    itemDiscount.setText("");
                } else {
                    itemDiscount.setText(wb.discount
                            + getString(R.string.book_discount_tag));
                }
                iconLoader.showWebsiteLogo(wb.logoUrl, websiteIcon);
                // The tag is the row's index as a string into physicalItems, as in
                // showEbookDetail.
                v.setTag("" + i);
                v.setOnClickListener(itemClickListener);
                websiteContainer.addView(v);

                if (i != physicalItems.size() - 1) {
                    View divider = View.inflate(this,
                            R.layout.book_detail_item_divider, null);
                    websiteContainer.addView(divider);
                }

            }
        }
    }

    /**
     * Cancels the detail request if one is pending; requestId goes back to -1 even when no queue
     * is available, so a second call does nothing.
     */
    public final void cancelRequest() {
        if (requestId >= 0) {
            DataFetcher rq = getRequestQueue();
            if (rq != null) {
                rq.cancel(requestId);
            }

            requestId = -1;
        }
    }

	@Override
	public final void onAppStop() {
		super.onAppStop();
		// Cancelling first keeps one detail request in flight, since requestId can hold only one
		// id.
		cancelRequest();
        // Only "560" and "561" load anything; for any other type no dialog is shown and no request
        // is sent. The two branches differ only in config key, default path, log text and callback
        // class. bookType must be non-null here.
        if (bookType.equals("560")) {
            showProgress(true, R.string.load);
            DataFetcher rq = getRequestQueue();
            SharedPreferences preferences = getSharedPreferences("TranscodeServer", 0);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            // DeviceID defaults to "" when not stored. The value stays in deviceId for trackBook,
            // which therefore sends "" until one of these branches has run.
            deviceId = preferences.getString("DeviceID", "");

            Map params = new HashMap();
            params.put("pgdid", deviceId);
            Log.i(TAG, "-----------pgdid: " + deviceId);
            AppConfig appConfig = AppConfig.getInstance(BookDetailActivity.this);
            String url = detailUrl(appConfig, "book_detail", "/panguso/client/bookDetail.action");

            Log.i(TAG, "-------loadBookDetail url:" + url);

            // The built URL is also saved under "URL" in the same preferences; commit() writes
            // synchronously on this thread.
            preferencesEditor.putString("URL", url);
            preferencesEditor.commit();
            // The returned id is kept so that cancelRequest can cancel this fetch.
            requestId = rq.fetchWithParams(url, new BookDetailCallback(this), null,
                    null, true, params);
        }else if (bookType.equals("561")) {
            showProgress(true, R.string.load);
            DataFetcher rq = getRequestQueue();
            SharedPreferences preferences = getSharedPreferences("TranscodeServer", 0);
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            deviceId = preferences.getString("DeviceID", "");

            Map params = new HashMap();
            params.put("pgdid", deviceId);
            Log.i(TAG, "-----------pgdid: " + deviceId);
            AppConfig appConfig = AppConfig.getInstance(BookDetailActivity.this);
            String url = detailUrl(appConfig, "eBook_detail", "/panguso/client/ebookDetail.action");

            Log.i(TAG, "-------loadEbookDetail url:" + url);

            preferencesEditor.putString("URL", url);
            preferencesEditor.commit();
            requestId = rq.fetchWithParams(url, new EbookDetailCallback(this), null,
                    null, true, params);
        }

	}

	/** The detail request's URL: the config key's path (or the given one) with the book's parameters. */
	private String detailUrl(AppConfig appConfig, String key, String path) {
		String url = appConfig.getServiceEntry(key, path);
		url = StringUtil.setUrlParam(url, "pguid", UserInfo.getUserId(getContentResolver()));
		url = StringUtil.setUrlParam(url, "contentId", contentId);
		url = StringUtil.setUrlParam(url, "sourceType", sourceType);
		url = StringUtil.setUrlParam(url, "itemTypeId", itemTypeId);
		url = StringUtil.setUrlParam(url, "transactionId", transactionId);
		url = StringUtil.setUrlParam(url, "rank", rank);
		url = StringUtil.setUrlParam(url, "bk", bk);
		// op is "detail" here; trackBook sends the same parameters with op "trace" and a fixed bk
		// instead of the intent's.
		url = StringUtil.setUrlParam(url, "op", "detail");
		return StringUtil.buildHttpUrl(url, appConfig.serviceHost);
	}

	/**
	 * Sends the track request for this book and returns its request id, or returns -1 without
	 * sending when contentId is null or empty. The id is not stored in requestId, so cancelRequest
	 * does not cancel it; the response goes to an AddBookCallback.
	 */
	public final int trackBook() {
		if (contentId != null && !contentId.equals("")) {
			DataFetcher rq = getRequestQueue();
			Map params = new HashMap();
			params.put("pgdid", deviceId);
			AppConfig appConfig = AppConfig.getInstance(BookDetailActivity.this);
			String url = appConfig.getServiceEntry("track_book",
					"/panguso/client/trackBook.action");
			url = StringUtil.setUrlParam(url, "pguid",
					UserInfo.getUserId(getContentResolver()));
			url = StringUtil.setUrlParam(url, "contentId", contentId);
			url = StringUtil.setUrlParam(url, "sourceType", sourceType);
			url = StringUtil.setUrlParam(url, "itemTypeId", itemTypeId);
			url = StringUtil.setUrlParam(url, "transactionId", transactionId);
			url = StringUtil.setUrlParam(url, "rank", rank);
            url = StringUtil.setUrlParam(url, "bk", "mbook_bdetail");
			//收藏
			url = StringUtil.setUrlParam(url, "op", "trace");
			url = StringUtil.buildHttpUrl(url, appConfig.serviceHost);
			
			Log.i(TAG, "-----add book----url:" + url);
			
			int id = rq.fetchWithParams(url, new AddBookCallback(this), null,
					null, true, params);
			return id;
		} else {
			return -1;
		}

	}

	public final void showDropDownMenu() {
	    new UserInfoManager(this, getRequestQueue(), null).ensureLoggedIn(new BindPromptCallback(BookDetailActivity.this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupBase(savedInstanceState, false);
		// Must come before setContentView, because requesting a window feature after content has
		// been added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_detail_scroll);

		// Registered here and unregistered in onDestroy, so the registry holds this activity only
		// between the two calls.
		ActivityRegistry.getInstance().register(this);

		Intent intent = getIntent();

		// A missing extra gives null. trackBook tolerates a null contentId, but bookType must be
		// present, because onAppStop and openGprs call equals on it.
		contentId = intent.getStringExtra("contentId");
		Log.i(TAG, "--------contentId:" + contentId);
		sourceType = intent.getStringExtra("sourceType");
		itemTypeId = intent.getStringExtra("itemTypeId");
		transactionId = intent.getStringExtra("transactionId");
		rank = intent.getStringExtra("rank");
        bookType = intent.getStringExtra("bookType");
		bk = intent.getStringExtra("bk");

		websiteContainer = (LinearLayout) findViewById(R.id.book_detail_website_parent);

		this.titleView = (TextView) findViewById(R.id.book_detail_title);
		backButton = (ImageButton) findViewById(R.id.book_detail_back);
		bookIcon = (ImageView) findViewById(R.id.book_detail_icon);
		trackButton = (ImageView) findViewById(R.id.book_detail_track);
		shareButton = (ImageView) findViewById(R.id.book_detail_share);
		typeIcon = (ImageView) findViewById(R.id.book_detail_type_icon);
		dropDownIcon = (ImageView) findViewById(R.id.book_detail_drop_down);
		authorView = (TextView) findViewById(R.id.book_detail_author);
		publisherView = (TextView) findViewById(R.id.book_detail_publisher);
		typeView = (TextView) findViewById(R.id.book_detail_type);
		websiteView = (TextView) findViewById(R.id.book_detail_website);
		priceView = (TextView) findViewById(R.id.book_detail_price);
		discountView = (TextView) findViewById(R.id.book_detail_discount);
		collapsedContentView = (TextView) findViewById(R.id.book_detail_content_1);
		expandedContentView = (TextView) findViewById(R.id.book_detail_content_2);

		backButton.setOnClickListener(backClickListener);
		trackButton.setOnClickListener(trackClickListener);
		shareButton.setOnClickListener(shareClickListener);
		dropDownIcon.setOnClickListener(dropDownClickListener);

		// Shared downloader for the cache directory, set to the same book_home/detail_icon
		// subdirectory that iconCachePath reads from.
		imageCache = BookImageDownloader.getInstance(getCacheDir().toString());
        imageCache.setSubDir("book_home" + File.separator +
                "detail_icon");

        iconLoader = new WebsiteLogoLoader(this);
	}

	@Override
	protected void onDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key still goes on to the base class handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
