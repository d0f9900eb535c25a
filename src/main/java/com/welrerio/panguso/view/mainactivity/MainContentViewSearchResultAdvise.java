/*
 * A frame view that runs a news or web keyword search and shows paged results in a list, with a
 * "more" footer, a progress dialog and an option popup layered over it. search resets the query,
 * page and count, cancels any pending fetch, clears the list and requests page one. loadMore
 * requests the next page only while fewer items are held than totalCount and no fetch is pending.
 * requestId marks a pending fetch; cancelRequest, a failed fetch and hiding the view all close the
 * progress dialog. Handlers and listeners are built with this view and can reach its public fields
 * such as items, page, totalCount and requestId.
 */
package com.welrerio.panguso.view.mainactivity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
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
import java.util.ArrayList;
import java.util.Map;

import unnamed.SearchRecommendHelper;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.ErrorMessages;
import unnamed.FavoriteItem;
import unnamed.NewsSearchItem;
import unnamed.FavoriteHandler;
import unnamed.SegmentedProgressDrawable;
import unnamed.StringUtil;
import unnamed.FileStore;
import unnamed.HistoryManager;
import unnamed.DataFetcher;
import unnamed.ActionCallback;
import unnamed.NewsSearchResultHandler;
import unnamed.AdvisePicLoadHandler;
import unnamed.NewsSearchMoreHandler;
import unnamed.AdviseCloseListener;
import unnamed.AdviseOptionListener;
import unnamed.AdviseSecondOptionListener;
import unnamed.AdviseLoadMoreListener;
import unnamed.AdviseItemListener;
import unnamed.AdviseListAdapter;
import unnamed.UserInfoManager;
import unnamed.SearchResultListener;

public class MainContentViewSearchResultAdvise extends FrameLayout {
    public BasicActivity activity = null;
    public ActionCallback listener = null;
    /**
     * When true, requests use the "news_search" entry (c=1) and stats use type "news"; when false,
     * they use "web_search" (c=0) and "page".
     */
    private boolean isNewsSearch = true;
    private ListView listView = null;
    private TextView moreView = null;
    private View progressView = null;
    public ViewGroup optionPopup = null;
    public Map extraMap;
    private FavoriteHandler statsReporter = null;
    public HistoryManager searchLoader = null;
    public AdviseListAdapter adapter = null;
    private ProgressDialog progressDialog = null;
    /**
     * Starts empty; clearQuery sets it to null, and search treats null the same as an empty
     * string.
     */
    public String query = "";
    /**
     * -1 means no fetch is pending; search and loadMore store the fetcher's id here, and a
     * negative id also means the fetch failed to start.
     */
    public int requestId = -1;
    /**
     * Replaced by the configured size in the constructor and passed to each new adapter, so a
     * change needs an adapter rebuild.
     */
    private int textSize = 2;
    /**
     * Sent as the "p" parameter; loadMore asks for page + 1 but does not advance this field
     * itself.
     */
    public int page = 1;
    /**
     * Shown as {1} in the footer text and compared with items.size() to decide whether loadMore
     * may fetch.
     */
    public long totalCount = 0L;
    /**
     * Null until the first search, and refreshList does nothing while it is null.
     */
    public ArrayList items = null;

