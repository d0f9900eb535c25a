/*
 * Shows a news home screen: a horizontal strip of category tabs, a list with an optional header of
 * category pictures, a progress overlay and a popup for favorite or share. reload() takes
 * categories from stored settings, or fetches them when none are stored or they are older than ten
 * minutes, then calls selectCategory. selectCategory loads the header pictures and the list
 * contents, each from a file cache when usable and otherwise from the server. Category, content
 * and subscription requests share requestId, so starting one cancels whichever is pending and
 * dismisses the progress dialog. updateTabs and updateList rebuild adapters from categories and
 * contents, so set those fields first.
 */
package com.welrerio.panguso.view.mainactivity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welrerio.panguso.R;
import com.welrerio.panguso.customview.ImageStretchView;
import com.welrerio.panguso.customview.PanguHorizontalScrollView;
import com.welrerio.panguso.view.common.BasicActivity;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.CategoryPic;
import unnamed.DataFetcher;
import unnamed.DismissOnClickListener;
import unnamed.FavoriteHandler;
import unnamed.FavoriteItem;
import unnamed.FileStore;
import unnamed.HomeCategory;
import unnamed.HomeContent;
import unnamed.NewsActionHandler;
import unnamed.NewsCategoryCallback;
import unnamed.NewsContentCallback;
import unnamed.NewsHomeBridge;
import unnamed.NewsHomeListAdapter;
import unnamed.NewsHomeFavClickListener;
import unnamed.NewsItemOpener;
import unnamed.NewsItemOptionListener;
import unnamed.NewsListAdapter;
import unnamed.NewsLoadCallback;
import unnamed.NewsPageController;
import unnamed.PanguPrefs;
import unnamed.ErrorMessages;
import unnamed.NewsHomeProgressCancelListener;
import unnamed.RemoveViewOnClickListener;
import unnamed.SearchRecommendHelper;
import unnamed.SegmentedProgressDrawable;
import unnamed.StringUtil;
import unnamed.SubscribeAddCallback;
import unnamed.SubscribeDeleteCallback;
import unnamed.UserInfo;
import unnamed.UserInfoManager;

public class MainContentViewNewsHome extends FrameLayout {
	public BasicActivity activity = null;
	public NewsPageController controller = null;
	
	private ListView listView = null;
    private View progressView = null;
    /**
     * Non-null while the option popup is attached to this frame. showOptionPopup returns early
     * while it is set, and reload removes the view and clears it.
     */
    public ViewGroup optionPopup = null;
    /**
     * Created lazily by showProgress and set back to null on dismiss, so null means this view has
     * no dialog showing.
     */
    public ProgressDialog progressDialog = null;

    // 收藏操作
    private FavoriteHandler favoriteHandler = null;
    private UserInfoManager userInfoManager = null;
    
    // 内容分类
    private int categoryIndex = 0;
    /**
     * Id returned by DataFetcher.fetch for the pending category-list, content or subscription
     * request, or -1 when none is tracked. A negative id from fetch means the request failed at
     * once.
     */
    public int requestId = -1;
    /**
     * Starts at 2, is overwritten from AppConfig in the constructor, and is passed to the tab
     * strip and to NewsListAdapter.
     */
    public int textSize = 2;    
    /**
     * Tracks the category-picture request on its own, so a content request never cancels it.
     */
    private int headerRequestId = -1;
    /**
     * HomeCategory items backing the tabs. While a fresh category list is being fetched, this
     * holds an empty list.
     */
    public ArrayList categories = null;
    /**
     * HomeContent items shown in the list for the selected category.
     */
    public ArrayList contents = null;
    
    boolean categoryTab = false;//是否分类标签页
    /**
     * Reused list of tab names that updateTabs clears and refills on each call.
     */
    private ArrayList tabTitles = null;
    
    private PanguHorizontalScrollView tabScroll;
    public ImageStretchView headerView;

	public Bitmap placeholder;
	
