/*
 * Shows picture search results in an image scroller and pages through them. search cancels pending
 * requests, puts in a new scroller, resets the page to 0, saves the keyword and fetches page 0
 * with a PicSearchResultHandler; loadMore fetches whatever page the counter holds with a
 * PicSearchMoreHandler. The static helpers let those handlers and the load-more callback read or
 * step the page counter and call showResults, which draws a page only once. The keyword is static,
 * so all instances and researchKeyword share the last search term, and pageSize 20 is sent as n on
 * every request.
 */
package com.welrerio.panguso.view.mainactivity;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.customview.ImageScrollerView;
import com.welrerio.panguso.view.common.BasicActivity;

import java.util.ArrayList;

import unnamed.SearchRecommendHelper;
import unnamed.AppConfig;
import unnamed.ErrorMessages;
import unnamed.PicSearchResult;
import unnamed.SegmentedProgressDrawable;
import unnamed.StringUtil;
import unnamed.DataFetcher;
import unnamed.PicSearchResultHandler;
import unnamed.PicSearchMoreHandler;
import unnamed.PicLoadMoreCallback;
import unnamed.MainViewBridge;
import unnamed.DeferredAction;

public class MainContentViewPicSearchResult extends FrameLayout
{
    /**
     * Id of the request in flight, or -1; loadMore refuses to start another while it is
     * non-negative.
     */
    public int taskId = -1;

    private ImageScrollerView resultScroller;
    private View progressView = null;
    private ViewGroup resultContainer;

    /**
     * Static, so it outlives each instance and is shared by all of them; search writes it and
     * loadMore reads it.
     */
    private static String keyword = "";

    private ProgressDialog progressDialog = null;

    public BasicActivity activity = null;

    private static final int pageSize = 20;
    /**
     * Page counter starting at 0; search resets it, and the static helpers step it from outside.
     */
    private int page = 0;

    /**
     * Last page handed to the scroller; -1 means none, so the next showResults always draws.
     */
    private int lastRenderedPage = -1;
    /**
     * Cleared when loadMore is called while a request is pending, and set back to true when a
     * load-more fetch fails to start.
     */
    public boolean hasMore = true;

    private DeferredAction operationListener = new PicLoadMoreCallback(this);

    public MainContentViewPicSearchResult(BasicActivity activity, MainViewBridge ksHelper)
    {
        super(activity);

        this.activity = activity;

        View view = View.inflate(this.activity, R.layout.pic_search_result, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.addView(view, lp);

        this.resultContainer = ((ViewGroup) findViewById(R.id.image_search_scroll_view));

        this.progressView = View.inflate(this.activity, R.layout.content_progress_view, null);
        ((ImageView) this.progressView.findViewById(R.id.content_progress_fg))
                .setImageDrawable(new SegmentedProgressDrawable(
                        this.activity.getResources().getDrawable(R.drawable.content_loading_frame),
                        this.activity.getResources().getDrawable(R.drawable.content_loading_fg)));
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(this.progressView, progressParams);
        this.progressView.setVisibility(View.GONE);
    }

    public static int getPageSize()
    {
        return pageSize;
    }

    public static String getKeyword()
    {
        return keyword;
    }

    public static void refreshResults(MainContentViewPicSearchResult picSearchResult)
    {
        picSearchResult.showResults();
    }

    /**
     * Post-increment: with page 2 it returns 2 and leaves 3.
     */
    public static int getAndIncrementPage(MainContentViewPicSearchResult picSearchResult)
    {
        return picSearchResult.page++;
    }

    public static int getAndDecrementPage(MainContentViewPicSearchResult picSearchResult)
    {
        return picSearchResult.page--;
    }

    public static int getPage(MainContentViewPicSearchResult picSearchResult)
    {
        return picSearchResult.page;
    }

    /**
     * Draws the current page only when it differs from the last one drawn: with page 2 and
     * lastRenderedPage 1, it loads page 2 and records 2, and a second call does nothing.
     */
    private void showResults()
    {
        if (this.lastRenderedPage != this.page) {
            this.resultScroller.setVisibility(View.VISIBLE);
            this.resultScroller.loadSearchResults(this.activity, this.page);
            this.lastRenderedPage = this.page;
        }
    }

    /**
     * Cancels every queued request and any tracked task before replacing the scroller, so results
     * for the old keyword cannot reach the new one.
     */
    public final void search(String str)
    {
        Log.e("", "kw:" + str);
        activity.getRequestQueue().cancelAll();
        keyword = str;
        if (this.activity != null) {
            DataFetcher fetcher = activity.getRequestQueue();
            if (fetcher != null) {
                if (this.taskId >= 0) {
                    showProgress(false, -1);
                    fetcher.cancel(this.taskId);
                    this.taskId = -1;
                }
            }
        }
        this.resultContainer.removeView(this.resultScroller);
        this.resultScroller = new ImageScrollerView(this.activity);
        this.resultScroller.setOperationListener(this.operationListener);
        this.resultContainer.addView(this.resultScroller);
        this.resultScroller.removeAllViews();
        // A new search always starts at page 0, and lastRenderedPage is reset so that page is
        // drawn once its results arrive.
        this.page = 0;
        if ((keyword != null) && (keyword.length() > 0)) {
            this.lastRenderedPage = -1;
            DataFetcher fetcher = activity.getRequestQueue();
            ArrayList newArrayList = new ArrayList();

            String url = AppConfig.getInstance(this.activity).getServiceEntry("pic_home_search",
                    "/panguso/picture/searchPicCategoryContent.action");
            url = ErrorMessages.appendPanguUrlParam(this.activity, url);
            // q carries the keyword, p the page (0 here) and n the page size; us and im come from
            // the app configuration.
            url = StringUtil.setUrlParam(url, "q", str);
            url = StringUtil.setUrlParam(url, "p", "" + this.page);
            url = StringUtil.setUrlParam(url, "n", "" + pageSize);
            url = StringUtil.setUrlParam(url, "us", AppConfig.getInstance(this.activity).extraB);
            url = StringUtil.setUrlParam(url, "im", AppConfig.getInstance(this.activity).extraC);
            url = ErrorMessages.appendPanguUrlParam(this.activity, url);
            url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(
                    this.activity).serviceHost);
            // The keyword is saved before the request, so it is kept even if the fetch does not
            // start.
            SearchRecommendHelper.saveSearchKeyword(this.activity, keyword);
            showProgress(true, R.string.load);
            Log.e("MainContentViewPicSearchResult", "--------PicSearch--------url:" + url);
            this.taskId = fetcher.fetch(url, new PicSearchResultHandler(this, activity), null, null, true);
            if (this.taskId < 0) showProgress(false, -1);
        } else {
            new ArrayList();
            showResults();
        }
    }