    public MainContentViewSearchResultAdvise(BasicActivity activity, boolean isNewsSearch, ActionCallback listener) {
        super(activity);

        this.activity = activity;
        this.isNewsSearch = isNewsSearch;
        this.listener = listener;

        AppConfig appConfig = AppConfig.getInstance(this.activity);
        this.textSize = appConfig.textSize;

        new UserInfoManager(this.activity, this.activity.getRequestQueue(), null);

        this.statsReporter = new FavoriteHandler(this.activity, this.activity.getRequestQueue());
        this.searchLoader = new HistoryManager(this.activity, this.activity.getRequestQueue());

        View v = View.inflate(this.activity, R.layout.news_searchresult_list, null);
        this.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        this.listView = (ListView) this.findViewById(R.id.listview);

        // The do/while(false) runs exactly once and only scopes the footer's locals.
        do {
            TextView tvMore = new TextView(this.activity);

            tvMore.setBackgroundResource(R.drawable.news_home_list_item_bg);

            Drawable drawable = this.activity.getResources().getDrawable(R.drawable.main_bottom_nav_bg);
            // Minimum footer height in pixels is 60 times the density, with the density floored at
            // 0.75. For example, density 2 gives 120, and a nav background 50 px tall raises this
            // only if 2*50 exceeds it, so the result stays 120.
            int max = (int) (60 * Math.max(0.75, AppUtils.getDensity(this.activity)));

            if (drawable != null) {
                max = Math.max(drawable.getIntrinsicHeight() * 2, max);
            }

            tvMore.setMinimumHeight(max);
            tvMore.setGravity(Gravity.CENTER);
            tvMore.setTextColor(Color.parseColor("#999999"));
            tvMore.setText("");

            tvMore.setOnClickListener(moreClickListener);
            moreView = tvMore;

            // Hidden until refreshList finds at least one item.
            moreView.setVisibility(View.GONE);

            // The footer is added before any setAdapter call, because older ListView versions
            // reject footers added after an adapter is set.
            listView.addFooterView(moreView);
        } while (false);

        progressView = View.inflate(this.activity, R.layout.content_progress_view, null);
        View vProgress = this.progressView;
        ImageView ivProgress = (ImageView) vProgress.findViewById(R.id.content_progress_fg);
        Drawable drawableFrame = this.activity.getResources().getDrawable(R.drawable.content_loading_frame);
        Drawable drawableFg = this.activity.getResources().getDrawable(R.drawable.content_loading_fg);

        SegmentedProgressDrawable frame = new SegmentedProgressDrawable(drawableFrame, drawableFg);
        ivProgress.setImageDrawable(frame);

        // Added after the list, so it draws above the list when it is made visible.
        this.addView(this.progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        this.progressView.setVisibility(GONE);
    }

    /**
     * Names the file with the lowercase hex of url.hashCode(); for example, a hash of 255 gives
     * "ff", and a negative hash gives eight hex digits. URLs whose hashes collide share one file.
     */
    public static void saveCachedImage(MainContentViewSearchResultAdvise MainContentViewSearchResultAdvise, String url, byte[] data) {
        String text = Integer.toHexString(url.hashCode()).toLowerCase();
        String path = MainContentViewSearchResultAdvise.activity.getCacheDir().toString();

        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        String filename = path + "pic_home_content" + File.separator + "image_folder" + File.separator + text;
        FileStore.writeBytes(filename, data);
    }

    /**
     * Uses the same path rule as saveCachedImage. If the file is missing or empty, it starts a
     * network fetch with an AdvisePicLoadHandler and returns null, so callers must handle having
     * no image yet.
     */
    public static byte[] loadCachedImage(MainContentViewSearchResultAdvise MainContentViewSearchResultAdvise, String url) {
        String text = Integer.toHexString(url.hashCode()).toLowerCase();
        String path = MainContentViewSearchResultAdvise.activity.getCacheDir().toString();

        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        String filename = path + "pic_home_content" + File.separator + "image_folder" + File.separator + text;
        byte[] data = FileStore.readBytes(filename);

        if ((data == null || data.length <= 0)) {
            DataFetcher fetcher = MainContentViewSearchResultAdvise.activity.getRequestQueue();

            AdvisePicLoadHandler handler = new AdvisePicLoadHandler(MainContentViewSearchResultAdvise);
            Log.e("", "load from net work:" + url);
            fetcher.fetchWithFlag(url, handler, handler, null, true, false);
            data = null;
        }

        return data;
    }

    /**
     * Does nothing if the activity or fetcher is null. Otherwise it closes the dialog and cancels
     * only when a fetch is pending, and it removes the option popup in both cases.
     */
    private void cancelRequest() {
        if (this.activity != null) {
            DataFetcher fetcher = this.activity.getRequestQueue();

            if (fetcher != null) {
                if (this.requestId >= 0) {
                    this.showProgress(false, -1);
                    fetcher.cancel(this.requestId);
                    this.requestId = -1;
                }

                if (this.optionPopup != null) {
                    this.removeView(this.optionPopup);
                    this.optionPopup = null;
                }
            }
        }
    }

    /**
     * Field initializers run right after super(activity), so moreClickListener is already set when
     * the constructor attaches it to the footer.
     */
    private View.OnClickListener moreClickListener = new AdviseLoadMoreListener(this);
    private SearchResultListener itemListener = new AdviseItemListener(this);

    public final String getQuery() {
        return this.query;
    }

    /**
     * Builds a FavoriteItem whose title is text or, when text is null or empty, the item's title,
     * tagged with the current query and the item's source and link. It is sent under channel
     * "mmain_bresult" with type "news" or "page".
     */
    public final void reportClick(NewsSearchItem item, String text) {
        if (item != null && this.activity != null) {
            if (text == null || text.length() <= 0) {
                text = item.title;
            }

            FavoriteItem favorite = new FavoriteItem();

            favorite.title = text;
            favorite.keyword = this.query;
            favorite.tags = item.source;
            favorite.url = item.link;

            String type = "news";

            if (!this.isNewsSearch) {
                type = "page";
            }

            this.statsReporter.addFavWithCheck("mmain_bresult", item.orgId, type, this.activity.getRequestQueue(), favorite, false);
        }
    }

    /**
     * Only one popup exists at a time. While one is shown, later calls just log and return, so the
     * existing popup keeps listeners bound to its original item and icon URL. Positions are worked
     * out in dp and converted back to pixels.
     */
    public final void showOptionPopup(View anchorView, final NewsSearchItem item, final String iconUrl) {
        Log.d("MainContentViewNewsSearchResult", "showOptionPop");

        if (this.optionPopup != null) {
            Log.d("MainContentViewNewsSearchResult", "m_vgOptionPop: " + this.optionPopup);
        } else {
            this.optionPopup = (ViewGroup) View.inflate(this.activity, R.layout.news_home_option_popup, null);
            this.optionPopup.setOnClickListener(new AdviseCloseListener(this));
            this.optionPopup.findViewById(R.id.fav_line).setOnClickListener(new AdviseOptionListener(this, item, iconUrl));
            this.optionPopup.findViewById(R.id.share_line).setOnClickListener(new AdviseSecondOptionListener(this, item, iconUrl));

            RelativeLayout.LayoutParams vl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            Rect rcView = new Rect();

            anchorView.getDrawingRect(rcView);

            // Converts the anchor's own drawing rect into this view's coordinates, so the margins
            // below are measured from this frame.
            this.offsetDescendantRectToMyCoords(anchorView, rcView);

            Log.d("MainContentViewNewsSearchResult", "rcView: " + rcView + ", w=" + rcView.width());

            float density = AppUtils.getDensity(this.activity);

            if (density <= 0.0F) {
                density = 1.0F;
            }

            // Example at density 2 with the anchor's left at 500 px and bottom at 300 px: left
            // becomes 250 dp and top 150 dp, and since 250+90+30=370 exceeds 320, left becomes 160
            // dp.
            float left = rcView.left / density;
            float top = rcView.bottom / density;
            float width = 90;

            // Shift the popup left when it would run past a 320dp wide screen
            if (left + width + 30.0F > 320.0D) {
                left -= width;
            }

            // Clamps the result so a shift near the left edge never gives a negative margin.
            if (left < 0.0F) {
                left = 0.0F;
            }

            // Place the popup above the anchor when there is no room below it
            if (top + 70.0F > this.getHeight() / density - 50.0D) {
                top = rcView.top / density - 70.0F;
            }

            // The float-to-int casts truncate, so 160 dp at density 2 gives a 320 px left margin.
            vl.setMargins((int) (left * density), (int) (top * density), 0, 0);

            View vPop = this.optionPopup.findViewById(R.id.input_pop_ll);
            vPop.setLayoutParams(vl);

            // The popup root fills the frame, so taps that miss the option rows reach the root's
            // AdviseCloseListener.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

            this.addView(this.optionPopup, params);
        }
    }

    /**
     * Order matters: the query and paging are reset and any old fetch is cancelled before the list
     * is cleared, so a stale response's handler is cancelled rather than left pending while a new
     * page one is requested.
     */
    public final void search(String text) {
        final BasicActivity activity = this.activity;

        this.query = text;
        this.totalCount = 0;
        this.page = 1;
        cancelRequest();

        // A null or empty query just shows an empty list; refreshList then hides the footer
        // because there are no items.
        if (this.query == null || this.query.length() <= 0) {
            this.items = new ArrayList();
            this.refreshList(true);
        } else {
            DataFetcher fetcher = this.activity.getRequestQueue();

            this.items = new ArrayList();
            this.refreshList(true);

            String serviceEntry = AppConfig.getInstance(this.activity).getServiceEntry("news_search", "/panguso/client/search.action?c=1");

            if (!this.isNewsSearch) {
                serviceEntry = AppConfig.getInstance(this.activity).getServiceEntry("web_search", "/panguso/client/search.action?c=0");
            }

            String url = ErrorMessages.appendPanguUrlParam(this.activity, serviceEntry);

            url = StringUtil.setUrlParam(url, "q", this.query);
            // Asks for page 1 with a page size of 20 ("n"); loadMore builds the same URL with page
            // + 1.
            url = StringUtil.setUrlParam(url, "p", "" + this.page);
            url = StringUtil.setUrlParam(url, "n", "20");
            url = StringUtil.setUrlParam(url, "us", AppConfig.getInstance(this.activity).extraB);
            url = StringUtil.setUrlParam(url, "im", AppConfig.getInstance(this.activity).extraC);
            url = ErrorMessages.appendPanguUrlParam(this.activity, url);
            url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(activity).serviceHost);

            // The keyword is saved before the fetch, whether or not the fetch starts.
            SearchRecommendHelper.saveSearchKeyword(this.activity, this.query);

            this.showProgress(true, R.string.load);
            this.requestId = fetcher.fetch(url, new NewsSearchResultHandler(this, activity), null, null, true);

            // A negative id means the fetch did not start, so the dialog is closed. requestId
            // stays negative, which lets a later call try again.
            if (this.requestId < 0) {
                this.showProgress(false, -1);
            }
        }
    }

