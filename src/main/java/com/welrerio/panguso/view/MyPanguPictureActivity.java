/*
 * Full-screen picture viewer that shows one image at a time from one of three lists, chosen by the
 * pic_style extra: 0 is a cached category list, 1 is the hot-group pictures for the paragraph in
 * paraContent, and 2 is cached search results. onCreate reads the intent, loads the current page's
 * list and wires the views, gestures and animations; onAppStop builds convertUrl and calls
 * loadPageData, which refreshes the gallery and ends in displayCurrent. displayCurrent reads the
 * image bytes from a file cache keyed by the URL's hash and shows them in one of two
 * ImageViewTouch2 views in a ViewFlipper, or starts a download. It calls loadNext to prefetch the
 * neighbouring server page when the first or last entry is reached. navigate and jumpToEntry move
 * between entries and toggle showingFirst so the two views alternate, with imageLoading acting as
 * a lock against moves while a picture is loading.
 */
package com.welrerio.panguso.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import unnamed.CategoryCache;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ErrorMessages;
import unnamed.PicHotGroup;
import unnamed.PicHotGroupContent;
import unnamed.PicSearchResult;
import unnamed.ImageDownloader;
import unnamed.ImageDownloadCallback;
import unnamed.SegmentedProgressDrawable;
import unnamed.ActivityRegistry;
import unnamed.StringUtil;
import unnamed.FileStore;
import unnamed.PictureDownloadCallback;
import unnamed.ImageTouchListener;
import unnamed.PictureListResponseHandler;
import unnamed.PictureProgressCancelListener;
import unnamed.FileSaveThread;
import unnamed.HideControlsRunnable;
import unnamed.GalleryItemClickListener;
import unnamed.RetryClickListener;
import unnamed.OpenWebClickListener;
import unnamed.SaveClickListener;
import unnamed.PictureShareClickListener;
import unnamed.PictureScaleListener;
import unnamed.SearchResponseHandler;
import unnamed.PictureGalleryAdapter;
import unnamed.PictureLoadCallback;
import unnamed.PictureGestureListener;
import unnamed.SingleImageAdapter;
import unnamed.MessageToast;
import unnamed.DataFetcher;

public class MyPanguPictureActivity extends BasicActivity
{
	public PictureLoadCallback                picAdapter;
	/**
	 * Created on the first updateGallery call, as a SingleImageAdapter for styles 0 and 2 or a
	 * PictureGalleryAdapter otherwise; later calls only replace its data.
	 */
	public Adapter                         adapter;
	private GestureDetector                 gestureDetector;
	private ScaleGestureDetector         scaleDetector;
	/**
	 * Directional slides that applyTransition uses: left for forward moves, right for backward
	 * ones.
	 */
	private Animation                         slideInLeft, slideOutLeft, slideInRight, slideOutRight;
	private ViewFlipper                     flipper;
	/**
	 * The two views the flipper alternates between; getImageView picks one by comparing its
	 * argument with showingFirst.
	 */
	private ImageViewTouch2                 firstImage, secondImage;
	private int                             flipCount;
	/**
	 * When true, the next displayCurrent that finds a cached image leaves the flipper where it is
	 * and clears the flag; onAppStop sets it so the first picture does not cause a flip.
	 */
	private boolean skipFlip;
	private SharedPreferences             prefs;
	/**
	 * Milliseconds between slideshow pictures: the preference value in seconds times 1000.
	 */
	private int                             slideshowInterval;
	private int                             slideshowTransition;
	/**
	 * Index into inAnimations and outAnimations, or -1 to pick one at random on each transition.
	 */
	private int                             tapTransition;
	/**
	 * Index 0 holds null, so that preference sets no animation; index 2 holds the transition pair.
	 */
	private Animation[]                  inAnimations;
	private Animation[]                  outAnimations;
	private Display                         display;
	private TextView                     titleView;
	private TextView                     sizeView;
	private Context                 context = this;

	private boolean                     pendingFlip = false;
	/**
	 * Set at the start of loadNext and cleared there only when the neighbouring page is already
	 * cached; while it is true, navigate drops moves that would cross a page boundary.
	 */
	public boolean                         loadingNext;

	/**
	 * getImageView(true) returns firstImage while this is true and secondImage while it is false;
	 * each move toggles it so the next picture goes into the other view.
	 */
	private boolean showingFirst = true;
	/**
	 * Position within groupPics for style 1; navigate compares it with itemCount to decide whether
	 * to step an item or a list entry.
	 */
	public int itemIndex = 0;
	public int unusedIndex = 0;
	public int spareCounter;
	public int spareIndex;
	public boolean slideshowActive;
	public long lastSpareTime;
	public boolean transitionLocked;
	public int unusedCount = 0;
	public boolean tapFlag = false;
	public boolean pinchFlag = false;
	public boolean longPressFlag = false;
	public boolean doubleTapFlag = false;
	/**
	 * Starts true, so navigate ignores moves until the first picture has been shown.
	 */
	private boolean imageLoading = true;
	private boolean hideScheduled = false;
	private Random random = new Random(System.currentTimeMillis());

	public Gallery                     gallery;
	public View                        titleZone;
	public View                        bottomZone;
	/**
	 * The adapter's count, refreshed by updateGallery.
	 */
	private int                          itemCount = 0;
	private Handler                     handler = new Handler();

	/**
	 * Number of the server page being shown, from the page_index extra (default 1); loadNext
	 * requests the page one above or one below it.
	 */
	private int pageIndex = -1;
	/**
	 * Size of the current page's list; curPage runs from 0 to pageSize - 1.
	 */
	private int                             pageSize = -1;
	/**
	 * Read from the group_mode extra.
	 */
	private boolean                         groupMode = true;
	/**
	 * Group list for page pageIndex in style 1; the paragraph of its entry at curPage goes into
	 * paraContent.
	 */
	private ArrayList                 currentList;
	/**
	 * Set after a flip in displayCurrent and cleared before each move; jumpToEntry uses it to
	 * decide whether showingFirst needs an extra toggle.
	 */
	private boolean needsReset = true;
	/**
	 * Resize service URL, built once in onAppStop from the screen width, and passed to the
	 * downloader with every image URL.
	 */
	private String convertUrl = "";