    /**
     * Same lazy dialog as the home view: built on first show with that message, then dismissed and
     * dropped on hide.
     */
    public final void showProgress(boolean show, int strId)
    {
        Log.e("MainContentViewPicSearchResult", "-----showProgress: " + show + " : MainContentViewPicSearchResult");
        if (show == true) {
            if (this.progressDialog == null) {
                this.progressDialog = new ProgressDialog(this.activity, R.style.pangu_dialog);
                this.progressDialog.setIndeterminate(true);
                this.progressDialog.setCancelable(true);
                this.progressDialog.setMessage(this.activity.getString(strId));
                this.progressDialog.setCanceledOnTouchOutside(false);
            }
            this.progressDialog.show();
            this.progressDialog.setContentView(R.layout.progress_dialog);
        } else if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }

    public final void loadMore()
    {
        Log.e("MainContentViewPicSearchResult", "------loadMore m_nTaskId:" + this.taskId);
        // A pending request means no second one is queued; hasMore is cleared instead.
        if (this.taskId >= 0) this.hasMore = false;
        else {
            ArrayList cachedResults = PicSearchResult.loadResults(this.activity, "" + this.page);
            if (cachedResults != null) {
                final int size = cachedResults.size();
            }
            DataFetcher fetcher = activity.getRequestQueue();
            String url = AppConfig.getInstance(this.activity).getServiceEntry("pic_home_search",
                    "/panguso/picture/searchPicCategoryContent.action");
            url = ErrorMessages.appendPanguUrlParam(this.activity, url);
            url = StringUtil.setUrlParam(url, "q", keyword);
            // Requests the page the counter holds now, with the same parameters as search and the
            // stored static keyword.
            url = StringUtil.setUrlParam(url, "p", "" + this.page);
            url = StringUtil.setUrlParam(url, "n", "" + pageSize);
            url = StringUtil.setUrlParam(url, "us", AppConfig.getInstance(this.activity).extraB);
            url = StringUtil.setUrlParam(url, "im", AppConfig.getInstance(this.activity).extraC);
            url = ErrorMessages.appendPanguUrlParam(this.activity, url);
            url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(
                    this.activity).serviceHost);
            Log.e("MainContentViewPicSearchResult", "--------load more fetcher:" + url);
            showProgress(true, R.string.load);
            this.taskId = fetcher.fetch(url, new PicSearchMoreHandler(this), null, null, true);
            // If the fetch could not start, hasMore is restored and the counter steps back one
            // page, for example 3 to 2, before the dialog is dismissed.
            if (this.taskId < 0) {
                this.hasMore = true;
                this.page -= 1;
                showProgress(false, -1);
            }
        }
    }

    /**
     * Repeats the search for any non-empty keyword, as search() accepts.
     */
    public final void researchKeyword()
    {
        if ((keyword != null) && (keyword.length() > 0)) search(keyword);
    }
}