    /**
     * With force true, a new adapter is built; this is needed after items is replaced or textSize
     * changes. Otherwise the existing adapter is only notified. The footer fills {0} with the item
     * count and {1} with totalCount, for example 20 and 153.
     */
    public final void refreshList(boolean force) {
        if (this.items != null && this.listView != null) {
            if (force) {
                this.adapter = new AdviseListAdapter(this.activity, this.items, this.extraMap, this.textSize, this.itemListener);
                this.listView.setAdapter(this.adapter);
            } else if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }

            if (this.moreView != null) {
                String text = StringUtil.replaceFirst(this.activity.getString(R.string.mainview_shiping_more), "{0}", "" + this.items.size());

                text = StringUtil.replaceFirst(text, "{1}", "" + this.totalCount);
                this.moreView.setText(text);

                if (this.items.size() > 0) {
                    this.moreView.setVisibility(VISIBLE);
                } else {
                    this.moreView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * The dialog is created only when none exists, so resId matters only on that first show.
     * Hiding dismisses the dialog and drops it, so the next show builds a new one. setContentView
     * runs after every show.
     */
    public final void showProgress(boolean show, int resId) {
        Log.e("MainContentViewNewsSearchResult", "-----showProgress: " + show + " : MainContentViewNewsSearchResult");

        if (show) {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this.activity,R.style.pangu_dialog);

                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(true);
                this.progressDialog.setMessage(this.activity.getString(resId));
                this.progressDialog.setCanceledOnTouchOutside(false);
            }

            this.progressDialog.show();
            this.progressDialog.setContentView(R.layout.progress_dialog);
        } else if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    /**
     * A later reload then calls search(null), which takes the empty-query branch.
     */
    public final void clearQuery() {
        this.query = null;
    }

    /**
     * Needs a non-empty item link. Empty text defaults to "source title url".
     */
    public final void shareItem(NewsSearchItem item, String str) {
        if (item != null) {
            if (item.link != null && item.link.length() > 0) {
                if (this.activity != null) {
                    if (str == null || str.length() <= 0) {
                        str = item.source + " " + item.title + " " + item.link;
                    }

                    BasicActivity activity = this.activity;
                    // Uses the same channel id and news/page type rule as reportClick.
                    String channelId = "mmain_bresult";
                    String orgId = item.orgId;
                    String type = "news";

                    if (!this.isNewsSearch) {
                        type = "page";
                    }

                    ErrorMessages.showShare(channelId, orgId, type, activity, this.activity.getRequestQueue(), str);
                }
            }
        }
    }

    /**
     * Fetches only when items is non-empty, fewer than totalCount, and no fetch is pending. For
     * example, with 40 of 153 items held and page 2, it requests p=3.
     */
    public final void loadMore() {
        if (this.items != null && this.items.size() > 0) {
            if ((long) this.items.size() < this.totalCount) {
                // A pending fetch blocks a second one, so repeated footer taps never stack
                // requests.
                if (this.requestId >= 0) {
                    Log.d("MainContentViewNewsSearchResult", "loading");
                } else {
                    DataFetcher fetcher = this.activity.getRequestQueue();
                    String serviceEntry = AppConfig.getInstance(this.activity).getServiceEntry("news_search", "/panguso/client/search.action?c=1");

                    if (!this.isNewsSearch) {
                        serviceEntry = AppConfig.getInstance(this.activity).getServiceEntry("web_search", "/panguso/client/search.action?c=0");
                    }

                    String url = ErrorMessages.appendPanguUrlParam(this.activity, serviceEntry);

                    url = StringUtil.setUrlParam(url, "q", this.query);
                    url = StringUtil.setUrlParam(url, "p", "" + (this.page + 1));
                    url = StringUtil.setUrlParam(url, "n", "20");
                    url = StringUtil.setUrlParam(url, "us", AppConfig.getInstance(this.activity).extraB);
                    url = StringUtil.setUrlParam(url, "im", AppConfig.getInstance(this.activity).extraC);
                    url = ErrorMessages.appendPanguUrlParam(this.activity, url);
                    url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(this.activity).serviceHost);
                    this.showProgress(true, R.string.load);
                    this.requestId = fetcher.fetch(url, new NewsSearchMoreHandler(this), null, null, true);

                    if (this.requestId < 0) {
                        this.showProgress(false, -1);
                    }
                }
            }
        }
    }

    /**
     * Repeats the current query from page one. After clearQuery, this leaves an empty list.
     */
    public final void reload() {
        this.search(this.query);
    }

    /**
     * Forces an adapter rebuild because the text size is given only to the adapter's constructor.
     */
    public void setTextSize(int size) {
        this.textSize = size;
        this.refreshList(true);
    }

    /**
     * Going GONE cancels any pending fetch and removes the popup, while INVISIBLE leaves both in
     * place.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (GONE == visibility) {
            this.cancelRequest();
        }
    }
}