	/**
	 * Field initializers for the listeners and helpers declared below run after super(activity)
	 * and before this body. They therefore receive this while activity and controller are still
	 * null.
	 */
	public MainContentViewNewsHome(BasicActivity activity, NewsPageController controller) {
		super(activity);
		this.activity = activity;
		this.controller = controller;
		textSize = AppConfig.getInstance(this.activity).textSize;
        favoriteHandler = new FavoriteHandler(this.activity, this.activity.getRequestQueue());
        userInfoManager = new UserInfoManager(this.activity, this.activity.getRequestQueue(), null);
        // The layout is inflated without a parent and then added with fill-parent params. Every
        // findViewById below depends on it already being attached.
        View v = View.inflate(this.activity, R.layout.news_home,  null);
        this.addView(v, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

        tabScroll = (PanguHorizontalScrollView)findViewById(R.id.news_top_scroll_tab);

        // 分级列表
        listView = (ListView)findViewById(R.id.listview);

        // 热点图
        headerView = new ImageStretchView(this.activity);
        
        // Progress bar
        progressView = View.inflate(this.activity, R.layout.content_progress_view, null);
        ImageView iv = (ImageView)progressView.findViewById(R.id.content_progress_fg);
        SegmentedProgressDrawable drawable = new SegmentedProgressDrawable(
            this.activity.getResources().getDrawable(R.drawable.content_loading_frame),
            this.activity.getResources().getDrawable(R.drawable.content_loading_fg));
        iv.setImageDrawable(drawable);
        // The progress view is added after the main layout, so it is drawn on top of it. It stays
        // GONE until shown.
        this.addView(progressView, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        progressView.setVisibility(View.GONE);
        
		this.placeholder = BitmapFactory.decodeResource(
				this.getContext().getResources(), R.drawable.imageplaceholder);
		
		// 分类标签
        tabTitles = new ArrayList(15);
	}

    /**
     * Attached to progressDialog in showProgress, so cancelling the dialog reaches this listener.
     */
    private DialogInterface.OnCancelListener cancelListener = new NewsHomeProgressCancelListener(this);

    private NewsActionHandler actionHandler = new NewsActionHandler(this);
    private NewsItemOpener itemOpener = new NewsItemOpener(this);
    private SearchRecommendHelper tabListener = new SearchRecommendHelper(this);
    public static NewsHomeBridge getBridge(MainContentViewNewsHome o) {
		return o.bridge;
	}
	private NewsHomeBridge bridge = new NewsHomeBridge(this);

    /**
     * Returns false without a request when the item has no subId, no user id is stored, or
     * AppConfig.loggedIn is unset. Returns true once a request was attempted, even if it failed at
     * once.
     */
    public static boolean deleteSubscription(MainContentViewNewsHome home, View view, HomeContent content) {
        String subId = content.subId;
        if (TextUtils.isEmpty(subId)) return false;

        UserInfo userInfo = UserInfo.loadUser(home.activity.getContentResolver());
        if (userInfo == null || userInfo.userId == null) return false;
        if (!AppConfig.getInstance(home.activity).loggedIn) return false;
        
        String username = userInfo.userId;
        DataFetcher fetcher = home.activity.getRequestQueue();
        // Only one request is tracked through requestId, so a pending one is cancelled and its
        // dialog dismissed before the new request starts.
        if (home.requestId >= 0) {
            home.showProgress(false, -1); // cancel
            fetcher.cancel(home.requestId);
            home.requestId = -1;
        }
        
        // getServiceEntry takes a config key and a default path; the user, subscription and
        // operation parameters are then appended in turn.
        String url = AppConfig.getInstance(home.activity).getServiceEntry("del_sub_action", "/panguso/dingyue/DelDingyue.action");
        url = StringUtil.setUrlParam(ErrorMessages.appendPanguUrlParam(home.activity, url), "userid", username);
        url = StringUtil.setUrlParam(url, "subId", subId);
        url = StringUtil.setUrlParam(url, "bk", "mtpc_brecomm");
        url = StringUtil.setUrlParam(url, "op", "delete");
        String requestUrl = StringUtil.buildHttpUrl(url, AppConfig.getInstance(home.activity).serviceHost);
        home.showProgress(true, R.string.load);
        
        // When fetch fails at once it returns a negative id, the dialog is closed, and requestId
        // keeps that negative value. The method still returns true in that case.
        home.requestId = fetcher.fetch(requestUrl, new SubscribeDeleteCallback(home, view, content), null, null, true);
        if (home.requestId < 0) {
            // failed immediately
            home.showProgress(false, -1);
        }
        return true;
    }

    public static NewsItemOpener getItemOpener(MainContentViewNewsHome o) {
		return o.itemOpener;
	}

	/**
	 * Requires a logged-in controller, a stored user id and AppConfig.loggedIn set; otherwise
	 * returns false without a request.
	 */
	public static boolean subscribe(MainContentViewNewsHome home, View view, HomeContent content) {
		// Unlike deleteSubscription, the first check is the controller's isReady rather than an
		// empty subId.
		String subId = content.subId;
        //判断是否是登录用户
	    	if (!home.controller.isReady()) {
				return false;//未登录就直接退出订阅
 	    	}

        UserInfo userInfo = UserInfo.loadUser(home.activity.getContentResolver());
        if (userInfo == null || userInfo.userId == null) return false;
        if (!AppConfig.getInstance(home.activity).loggedIn) return false;
        
        String username = userInfo.userId;
        DataFetcher fetcher = home.activity.getRequestQueue();
        if (home.requestId >= 0) {
            home.showProgress(false, -1); // cancel
            fetcher.cancel(home.requestId);
            home.requestId = -1;
        }

        // Whether the stored user has a phone number is passed to SubscribeAddCallback along with
        // the view and item.
        boolean hasPhone = !TextUtils.isEmpty(userInfo.phone);
        String url = AppConfig.getInstance(home.activity).getServiceEntry("add_sub_action", "/panguso/dingyue/addDingyue.action");
        url = StringUtil.setUrlParam(ErrorMessages.appendPanguUrlParam(home.activity, url), "userid", username);
        url = StringUtil.setUrlParam(url, "subId", subId);
        url = StringUtil.setUrlParam(url, "bk", "mtpc_brecomm");
        url = StringUtil.setUrlParam(url, "op", "sub");
        String requestUrl = StringUtil.buildHttpUrl(url, AppConfig.getInstance(home.activity).serviceHost);
        home.showProgress(true, R.string.load);
        home.requestId = fetcher.fetch(requestUrl, new SubscribeAddCallback(home, view, content, hasPhone), null, null, true);
        if (home.requestId < 0) {
            // failed immediately
            home.showProgress(false, -1);
        }
        return true;
	}

    /**
     * Uses stored categories when they exist and are fresh; otherwise clears the tabs and requests
     * the list. In both cases it then reselects the current category and drops any option popup.
     */
    public final void reload() {
        boolean reload = false;
        ContentResolver res = activity.getContentResolver();
        DataFetcher fetcher = activity.getRequestQueue();
        if (requestId >= 0) {
            showProgress(false, -1); // cancel
            fetcher.cancel(requestId);
            requestId = -1;
        }

        ArrayList categories = HomeCategory.loadCategoriesFromSettings(res);
        if (categories == null || categories.size() == 0) {
            reload = true;
        } else {
            long last = HomeCategory.loadCategoriesTimestamp(res);
            long now = System.currentTimeMillis();
            // 600000 ms is ten minutes. Categories saved 11 minutes ago give 660000 > 600000, so
            // they are fetched again. refresh() stores a timestamp of 0, which always exceeds the
            // limit.
            if (now - last > 600000L) {
                reload = true;
                Log.d("MainContentViewNewsHome", "timeou, reload");
            }
        }

        if (!reload) {
            // 已经有数据，重新显示
            this.categories = categories;
            updateTabs();
        } else {
            // 从服务器重新获取数据
            int prev = categoryIndex;
            // The empty list clears the tab strip while the fetch is pending.
            this.categories = new ArrayList();
            updateTabs();

            String url = AppConfig.getInstance(activity).getServiceEntry("news_home_cat", "/panguso/client/getCategoryList.action");
            url = ErrorMessages.appendPanguUrlParam(activity, url);
            String requestUrl = StringUtil.buildHttpUrl(url, AppConfig.getInstance(activity).serviceHost);
            Log.e("MainContentViewNewsHome", "---------loadCategory---url:"+ requestUrl);
            showProgress(true, R.string.load);
            requestId = fetcher.fetch(requestUrl, new NewsLoadCallback(this, res, prev), null, null, true);
            if (requestId < 0) {
                // failed immediately
                showProgress(false, -1);
            }
        }

        // 重新加载分类内容
        selectCategory(categoryIndex);

        // 删除浮动条
        if (optionPopup != null) {
            removeView(optionPopup);
            optionPopup = null;
        }
    }

    /**
     * Each do { } while (false) block is a single pass that break can leave early. The first block
     * handles the header pictures and the second the list contents. Neither loads anything when
     * categories is null, the index is out of range, or the category id is empty.
     */
    public final void selectCategory(int index) {
        categoryIndex = index;

        // 热点图
        do {
            index = categoryIndex;
            if (categories == null) break;
            if (index < 0 || index >= categories.size()) break;
            String id = ((HomeCategory)categories.get(index)).id;
            if (id == null || id.length() <= 0) {
                break;
            }

            // The old header and adapter are dropped first, and any pending picture request is
            // cancelled, so stale pictures from the previous category cannot land in the header.
            if (listView.getHeaderViewsCount() > 0) {
                listView.removeHeaderView(headerView);
            }
            listView.setAdapter(null);
            headerView.removeAllViews();
            DataFetcher fetcher = activity.getRequestQueue();
            if (headerRequestId >= 0) {
                fetcher.cancel(headerRequestId);
                headerRequestId = -1;
            }
			
            // For ids "-1" and "-2" the header stays removed and no pictures are loaded.
            if (id.equals("-1") || id.equals("-2")) {
                Log.e("", "header size: " + listView.getHeaderViewsCount());
                break;
            } else
			{
				if (listView.getHeaderViewsCount() <= 0) 
				{
					Log.e("XXXX", "addHeaderView");
					listView.addHeaderView(headerView);
				}
			}

            ArrayList heads = null;
            if (activity != null && id != null) {
                // Cached picture data is used only when it is non-empty and parses to at least one
                // item; otherwise the pictures are fetched.
                byte[] data = FileStore.read(CategoryPic.getPicCachePath(activity, id));
                if (data != null && data.length > 0) {
                    heads = CategoryPic.parsePics(data);
                }
            }
            boolean headAvailable = heads != null && heads.size() > 0;
            if (headAvailable) {
                headerView.setAdapter(fetcher, heads, getBridge(this));
                break;
            }

            String url = AppConfig.getInstance(this.activity).getServiceEntry("news_home_pic", "/panguso/client/getNewsCategoryPic.action");
            url = StringUtil.setUrlParam(ErrorMessages.appendPanguUrlParam(this.activity, url), "id", id);
            String requestUrl = StringUtil.buildHttpUrl(url, AppConfig.getInstance(this.activity).serviceHost);
                // The picture request shows no progress dialog, and a failed id simply stays in
                // headerRequestId.
                headerRequestId = fetcher.fetch(requestUrl, new NewsContentCallback(this, fetcher, id), null, null, true);
        } while (false);
        
        // 内容
        do {
            index = categoryIndex;
            if (categories == null) break;
            if (index < 0 || index >= categories.size()) break;

            HomeCategory cat = (HomeCategory)categories.get(index);
            String id = cat.id;
            String type = cat.type;
            if (id == null || id.length() <= 0) break;

            // Type "1" marks a category tab. It chooses NewsHomeListAdapter in updateList and
            // disables the content cache below.
            categoryTab = type.equals("1");
            // weather category type="2"
            
            String city = null;
            if (type.equals("2")) {
                city = PanguPrefs.getPrefString(activity.getContentResolver(), "pangu_weather", "cur_city_name", "");
            }

            DataFetcher fetcher = activity.getRequestQueue();
            // This cancels whatever requestId holds, including a subscription request still
            // pending.
            if (requestId >= 0) {
                showProgress(false, -1);//取消
                fetcher.cancel(requestId);
                requestId = -1;
            }

            ArrayList h = null;
            String filename = null;
            if (activity != null && id != null) {
                filename = HomeContent.getCachePath(activity, id);
                byte[] data = FileStore.read(filename);
                h = HomeContent.parseContents(data);
            }
            // The cache is used only when it holds items, the category is not a category tab, and
            // no city name applies. A type "2" category with a stored city is therefore always
            // fetched.
            boolean available = h != null && h.size() > 0;
            available = available && !categoryTab;//分类
            available = available && TextUtils.isEmpty(city);//天气
            if (available) {
                contents = h;
                updateList();
            } else {
                // The list is cleared right away, so old items are not shown while the new request
                // runs.
                contents = new ArrayList();
                updateList();
                String url = AppConfig.getInstance(activity).getServiceEntry("news_home_cont", "/panguso/client/getCategroyContent.action");
                url = StringUtil.setUrlParam(ErrorMessages.appendPanguUrlParam(activity, url), "categoryid", id);
                url = StringUtil.setUrlParam(url, "type", type);
                if (!TextUtils.isEmpty(city)) {
                    url = StringUtil.setUrlParam(url, "cityname", city);
                }
                String requestUrl = StringUtil.buildHttpUrl(url, AppConfig.getInstance(activity).serviceHost);
                showProgress(true, R.string.load);//加载
                Log.e("MainContentViewNewsHome", "-----loadTabContent----url:"+ requestUrl);
                requestId = fetcher.fetch(requestUrl, new NewsCategoryCallback(this, id), null, null, true);
                if (requestId < 0) {
                    // failed immediately
                    showProgress(false, -1);
                }
            }
        } while (false);

        // overlay全部收起来
        headerView.setbOutSpread(false);
    }

    // **************
    public final void addFavorite(HomeContent item) {
        if (item == null) return;
        if (activity == null || favoriteHandler == null || userInfoManager == null) return;

        FavoriteItem fav = new FavoriteItem();
        fav.tags = "";
        fav.memo = "";
        fav.title = item.title;
        fav.url = item.url;
        favoriteHandler.addFavWithCheck("mimp_brecomm", "", "",
            activity.getRequestQueue(), fav, false);
    }

    /**
     * Positions the popup in density-independent units on a 320-wide screen model. With density 2,
     * an anchor at left 500 and bottom 300 gives x 250 and y 150. Since 90 + 250 + 30 = 370 > 320,
     * x moves to 160. In a 1000 px tall view (500) the check 70 + 150 = 220 is under 450, so y
     * stays and the margins become 320 and 300 px.
     */
    public final void showOptionPopup(View anchor, HomeContent item) {
        Log.d("MainContentViewNewsHome", "showOptionPop");
        if (optionPopup != null) {
            Log.d("MainContentViewNewsHome", "m_vgOptionPop: " + optionPopup);
            return;
        }

		optionPopup = (ViewGroup)View.inflate(activity, R.layout.news_home_option_popup, null);
        optionPopup.setOnClickListener(new RemoveViewOnClickListener(this));
        optionPopup.findViewById(R.id.fav_line)
			.setOnClickListener(new NewsHomeFavClickListener(this, item));
        optionPopup.findViewById(R.id.share_line)
			.setOnClickListener(new NewsItemOptionListener(this, item));

        // -2 is WRAP_CONTENT for both width and height.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(-2, -2);
        Rect rcView = new Rect();
        anchor.getDrawingRect(rcView);
        // Converts the anchor's own drawing rect into this frame's coordinates, which the popup
        // margins are measured from.
        offsetDescendantRectToMyCoords(anchor, rcView);
        Log.d("MainContentViewNewsHome", "rcView: " + rcView + ", w=" + rcView.width());
        final int popWid = 90;
        final int popHgt = 70;
        final int popXCor = 30;
        final int popYCor = 50;
        float s = AppUtils.getDensity(activity);
        // A non-positive density would break the divisions below, so 1 is used instead.
        if (s <= 0) s = 1.00f;
        // popup size and margins are in density-independent units
        float pixel_pop_width = (float)popWid;
        float pixel_pop_height = (float)popHgt;
        float pixel_x_off = (float)popXCor;
        float pixel_y_off = (float)popYCor;
        float pixel_x = (float)rcView.left / (float)s;
        float pixel_y = (float)rcView.bottom / (float)s;
        if (((float)pixel_pop_width + (float)pixel_x + (float)pixel_x_off) > 320.0) {
            pixel_x -= pixel_pop_width;
        }
        if (pixel_x < 0) pixel_x = 0;
        float pixel_view_height = (float)this.getHeight() / (float)s;
        // When the popup would come within 50 units of the bottom, it is placed above the anchor's
        // top edge instead.
        if (pixel_pop_height + pixel_y > pixel_view_height - 50.0) {
            pixel_y = (float)rcView.top / (float)s - pixel_pop_height;
        }
        Log.d("MainContentViewNewsHome", "x: "+pixel_x + ", y:" + pixel_y + ",selfheight:" + pixel_view_height);
        pixel_x *= s;
        pixel_y *= s;
        p.setMargins((int)pixel_x, (int)pixel_y, 0, 0);
        optionPopup.findViewById(R.id.input_pop_ll).setLayoutParams(p);
        // -1 is MATCH_PARENT, so the popup's root fills the frame. It is added last and so is
        // drawn above the list.
        addView(optionPopup, new ViewGroup.LayoutParams(-1, -1));
    }

    /**
     * text is a string resource id and is read only when a new dialog is created, so an existing
     * dialog keeps its old message. With on false it is ignored, and callers pass -1. The custom
     * layout is set after show().
     */
    public final void showProgress(boolean on, int text) {
    	Log.e("MainContentViewNewsHome", "-----showProgress: " + on +" : MainContentViewNewsHome");
        if (on) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity, R.style.pangu_dialog);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                String message = activity.getString(text);
                progressDialog.setMessage(message);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(cancelListener);
            }
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final void refresh() {
        // A zero timestamp makes reload treat the stored categories as expired.
        HomeCategory.saveCategoriesTimestamp(activity.getContentResolver(), 0L);
        reload();
    }

    public final void share(HomeContent item) {
        if (item == null) return;
        if (activity == null) return;

        String url = StringUtil.buildHttpUrl(item.url, AppConfig.getInstance(activity).serviceHost);
        // The check is case-insensitive, and any url already starting with "http" is left as it
        // is.
        if (!url.toLowerCase().startsWith("http")) url = "http://" + url;

        String msg = item.title + " " + url;
        ErrorMessages.showShare("mimp_brecomm", "", "", 
        		activity, activity.getRequestQueue(), msg);
    }

    // **************
    public final void updateTabs() {
        // With null categories the strip keeps its previous tabs.
        if (categories == null) return;
        if (tabScroll == null) return;

        tabTitles.clear();
        Iterator it = categories.iterator();
        while (it.hasNext()) {
            HomeCategory cat = (HomeCategory)it.next();
            tabTitles.add(cat.name);
        }

        tabScroll.setAdapter(tabTitles, textSize, tabListener);
    }

    public final void updateList() {
        if (contents == null) return;
        if (listView == null) return;

        // Category tabs get NewsHomeListAdapter plus a one-time tip dialog; other categories get
        // NewsListAdapter with the text size and action handler.
        if (categoryTab) {
            ListAdapter adapter = new NewsHomeListAdapter(this, activity, contents);
            listView.setAdapter(adapter);
            // 第一次打开时弹出提示
            SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            // The flag lives in the activity's private preferences, so the tip is shown once per
            // activity rather than once per category.
            boolean hasShowTip = prefs.getBoolean("tip_has_show", false);
            if (!hasShowTip) {
                Dialog dlg = new Dialog(mContext);
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.setContentView(R.layout.topic_new_tip_layout);
                dlg.setCancelable(true);
                dlg.setCanceledOnTouchOutside(true);

                Window window = dlg.getWindow();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = window.getAttributes();
                int wPixels = AppUtils.getScreenWidth(mContext, false);
                lp.width = wPixels;
                window.setGravity(Gravity.TOP | Gravity.RIGHT);
                // With TOP|RIGHT gravity, y is a pixel offset down from the top of the screen.
                lp.y = 360;

                ViewGroup vgTip = (ViewGroup)dlg.findViewById(R.id.topic_layout);
                vgTip.setOnClickListener(new DismissOnClickListener(this, dlg));
                dlg.show();

                edit.putBoolean("tip_has_show", true);
                edit.commit();
            }
        } else {
            Log.e("XXXX", "updateListView");
            ListAdapter adapter = new NewsListAdapter(this, activity, contents, textSize, actionHandler);
            listView.setAdapter(adapter);
        }
    }
    // **************

    public void setTextSize(int newTextSize) {
        // Both adapters are rebuilt so that the new size reaches the tabs and the list.
        textSize = newTextSize;
        updateTabs();
        updateList();
    }

}