	/**
	 * Sent as the n parameter of search page requests; the page_item_cnt extra, default 20.
	 */
	private int pageItemCount;
	private String keyWord = "";
	public ArrayList<PicHotGroupContent> groupPics;

	public ArrayList<CategoryCache>      categoryItems;
	public ArrayList<PicSearchResult>    searchItems;
	/**
	 * 0 category, 1 hot group, 2 search. Any other value is handled like 2 by updateInfoText and
	 * like 1 by updateGallery and displayCurrent.
	 */
	public int pageStyle = 0;

	/**
	 * Index of the current entry in categoryItems, searchItems or currentList.
	 */
	public int curPage = 0;
	public String pageType;
	/**
	 * Group parameter for style 1: it names the cached group-content file and is sent as the para
	 * parameter of getHotPic.
	 */
	public String                     paraContent = "";
	public ProgressDialog              progressDialog      = null;
	public ImageDownloader             imageLoader;
	public DataFetcher             requestQueue;
	private View                     progressView = null;
	/**
	 * Set by loadPageData just before a group fetch; updateInfoText shows nothing while it is
	 * true.
	 */
	public boolean                         isLoading = false;
	public ImageDownloadCallback     imageLoadListener = new PictureDownloadCallback(this);        // 图片下载监听器

	public int pageNumber;
	/**
	 * Id returned by the DataFetcher for the latest list request, or -1 when there is none; a new
	 * group load and onDestroy cancel it.
	 */
	private int requestId = -1;

	private Runnable hideRunnable = new HideControlsRunnable(this);   // 隐藏控件
	private long lastGcTime = 0;

	// 图片触摸监听器
	private android.view.View.OnTouchListener     touchListener = new ImageTouchListener(this);

	// 进度框取消监听器
	private DialogInterface.OnCancelListener cancelListener = new PictureProgressCancelListener(this);
	/**
	 * Pair shifted by advanceRequest and cancelled by cancelRequests through serviceHelper.
	 */
	private int prevRequestId = -1;

	private int                         currentRequestId = -1;

	private Bitmap placeholderBitmap = null;

	/**
	 * These three hold the neighbouring page that loadNext read; navigate copies one of them into
	 * the current list when it crosses a page boundary.
	 */
	public ArrayList                     hotGroupList;
	public ArrayList                     categoryPics;
	public ArrayList                     searchResults;

	/**
	 * The page number is passed as a decimal string.
	 */
	private ArrayList loadGroupPage(String para, int page) {
		return PicHotGroup.loadGroups(this, para, "" + page);
	}

	/**
	 * Returns firstImage when flag equals showingFirst and secondImage otherwise; for example,
	 * with showingFirst false, getImageView(true) gives secondImage.
	 */
	private ImageViewTouch2 getImageView(boolean flag) {
		ImageViewTouch2 imageview;
		if (flag != showingFirst)
			imageview = secondImage;
		else
			imageview = firstImage;
		return imageview;
	}

	/**
	 * Static forwarders like this one take the activity as a parameter and reach its private
	 * members.
	 */
	public static void displayCurrentImage(MyPanguPictureActivity myPanguPictureView) {
		myPanguPictureView.displayCurrent();
	}

	public static byte[] readCachedBytes(MyPanguPictureActivity myPanguPictureView, String url) {
		return myPanguPictureView.readCachedFile(url);
	}

	/**
	 * Whatever FileStore.readFile returns for the cache path; displayCurrent and updateInfoText
	 * treat null as a cache miss.
	 */
	private byte[] readCachedFile(String url) {
		String filePath = getCachePath(url);
		byte[] bytes = FileStore.readFile(filePath);
		return bytes;
	}

	// 参数 flag 被忽略，总是返回当前显示的图片
	public static ImageViewTouch2 getCurrentImage(MyPanguPictureActivity myPanguPictureView, boolean flag) {
		return myPanguPictureView.getImageView(true);
	}

	public static String getCachePathFor(MyPanguPictureActivity myPanguPictureView, String url) {
		return myPanguPictureView.getCachePath(url);
	}

	/**
	 * The file name is the lowercase hex of url.hashCode() under pic_home_content/image_folder in
	 * the app cache directory; for example, hash 255 gives ff and a negative hash gives eight hex
	 * digits. A separator is added only when the cache directory lacks one.
	 */
	private String getCachePath(String url) {
		String filePath = null;
		int code = url.hashCode();
		String fileName = Integer.toHexString(code).toLowerCase();
		String cacheDir = getCacheDir().toString();
		if (!TextUtils.isEmpty(fileName)) {
			if (!cacheDir.endsWith(File.separator)) cacheDir += File.separator;
			filePath = cacheDir + "pic_home_content" + File.separator + "image_folder" + File.separator + fileName;
		}
		return filePath;
	}

	/**
	 * 加载上一页或下一页数据
	 *
	 * @param flag true 为下一页
	 */
	private void loadNext(boolean flag) {

		// The request number lands in pageNumber; for example, pageIndex 3 with flag false asks
		// for page 2.
		loadingNext = true;
		int pageNumberTemp = pageIndex;
		if (flag) {
			pageNumberTemp++;
		} else {
			pageNumberTemp--;
		}

		this.pageNumber = pageNumberTemp;

		// The style's loader is tried first; bLoadMore becomes true only when that page has no
		// cached entries, and only then is a network request made.
		boolean bLoadMore = false;
		if (pageStyle == 1) {
			hotGroupList = loadGroupPage(pageType, pageNumberTemp);
			if (hotGroupList == null || hotGroupList.size() <= 0) {
				bLoadMore = true;
			}
		} else if (pageStyle == 0) {
			categoryPics = CategoryCache.loadItems(this, pageType, "" + pageNumberTemp);
			if (categoryPics == null || categoryPics.size() <= 0) {
				bLoadMore = true;
			}
		} else if (pageStyle == 2) {
			searchResults = PicSearchResult.loadResults(this, "" + pageNumberTemp);
			if (searchResults == null || searchResults.size() <= 0) {
				bLoadMore = true;
			} else {
				Log.e("Tunk", "-------nextPage-----mPicResultListTemp 0:" + ((PicSearchResult) this.searchResults.get(0)).title);
			}
		}

		// The page came from cache, so the next navigate can switch to it at once.
		if (!bLoadMore) {
			loadingNext = false;
			return;
		}

		// Style 1 sends p, style 0 sends t and p, and style 2 sends q, p, n, us and im.
		String url = "";
        if(pageStyle == 1){
            url = AppConfig.getInstance(this).getServiceEntry("pic_hot_group", "/panguso/picture/getHotGroup.action");
            url = StringUtil.setUrlParam(ErrorMessages.appendPanguUrlParam(this, url), "p", "" + pageNumberTemp);
        }else if(pageStyle == 0){
			url = AppConfig.getInstance(this).getServiceEntry("pic_home_cont", "/panguso/picture/getPicCategoryContent.action");
            url = StringUtil.setUrlParam(ErrorMessages.appendPanguUrlParam(this, url), "t", pageType);
            url = StringUtil.setUrlParam(url, "p", "" + pageNumberTemp);
		}else if(pageStyle == 2){
			url = AppConfig.getInstance(this).getServiceEntry("pic_home_search", "/panguso/picture/searchPicCategoryContent.action");
            url = StringUtil.setUrlParam(ErrorMessages.appendPanguUrlParam(this, url), "q", keyWord);
            url = StringUtil.setUrlParam(url, "p", "" + pageNumberTemp);
            url = StringUtil.setUrlParam(url, "n", "" + pageItemCount);
			url = StringUtil.setUrlParam(url, "us", AppConfig.getInstance(this.context).extraB);
			url = StringUtil.setUrlParam(url, "im", AppConfig.getInstance(this.context).extraC);
            url = ErrorMessages.appendPanguUrlParam(this, url);
		}

		 // The host is added last; the returned id replaces requestId so a later group load or
		 // onDestroy can cancel this request.
		 url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(MyPanguPictureActivity.this).serviceHost);
		requestId = getRequestQueue().fetch(url, new PictureListResponseHandler(MyPanguPictureActivity.this), null, null, true);
	}

	/**
	 * With tapTransition -1 a random index is drawn first. Any index other than 1, when no
	 * slideshow runs, applies the preference pair (index 0 clears both animations). Index 1, or a
	 * running slideshow, uses type instead: 0 slides left, 1 slides right, 2 and 3 clear them. For
	 * example, tapTransition 2 gives transition_in/out for both directions.
	 */
	private void applyTransition(int type) {
		int tapTransition1;
		if (tapTransition == -1)
			tapTransition1 = random.nextInt(inAnimations.length);
		else
			tapTransition1 = tapTransition;
		if (tapTransition1 != 1 && !slideshowActive) {
			flipper.setInAnimation(inAnimations[tapTransition1]);
			flipper.setOutAnimation(outAnimations[tapTransition1]);
		} else {
			switch (type) {
				case 0:
					flipper.setInAnimation(slideInLeft);
					flipper.setOutAnimation(slideOutLeft);
					break;
				case 3:
					flipper.setInAnimation(null);
					flipper.setOutAnimation(null);
					break;
				case 2:
					flipper.setInAnimation(null);
					flipper.setOutAnimation(null);
					break;
				case 1:
					flipper.setInAnimation(slideInRight);
					flipper.setOutAnimation(slideOutRight);
					break;
			}
		}
	}

	public static void saveImageAsync(MyPanguPictureActivity myPanguPictureView, String url, byte[] data) {
		new FileSaveThread(myPanguPictureView, url, data).start();
	}

	public static boolean setPendingFlip(MyPanguPictureActivity myPanguPictureView, boolean flag) {
		myPanguPictureView.pendingFlip = flag;
		return flag;
	}

	public static boolean canLoadMore(MyPanguPictureActivity myPanguPictureView) {
		return false;
	}

	public static Context getContext(MyPanguPictureActivity myPanguPictureView) {
		return myPanguPictureView.context;
	}

	public static void cancelHide(MyPanguPictureActivity myPanguPictureView, boolean flag) {
		if (myPanguPictureView.handler != null) {
			// 移除回调
			myPanguPictureView.handler.removeCallbacks(myPanguPictureView.hideRunnable);
			myPanguPictureView.hideScheduled = false;
			// 清除屏幕常亮标志
			myPanguPictureView.getWindow().setFlags(0, 128);
		}
	}

	public static ScaleGestureDetector getScaleDetector(MyPanguPictureActivity myPanguPictureView) {
		return myPanguPictureView.scaleDetector;
	}

	public static void showInfo(MyPanguPictureActivity myPanguPictureView) {
		myPanguPictureView.updateInfoText();
	}

	/**
	 * Picks the entry the same way as displayCurrent, fills the title, then builds the size line
	 * from the cached bytes.
	 */
	private void updateInfoText() {

		if (!isLoading) {

			String imageUrl = null;
			String pageUrl = "";
			if (pageStyle == 1) {
				PicHotGroupContent picHotGroupContent = (PicHotGroupContent) groupPics.get(itemIndex);
				imageUrl = picHotGroupContent.imageUrl;
				titleView.setText(picHotGroupContent.title);
				pageUrl = picHotGroupContent.url;
			} else if (pageStyle == 0) {
				imageUrl = ((CategoryCache) categoryItems.get(curPage)).imageUrl;
				titleView.setText(((CategoryCache) categoryItems.get(curPage)).title);
				pageUrl = ((CategoryCache) categoryItems.get(curPage)).pageUrl;
			} else {
				imageUrl = ((PicSearchResult) searchItems.get(curPage)).imageUrl;
				titleView.setText(((PicSearchResult) searchItems.get(curPage)).title);
				pageUrl = ((PicSearchResult) searchItems.get(curPage)).pageUrl;
			}

			byte imageBytes[] = readCachedFile(imageUrl);
			int imageWidth = 0;
			int imageHeight = 0;
			int imageSize = 0;
			if (imageBytes != null) {
				// 读取图片尺寸
				try {
					// Decoding only the bounds yields width and height without allocating the
					// bitmap; on a cache miss all three values stay 0.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
					imageWidth = options.outWidth;
					imageHeight = options.outHeight;
					imageSize = imageBytes.length;
				} catch (Throwable ex) {
					Log.e("MyPanguPictureView", "error", ex);
				}
			}

			String szTemp = null;
			// Whole kilobytes, rounded down: 150000 bytes gives 146KB, and 0 bytes gives UNKNOW.
			if (imageSize > 0) {
				szTemp = imageSize / 1024 + "KB";
			} else {
				szTemp = "UNKNOW";
			}

			// Text after the last dot, upper-cased later: an imageUrl ending in b.png gives PNG.
			// With no dot, lastIndexOf returns -1 and the whole URL is used; only a URL ending in
			// a dot gets JPG.
			String imageFormat = imageUrl.substring(imageUrl.lastIndexOf(".") + 1);
			if (imageFormat == null || imageFormat.length() <= 0) {
				imageFormat = "JPG";
			}

			// 图片源地址
			if (!TextUtils.isEmpty(pageUrl)) {
				String temp0 = pageUrl;
				if (temp0 == null || temp0.length() <= 0) {
					pageUrl = "";
				} else {
					int tempInt0 = temp0.indexOf("://");
					if (tempInt0 < 0) {
						pageUrl = "";
					} else {
						int tempInt1 = temp0.indexOf("/", tempInt0 + 3);
						if (tempInt1 < 0) {
							pageUrl = "";
						} else {
							pageUrl = temp0.substring(tempInt0 + 3, tempInt1);
						}
					}
				}
			} else {
				pageUrl = "";
			}
			// Example result: 800*600 | 146KB | PNG | h.
			sizeView.setText(imageWidth + "*" + imageHeight + " | " + szTemp + " | " + imageFormat.toUpperCase() + " | " + pageUrl);
		}
	}

	public static void updateGalleryFor(MyPanguPictureActivity myPanguPictureView) {
		myPanguPictureView.updateGallery();
	}

	public static String getConvertUrl(MyPanguPictureActivity myPanguPictureView) {
		return myPanguPictureView.convertUrl;
	}

	/**
	 * advanceRequest runs first for every style. Styles 0 and 2 already hold their list, so only
	 * the gallery is refreshed. Style 1 cancels any pending list request and tries the cached
	 * contents for paraContent; only when they are missing or empty does it show the spinner and
	 * fetch getHotPic, handing the reply to a SearchResponseHandler.
	 */
	private void loadPageData() {

		advanceRequest();

		boolean dataLoaded = false;

		if(pageStyle == 0 || pageStyle == 2){
			updateGallery();
			return;
		}

		// 请求对象
		DataFetcher requestManager = getRequestQueue();
		// 请求编号
		if(requestId >= 0){
			requestManager.cancel(requestId);
			requestId = -1;
		}

		// 读取缓存的组图片列表
		{
			ArrayList pictures = PicHotGroupContent.parseItems(FileStore.readFile(PicHotGroupContent.folderPath(this, paraContent)));
			// Both null and an empty list count as a cache miss.
			dataLoaded = pictures != null && pictures.size() != 0;
			if(dataLoaded){
				groupPics = pictures;
				updateGallery();
				return;
			}
		}

		// 显示旋转框
		showProgress(true, R.string.load);

		isLoading = true;
		String temp = AppConfig.getInstance(this).getServiceEntry("get_hot_pic", "/panguso/picture/getHotPic.action");
        temp = StringUtil.setUrlParam(ErrorMessages.appendPanguUrlParam(this, temp), "para", paraContent);
		String url = StringUtil.buildHttpUrl(temp, AppConfig.getInstance(MyPanguPictureActivity.this).serviceHost);
		Log.e("MyPanguPictureView", "----GroupContentList---url:" + url);
		requestId = requestManager.fetch(url, new SearchResponseHandler(this), null, null, true);
		// A negative id means nothing was queued, so the spinner comes down at once.
		if(requestId < 0)
			showProgress(false, -1);
	}

	public static void trimMemoryFor(MyPanguPictureActivity myPanguPictureView) {
		myPanguPictureView.gcIfNeeded();
	}

	public static boolean isPendingFlip(MyPanguPictureActivity myPanguPictureView) {
		return myPanguPictureView.pendingFlip;
	}

	/**
	 * Does nothing until onCreate has found bottomZone. Styles 0 and 2 show the single entry at
	 * curPage, using a new empty CategoryCache or PicSearchResult when the list is null; style 1
	 * shows all of groupPics, or an empty list. It then resets the selection, notifies the adapter
	 * and calls displayCurrent.
	 */
	private void updateGallery() {

		if(bottomZone != null) {
			if (pageStyle == 0) {
				CategoryCache categoryCache = null;
				if (categoryItems != null) {
					categoryCache = (CategoryCache) categoryItems.get(curPage);
				}
				if (categoryCache == null) {
					categoryCache = new CategoryCache();
				}
				if (adapter == null) {
					adapter = new SingleImageAdapter(this, this, categoryCache.imageUrl);
					gallery.setAdapter((SingleImageAdapter) adapter);
				} else if (categoryCache != null) {
					((SingleImageAdapter) adapter).imageUrl = categoryCache.imageUrl;
				} else {
					((SingleImageAdapter) adapter).imageUrl = null;
				}
			} else if (pageStyle == 2) {
				PicSearchResult categoryCache = null;
				if (searchItems != null) {
					categoryCache = (PicSearchResult) searchItems.get(curPage);
				}
				if (categoryCache == null) {
					categoryCache = new PicSearchResult();
				}
				if (adapter == null) {
					adapter = new SingleImageAdapter(this, this, categoryCache.imageUrl);
					gallery.setAdapter((SingleImageAdapter) adapter);
				} else if (categoryCache != null) {
					((SingleImageAdapter) adapter).imageUrl = categoryCache.imageUrl;
				} else {
					((SingleImageAdapter) adapter).imageUrl = null;
				}
			} else {
				if (adapter == null) {
					adapter = new PictureGalleryAdapter(this, this, groupPics);
					gallery.setAdapter((PictureGalleryAdapter) adapter);
				} else if (groupPics != null) {
					PictureGalleryAdapter.setItems((PictureGalleryAdapter) adapter, groupPics);
				} else {
					PictureGalleryAdapter.setItems((PictureGalleryAdapter) adapter, new ArrayList());
				}
			}
			// navigate compares itemIndex with this count to decide whether another item exists on
			// the current entry.
			itemCount = adapter.getCount();
			gallery.setSelection(0);

			if (pageStyle == 0 || pageStyle == 2) {
				((SingleImageAdapter) adapter).notifyDataSetChanged();
			} else {
				((PictureGalleryAdapter) adapter).notifyDataSetChanged();
			}

			displayCurrent();
		}
	}

	public static GestureDetector getGestureDetector(MyPanguPictureActivity myPanguPictureView) {
		return myPanguPictureView.gestureDetector;
	}

	/**
	 * 取消上一个请求编号，并由当前编号替换上一个编号
	 */
	private void advanceRequest() {
		if (this.prevRequestId != -1) {
			serviceHelper.cancelTask(this.prevRequestId);
		}
		// 当前编号， 赋值到上一个编号
		this.prevRequestId = this.currentRequestId;
		// 清空当前编号
		this.currentRequestId = -1;
	}

	public static void advanceRequestFor(MyPanguPictureActivity myPanguPictureView) {
		myPanguPictureView.advanceRequest();
	}

	/**
	 * 取消请求
	 */
	private void cancelRequests() {
		// 上一次请求编号
		if (this.prevRequestId != -1) {
			serviceHelper.cancelTask(this.prevRequestId);
		}
		if (this.currentRequestId != -1) {
			serviceHelper.cancelTask(this.currentRequestId);
		}
	}

	/**
	 * 显示当前图片，缓存中没有时开始下载
	 */
	private void displayCurrent() {

		// navigate and jumpToEntry set showingFirst before calling here, so this is the view that
		// will hold the new picture.
		ImageView firstImage1 = getImageView(true);
		String url = null;
		if(pageStyle == 0){
			url = ((CategoryCache) categoryItems.get(curPage)).imageUrl;
		}else if(pageStyle == 2){
			url = ((PicSearchResult) searchItems.get(curPage)).imageUrl;
		}else {
			url = ((PicHotGroupContent) groupPics.get(itemIndex)).imageUrl;
		}

		// A null or empty URL returns without touching the views or the spinner.
		if (url == null || url.length() <= 0) {
			return;
		}

		byte bytes[] = readCachedFile(url);

		if (bytes != null) {

			// Clearing imageLoading here is what lets navigate accept the next move.
			imageLoading = false;
			gcIfNeeded();

			Bitmap bitmap = null;
			try {
				// A decode failure is only logged; the view keeps its previous bitmap but is still
				// made visible.
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			}catch (Throwable e) {
				Log.e("MyPanguPictureView", "error", e);
			}

			firstImage1.setLongClickable(true);
			firstImage1.setAdjustViewBounds(true);
			firstImage1.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (bitmap != null) {
				firstImage1.setImageBitmap(bitmap);
			}
			firstImage1.setVisibility(View.VISIBLE);
			updateInfoText();

			showProgress(false, -1);

			// showNext brings the filled view on screen with the animation applyTransition chose;
			// needsReset records that a flip happened.
			if (!skipFlip) {
				flipper.showNext();
				needsReset = true;
			} else {
				skipFlip = false;
			}

			// 到达页首或页尾时预加载相邻页
			if (pageStyle == 1) {
				if(curPage == pageSize - 1 && itemIndex == itemCount - 1){
					loadNext(true);
				}else if(curPage == 0 && pageIndex > 1 && itemIndex == 0){
					loadNext(false);
				}
			}else if(pageStyle == 0){
				if(curPage == pageSize - 1){
					loadNext(true);
				}else if(curPage == 0 && pageIndex > 1){
					loadNext(false);
				}
			} else if(pageStyle == 2){
				Log.e("Tunk", "------1------");
				Log.e("Tunk", "------mCurPage, mPageSize:" + curPage + ", " + pageSize);
				if(curPage == pageSize - 1){
					Log.e("Tunk", "------next page-----");
					loadNext(true);
				}else if(curPage == 0 && pageIndex > 0){
					Log.e("Tunk", "------pre page-----");
					loadNext(false);
				}
			}
		} else {

			// Cache miss: the view is hidden and the spinner shown while the downloader fetches
			// the URL through convertUrl; imageLoading stays true, so navigate ignores moves
			// meanwhile.
			imageLoading = true;
			firstImage1.setVisibility(View.GONE);

			showProgress(true, R.string.load);

			imageLoader.download(requestQueue, convertUrl, url, imageLoadListener);
		}
	}

	/**
	 * 内存收集
	 */
	private void gcIfNeeded() {
		// Collects at most once per 20 seconds of wall-clock time. lastGcTime starts at 0, so the
		// first call always collects; calls at 0 s, 5 s and 25 s collect at 0 s and 25 s.
		long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
		if (currentTimeMillis - lastGcTime > (20 * 1000)) {
			System.gc();
			Runtime runtime = Runtime.getRuntime();
			Log.d("MyPanguPictureView", "-*- " + runtime.freeMemory() + "/" + runtime.totalMemory() + "; " + runtime.maxMemory() + " -*-");
			lastGcTime = currentTimeMillis;
		}
	}

	/**
	 * Cancels both tracked service tasks and finishes; the back key and onCreate (style 1 without
	 * paraContent) use it.
	 */
	public final void openGprs() {

	    Log.e("Tunk", "-------onExit");

		cancelRequests();
		finish();
	}

	/**
	 * direction 0 moves back, 1 moves forward, and 2 and 3 only flip the flipper. A move is
	 * dropped while imageLoading is true; otherwise the gesture flags are cleared and the lock is
	 * taken, to be released by displayCurrent or by the branches that give up.
	 */
	public final void navigate(int direction) {

		if (imageLoading) {
			return;
		}

		transitionLocked = false;
		tapFlag = false;
		pinchFlag = false;
		longPressFlag = false;
		doubleTapFlag = false;

		imageLoading = true;

		switch (direction) {
			case 0: { // 回退
				// Order of tries: previous item, then previous list entry with a reload, then the
				// previous page that loadNext prepared.
				applyTransition(1);
				// 如果数据序列大于0
				if (itemIndex > 0) {
					// 滚动项减少
					itemIndex--;
					// 当前图片
					showingFirst = !showingFirst;
					needsReset = false;
					displayCurrent();
					flipCount++;
					// Style 1 moves the gallery highlight; the single-entry styles rebuild the
					// gallery for the new curPage.
					if (pageStyle == 1) {
						gallery.setSelection(itemIndex);
					} else {
						updateGallery();
					}
				} else if (curPage > 0) {
					curPage--;
					itemIndex = 0;
					// 更新参数
					if (1 == pageStyle) {
						// Style 1 switches paraContent to the new group's paragraph so
						// loadPageData reads that group's pictures.
						paraContent = ((PicHotGroup) currentList.get(curPage)).paragraph;
					}
					// 当前图片
					showingFirst = !showingFirst;
					needsReset = false;
					loadPageData();
				} else {

					// The neighbouring page is still being fetched, so there is nowhere to move
					// yet; the lock is released and the move dropped.
					if(loadingNext){
						imageLoading = false;
						break;
					}

					// Switches to the list loadNext stored and lands on its last entry; for
					// example, pageIndex 3 with a 20-entry list moves to page 2, curPage 19.
					if (pageStyle == 1) {
						if (pageIndex > 1) {
							currentList = hotGroupList;
							pageSize = currentList.size();
							// Jumps to the last entry of the previous page.
							curPage = pageSize - 1;
							pageIndex = pageIndex - 1;
							itemIndex = 0;
							// 更新参数
							paraContent = ((PicHotGroup) currentList.get(curPage)).paragraph;
							// 当前图片
							showingFirst = !showingFirst;
							needsReset = false;
							loadPageData();
							break;
						}
					} else if (pageStyle == 0) {
						if (pageIndex > 1) {
							categoryItems = categoryPics;
							pageSize = categoryItems.size();
							curPage = pageSize - 1;
							pageIndex = pageIndex - 1;
							itemIndex = 0;
							// 当前图片
							showingFirst = !showingFirst;
							loadPageData();
							break;
						}
					} else if (pageStyle == 2 && pageIndex > 0 && searchResults != null && searchResults.size() > 0) {
						searchItems = searchResults;
						pageSize = searchItems.size();
						curPage = pageSize - 1;
						pageIndex = pageIndex - 1;
						itemIndex = 0;
						// 当前图片
						showingFirst = !showingFirst;
						loadPageData();
						break;
					}
					// No earlier page exists: the lock is released, and only during a slideshow
					// does it clear the other view and step the flipper back twice.
					imageLoading = false;
					if (!slideshowActive)
						break;
					// 第二张图片
					getImageView(false).setImageBitmap(null);
					flipper.showPrevious();
					applyTransition(0);
					flipper.showPrevious();
				}
				break;
			}
			case 1: { // 前进
				applyTransition(0);
				// 如果项目未到末尾
				if (itemIndex < itemCount - 1) {
					// 当前项加1
					itemIndex++;
					// 当前图片
					showingFirst = !showingFirst;
					needsReset = false;
					displayCurrent();
					flipCount++;
					// Only style 1 shows several items in the gallery; the other styles keep
					// selection 0.
					if (pageStyle == 1) {
						gallery.setSelection(itemIndex);
					} else {
						gallery.setSelection(0);
					}
				}
				// 非末尾
				else if (curPage < pageSize - 1) {
					curPage++;
					itemIndex = 0;
					// 更新参数
					if (1 == pageStyle) {
						paraContent = ((PicHotGroup) currentList.get(curPage)).paragraph;
					}
					// 当前图片
					showingFirst = !showingFirst;
					needsReset = false;
					loadPageData();
				} else {

					Log.e("Tunk", "------next page------isPrepareNextGroup:" + loadingNext);

					if(loadingNext){
						imageLoading = false;
						break;
					}

					if (pageStyle == 1) {

						// 项目无值
						if (hotGroupList == null || hotGroupList.size() == 0) {
							imageLoading = false;
							MessageToast.show(context, context.getString(R.string.already_last_page)).show();
							break;
						} else {
							Log.e("Tunk", "---------mHotGroupListTemp 0:" + ((PicHotGroup) hotGroupList.get(0)).title);
						}

						currentList = hotGroupList;
						pageSize = currentList.size();
						curPage = 0;
						// Lands on the first entry of the new page and advances pageIndex, so the
						// next prefetch is relative to it.
						pageIndex = pageIndex + 1;
						itemIndex = 0;
						// 更新参数
						paraContent = ((PicHotGroup) currentList.get(curPage)).paragraph;
						// 当前图片
						showingFirst = !showingFirst;
						needsReset = false;
						loadPageData();
					} else if (pageStyle == 0) {
						if(categoryPics == null || categoryPics.size() == 0){
							imageLoading = false;
							MessageToast.show(context, context.getString(R.string.already_last_page)).show();
							break;
						}
						categoryItems = categoryPics;
						pageSize = categoryItems.size();
						curPage = 0;
						pageIndex = pageIndex + 1;
						itemIndex = 0;
						// 当前图片
						showingFirst = !showingFirst;
						loadPageData();
					} else if(pageStyle == 2){
						// 项目无值
						if (searchResults == null || searchResults.size() == 0) {
							imageLoading = false;
							MessageToast.show(context, context.getString(R.string.already_last_page)).show();
							break;
						}
						searchItems = searchResults;
						pageSize = searchItems.size();
						curPage = 0;
						pageIndex = pageIndex + 1;
						itemIndex = 0;
						// 当前图片
						showingFirst = !showingFirst;
						loadPageData();
					}
				}
				break;
			}
			case 2: {
				// Clears the other view and flips twice; the animations for each flip come from
				// applyTransition, and with tapTransition 1 outside a slideshow both flips have
				// none.
				applyTransition(3);
				imageLoading = false;
				// 第二张图片
				getImageView(false).setImageBitmap(null);
				flipper.showNext();
				applyTransition(2);
				flipper.showNext();
				break;
			}
			case 3: {
				applyTransition(2);
				imageLoading = false;
				// 第二张图片
				getImageView(false).setImageBitmap(null);
				flipper.showNext();
				applyTransition(3);
				flipper.showNext();
			}
		}
	}

	/**
	 * The dialog is created once and reused until hidden, so the message from tipId is set only on
	 * creation and must then be a valid string id. setContentView after show replaces the default
	 * layout with progress_dialog. Hiding dismisses the dialog and drops it, so the next show
	 * builds a new one; cancelling it goes to cancelListener.
	 */
	public final void showProgress(boolean flag, int tipId) {
		if (flag) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this, R.style.pangu_dialog);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				// 设置提示消息
				progressDialog.setMessage(getString(tipId));
				progressDialog.setCanceledOnTouchOutside(false);
				// 取消DIALOG侦听器
				progressDialog.setOnCancelListener(cancelListener);
			}
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_dialog);
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * Moves straight to item reEntry without checking or setting imageLoading; asking for the
	 * current item does nothing.
	 */
	public final void jumpToEntry(int reEntry) {
		if (reEntry == itemIndex)
			return;
		// 移动到指定项
		skipFlip = false;
		// With the progress view up and no flip since the last move, showingFirst is toggled and
		// needsReset set, so the block below toggles it back and the picture reuses the same view.
		if (progressView.getVisibility() == View.VISIBLE && !needsReset) {
			Log.e("Tunk", "------resume------");
			needsReset = true;
			showingFirst = !showingFirst;
		}
		if (reEntry > itemIndex) {
			applyTransition(0);
		} else {
			applyTransition(1);
		}

		// 当前项
		itemIndex = reEntry;
		Log.e("Tunk", "-------reEntry:" + needsReset);
		Log.e("Tunk", "-------bIsCurImgView1:" + showingFirst);
		// After a flip (needsReset true) this toggle sends the new picture into the view not on
		// screen.
		if (needsReset) {
			needsReset = !needsReset;
			showingFirst = !showingFirst;
		}
		// 显示当前图片
		displayCurrent();
		flipCount++;
	}


	@Override
	public final void onAppStart() {
	}

	/**
	 * skipFlip stops the first picture from flipping the flipper; convertUrl is built only while
	 * empty, with the screen width and height 0, before the page loads.
	 */
	@Override
	public final void onAppStop() {

		skipFlip = true;

		if(TextUtils.isEmpty(convertUrl)){
			convertUrl = AppConfig.getInstance(this).getServiceEntry("pic_convert_size", "/panguso/picture/convertPic.action");
			int width = AppUtils.getScreenWidth(this, false);

            convertUrl = StringUtil.setUrlParam(convertUrl, "width", "" + width);
            convertUrl = StringUtil.setUrlParam(convertUrl, "height", "0");
            convertUrl = StringUtil.buildHttpUrl(convertUrl, AppConfig.getInstance(MyPanguPictureActivity.this).serviceHost);
		}
		loadPageData();
		super.onAppStop();
	}


	@Override
	public final void onRefresh() {
		// 取消请求
		this.cancelRequests();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Re-reads the three preferences whenever an activity result arrives, with the same
		// fallbacks as onCreate: 1, 1 and 2000 ms. For example, an interval of 5 gives 5000 ms.
		try {
			tapTransition = Integer.parseInt(prefs.getString("pref_tap_transition", "1"));
		} catch (Exception e) {
			tapTransition = 1;
		}
		try {
			slideshowTransition = Integer.parseInt(prefs.getString("pref_slideshow_transition", "1"));
		} catch (Exception e) {
			slideshowTransition = 1;
		}
		try {
			slideshowInterval = Integer.parseInt(prefs.getString("pref_slideshow_interval_key", "2")) * 1000;
		} catch (Exception e) {
			slideshowInterval = 2000;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.pic_gallery_view);
		// 注册
		ActivityRegistry.getInstance().register(this);

		Intent intent = getIntent();

		paraContent = intent.getStringExtra("para_content");
		pageStyle = intent.getIntExtra("pic_style", 0);
        // 当加载组图片时， 组参数为空
		if(pageStyle == 1 && TextUtils.isEmpty(paraContent)){
			// Without a group paragraph, style 1 has nothing to load; the activity finishes and
			// the return skips wiring the views.
			openGprs();
			return;
		}

		imageLoader = ImageDownloader.getInstance(getCacheDir().toString());
		requestQueue = getRequestQueue();

		// Defaults when the extras are absent: page 1, entry 0 and 20 items per search page.
		pageIndex = intent.getIntExtra("page_index", 1);
		pageType = intent.getStringExtra("page_type");
		groupMode = intent.getBooleanExtra("group_mode", false);
		curPage = intent.getIntExtra("item_index", 0);

		keyWord = intent.getStringExtra("key_word");

		pageItemCount = intent.getIntExtra("page_item_cnt", 20);

		// 画廊
		gallery = (Gallery) findViewById(R.id.gallery);
		// 画廊项单击监听器
		gallery.setOnItemClickListener(new GalleryItemClickListener(this));

		// Loaded for every style; because the null check below runs last, a non-null group list
		// decides pageSize even for styles 0 and 2.
		currentList = loadGroupPage(pageType, pageIndex);

		{
			if(pageStyle == 0){
				// Styles 0 and 2 hide the gallery and read their list for pageIndex from the local
				// loaders.
				gallery.setVisibility(View.GONE);
				categoryItems = CategoryCache.loadItems(this, pageType, "" + pageIndex);
				if(categoryItems != null){
					pageSize = categoryItems.size();
				}
			}
		}

		{
			if(2 == pageStyle){
				gallery.setVisibility(View.GONE);
				searchItems = PicSearchResult.loadResults(this, "" + pageIndex);
				if(searchItems != null){
					pageSize = searchItems.size();
				}
			}
		}

		if(currentList != null) {
			pageSize = currentList.size();
		}

		getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 占位图
		placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.imageplaceholder);


		this.flipper = (ViewFlipper) findViewById(R.id.flipper);
		this.firstImage = (ImageViewTouch2) findViewById(R.id.image1);
		this.secondImage = (ImageViewTouch2) findViewById(R.id.image2);

		firstImage.setOnTouchListener(touchListener);
		secondImage.setOnTouchListener(touchListener);

		bottomZone = findViewById(R.id.bottom_zone);
		titleZone = findViewById(R.id.img_item_view_title_zone);
		titleView = (TextView) findViewById(R.id.img_item_view_title);
		sizeView = (TextView) findViewById(R.id.size);

        //返回
        View backView = findViewById(R.id.back);
        backView.setOnClickListener(new RetryClickListener(this));

        //原网页
        View openWebView = findViewById(R.id.src_link);
        openWebView.setOnClickListener(new OpenWebClickListener(this));

        // save picture
        View saveView = findViewById(R.id.download);
        saveView.setOnClickListener(new SaveClickListener(this));

        //分享
        View shareView = findViewById(R.id.share);
        shareView.setOnClickListener(new PictureShareClickListener(this));

		this.display = ((WindowManager) (getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay();
		display.getWidth();

		this.gestureDetector = new GestureDetector(new PictureGestureListener(this));
		this.scaleDetector = new ScaleGestureDetector(getApplicationContext(), new PictureScaleListener(this));

		// 图片切换动画
		this.inAnimations = new Animation[] { null, AnimationUtils.loadAnimation(this, R.anim.slide_left_in),
				AnimationUtils.loadAnimation(this, R.anim.transition_in) };
		this.outAnimations = new Animation[] { null, AnimationUtils.loadAnimation(this, R.anim.slide_left_out),
				AnimationUtils.loadAnimation(this, R.anim.transition_out) };

		this.slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		this.slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		this.slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		this.slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);

		// Preferences are stored as strings, so each is parsed, and an unparsable value falls back
		// to its default.
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			tapTransition = Integer.parseInt(prefs.getString("pref_tap_transition", "1"));
		} catch (Exception e) {
			Log.e("MyPanguPictureView", "couldn't parse preference: " + e.toString());
			tapTransition = 1;
		}
		try {
			slideshowTransition = Integer.parseInt(prefs.getString("pref_slideshow_transition", "1"));
		} catch (Exception e) {
			Log.e("MyPanguPictureView", "couldn't parse preference: " + e.toString());
			slideshowTransition = 1;
		}
		try {
			slideshowInterval = Integer.parseInt(prefs.getString("pref_slideshow_interval_key", "2")) * 1000;
		} catch (Exception e) {
			Log.e("MyPanguPictureView", "couldn't parse preference: " + e.toString());
			slideshowInterval = 2000;
		}

		// 图片进度条
		progressView = View.inflate(this, R.layout.content_progress_view, null);

		ImageView frameView = (ImageView) progressView.findViewById(R.id.content_progress_fg);
		Drawable frameDrawable = getResources().getDrawable(R.drawable.content_loading_frame);
		Drawable fgDrawable = getResources().getDrawable(R.drawable.content_loading_fg);
		frameView.setImageDrawable(new SegmentedProgressDrawable(frameDrawable, fgDrawable));
		// 内容视图
		addContentView(progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		progressView.setVisibility(View.GONE);

	}

	@Override
	protected void onDestroy() {
		Log.d("MyPanguPictureView", "onDestroy");
		// 注销
		ActivityRegistry.getInstance().unregister(this);
		// Releases the navigation lock, then cancels every tracked request and recycles the
		// placeholder.
		imageLoading = false;
		// 取消当前任务
		cancelRequests();
		if (requestId >= 0) {
			getRequestQueue().cancel(requestId);
			requestId = -1;
		}
		// 回收图片
		if (placeholderBitmap != null && !placeholderBitmap.isRecycled()) {
			placeholderBitmap.recycle();
		}
		// Once this is null, cancelHide skips its work.
		handler = null;

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean tempBoolean = false;

		// Left and right keys map to navigate(0) and navigate(1); back goes through openGprs so
		// pending requests are cancelled before finishing. All three report the key as handled.
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT: {
				navigate(0);
				tempBoolean = true;
				break;
			}
			case KeyEvent.KEYCODE_DPAD_RIGHT: {
				navigate(1);
				tempBoolean = true;
				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				Log.e("Tunk", "-----keydown----mOnSlideShow:" + false);
				openGprs();
				tempBoolean = true;
				break;
			}
			default:
				tempBoolean = super.onKeyDown(keyCode, event); // 默认操作
		}
		return tempBoolean;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Android calls this after onCreate, so these four values replace what onCreate read from
		// the intent; page_size becomes 1 if it was not saved.
		if(savedInstanceState != null) {

			paraContent = savedInstanceState.getString("para_content");

			pageIndex = savedInstanceState.getInt("page_index");
			pageSize = savedInstanceState.getInt("page_size", 1);
			pageType = savedInstanceState.getString("page_type");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only these four values are saved; the lists and curPage come from the intent again in
		// onCreate.
		if(outState != null) {
			outState.putString("para_content", paraContent);
			outState.putInt("page_index", pageIndex);
			outState.putInt("page_size", pageSize);
			outState.putString("page_type", pageType);
		}
	}
}
