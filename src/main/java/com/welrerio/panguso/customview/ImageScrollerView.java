/*
 * Shows image results in a vertically scrolling three-column grid where each column stacks its
 * items at their own heights. Single, group and search results each keep their own list and
 * adapter. A load call fetches one page, fits each item to the column width, appends it, rebuilds
 * every position in layoutParamsList, then posts an ImageScrollerUpdater with the new index range
 * after 500 ms. onLayout places child i at entry i of layoutParamsList. A drag that reaches the
 * bottom asks the DeferredAction listener for the next page.
 */
package com.welrerio.panguso.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AbsoluteLayoutParams;
import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.CategoryCache;
import unnamed.DeferredAction;
import unnamed.ImageClickListener;
import unnamed.ImageFlingListener;
import unnamed.ImageScrollerAdapter;
import unnamed.ImageScrollerUpdater;
import unnamed.LayoutStyle;
import unnamed.PicHotGroup;
import unnamed.PicSearchResult;
import unnamed.StringUtil;

public class ImageScrollerView extends ViewGroup {
    private ImageScrollerAdapter singleAdapter;		//缓存的adapter
    private ImageScrollerAdapter groupAdapter;
    private ImageScrollerAdapter searchAdapter;
	

	/**
	 * Per-style item lists; each one grows by appending pages and is handed to its style's adapter
	 * on the first load.
	 */
	public ArrayList singleItems;
	public ArrayList groupItems;
	public ArrayList searchItems;
	
    private int horizontalSpacing = 15;	//图片间的间距
    private int verticalSpacing = 15;
	private int itemWidth = 150; 	//单张图片长度
	private int landscapeHeight = 140; 	//单张图片横排时高度
    private int portraitHeight = 140;	//单张图片竖排时高度
    private int screenWidth ;
    private int screenHeight ;
    private int columnCount = 3;		//列数，现在为3列
    
    /**
     * Half-open range [loadStart, loadEnd) of the items added by the latest load.
     */
    private int loadStart = 0;		//加载图片的序列位置
    private int loadEnd = 0;
    
    private String convertUrl = "";		//基础URL, 创建的时候加载
    private String currentQuery = "";	//目前的名称
    private int currentPage = -1;		//目前页面
    
    private Scroller scroller;			//基础TouchEvent 相关变量
    private boolean isDragging = false;
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    private ViewConfiguration viewConfig;
    private int touchSlop;
    /**
     * scrollOffset is the content scroll, kept within 0..maxScroll by the drag code; topOverScroll
     * holds the rubber-band stretch past the bottom end and bottomOverScroll the stretch past the
     * top, and both are undone on ACTION_UP.
     */
    public int scrollOffset = 0;
    public int topOverScroll = 0;
    public int bottomOverScroll = 0;
    public int maxScroll = 0;
    
    // 分页相关数值
    public int pageCount = 1;
    public int lastPageSize = 0;
    public int completedPages = 0;
    public int remainderItems = 0;
    
    /**
     * One AbsoluteLayoutParams per item of the current style, in item order; each layout*Items
     * call rebuilds it whole.
     */
    private ArrayList layoutParamsList;
    private LayoutStyle displayStyle = LayoutStyle.SingleStyle;
    public Context context;
    
    
    
    
    // 延迟加载及监听相关
    
    private Handler handler = new Handler();
    private DeferredAction operationListener;

    private GestureDetector.SimpleOnGestureListener gestureListener = new ImageFlingListener(this);
    private GestureDetector gestureDetector = new GestureDetector(gestureListener);
    
    private View.OnClickListener clickListener = new ImageClickListener(this);
    
    public static View.OnClickListener getClickListener(ImageScrollerView panel) {
        return panel.clickListener;
    }

    
    
    
    public static String getConvertUrl(ImageScrollerView panel) {
        return panel.convertUrl;
    }

    public static String getCurrentQuery(ImageScrollerView panel) {
        return panel.currentQuery;
    }

    public static Scroller getScroller(ImageScrollerView panel) {
        return panel.scroller;
    }

    public static LayoutStyle getDisplayStyle(ImageScrollerView panel) {
        return panel.displayStyle;
    }

    
    private static AbsoluteLayoutParams newLayoutParams() {
        return new AbsoluteLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
	
    public ImageScrollerView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ImageScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
    	// The screen width sets the column width less 60 pixels of margins: a 720-pixel screen
    	// gives (720 - 60) / 3 = 220, so the landscape height is 154 and the portrait height is
    	// 2200 / 7 = 314 in integer math.
    	screenWidth = AppUtils.getScreenWidth(context, false);
		screenHeight = AppUtils.getScreenHeight(context, false);
		//记在相关结果
		itemWidth = (screenWidth - 20*2 - 10*2) / columnCount;
		landscapeHeight = itemWidth * 7/10;
		portraitHeight = itemWidth * 10/7;
		Log.e("ImageScrollerView", "------screenWidth, screenHeight, fixedWidth:"+screenWidth +", " + screenHeight + ", " + itemWidth);
		scroller = new Scroller(context);
		
		//记录该动作的相关数值
		viewConfig = ViewConfiguration.get(context);
        touchSlop = viewConfig.getScaledTouchSlop();
        
		layoutParamsList = new ArrayList();
		//获得图片的服务器连接地址
		if (TextUtils.isEmpty(convertUrl)) {
            // The thumbnail conversion URL is built once, with width and height parameters of 220
            // and the configured service host.
            AppConfig appConfig = AppConfig.getInstance(context);
            convertUrl = appConfig.getServiceEntry("pic_convert_size", "/panguso/picture/convertPic.action");
            convertUrl = StringUtil.setUrlParam(convertUrl, "width", "220");
            convertUrl = StringUtil.setUrlParam(convertUrl, "height", "220");
            convertUrl = StringUtil.buildHttpUrl(convertUrl, AppConfig.getInstance(context).serviceHost);
        }
		placeholderBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.imageplaceholder);
    }
    
    
    
    
    //载入相关数据，根据不同的id为group, single, search加载，不同的缓存。
    
    
    public final void loadGroupResults(BasicActivity activity, String query, int pageNumber) {
        // Style, query and page change before the fetch, so they change even when the page is
        // empty and the method returns early.
        requestLayout();
        displayStyle = LayoutStyle.GroupStyle;
        currentQuery = query;
        currentPage = pageNumber;
        if (groupItems == null) {
            groupItems = new ArrayList(20);
        }
        ArrayList groups = PicHotGroup.loadGroups(context, query, pageNumber+"");
        if (groups == null || groups.size() == 0)
        {
        	return;
        }
        else
        {
            for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
                PicHotGroup group = (PicHotGroup) iterator.next();
                // Each item gets the column width and a height that keeps its aspect ratio: 440 ×
                // 660 in a 220 column gives scale 2 and height 330. A scale of 0.1 or less, zero
                // width included, falls back to portraitHeight.
                group.reservedA = itemWidth;
                float scale = group.width / (float)itemWidth;
                if (scale <= 0.1) {
                    group.reservedB = portraitHeight;
                } else {
                    group.reservedB = (int)((group.height * 1.0f) / scale);
                }
            }
            
            // Both branches give the size before appending, so the new items occupy [loadStart,
            // loadEnd).
            if (groupItems.size()==0) {
                loadStart = 0;
            } else {
            	loadStart = groupItems.size();
            }
            groupItems.addAll(groups);
            loadEnd = groupItems.size();
            
            // Positions are rebuilt for every item, not just the new ones, and replace whatever
            // another style left in layoutParamsList.
            layoutGroupItems();
            
            if (groupAdapter == null) {
                groupAdapter = new ImageScrollerAdapter(this, activity, null, groupItems, null);
            }
            System.gc();
            // The new views are added only after a 500 ms delay, so this method returns before any
            // new child exists.
            Runnable layoutDone = new ImageScrollerUpdater(this, groupAdapter, loadStart, loadEnd);
            handler.postDelayed(layoutDone, 500);
            return;
        }
    }
    
    public final void loadSingleResults(BasicActivity activity, String user, int pageNumber) {
        requestLayout();
        displayStyle = LayoutStyle.SingleStyle;
        if (singleItems == null) {
            singleItems = new ArrayList(20);
        }
        currentQuery = user;
        currentPage = pageNumber;
        ArrayList singles = CategoryCache.loadItems(context, user, pageNumber+"");
        // Unlike the group and search loads, an empty but non-null page still goes on: loadStart
        // equals loadEnd, positions are rebuilt, and an updater with an empty range is posted.
        if (singles != null)
        {            
            for (Iterator iterator = singles.iterator(); iterator.hasNext();) {
                CategoryCache singleResult = (CategoryCache) iterator.next();
                singleResult.displayWidth = itemWidth;
                float scale = singleResult.width / (float) itemWidth;
                // Single items fall back to landscapeHeight, not portraitHeight.
                if (scale <= 0.1) {
                    singleResult.displayHeight = landscapeHeight;
                } else {
                    singleResult.displayHeight = (int)((singleResult.height * 1.0f) / scale);
                }
            }
            
            if (singleItems.size() == 0) {
                loadStart = 0;
            } else {
            	loadStart = singleItems.size();
            }
            singleItems.addAll(singles);
            loadEnd = singleItems.size();
            
            layoutSingleItems();
            
            if (singleAdapter == null) {
                singleAdapter = new ImageScrollerAdapter(this, activity, singleItems, null, null);
            }
            System.gc();
           
            Runnable layoutDone = new ImageScrollerUpdater(this, singleAdapter, loadStart, loadEnd);
            handler.postDelayed(layoutDone, 500);
            return;
        }
    }    
    
    public final void loadSearchResults(BasicActivity activity, int pageNumber) {
        requestLayout();
        displayStyle = LayoutStyle.SearchStyle;
        currentPage = pageNumber;
        // Search results use a fixed query key, and their list is created only once a non-empty
        // page arrives.
        currentQuery = "search_pic";
        ArrayList searchResults = PicSearchResult.loadResults(context, pageNumber+"");
        if (searchResults == null || searchResults.size() == 0){
        	return;
        }
        else
        {
            if (searchItems == null) {
                searchItems = new ArrayList(20);
            }
            for (Iterator iterator = searchResults.iterator(); iterator.hasNext();) {
                PicSearchResult result = (PicSearchResult) iterator.next();
                result.reservedD = itemWidth;
                float scale = result.breviaryWidth / (float) itemWidth;
                if (scale <= 0.1) {
                    result.reservedE = landscapeHeight;
                } else {
                    result.reservedE = (int)((result.breviaryHeight * 1.0f) / scale);
                }
            }
            
            if (searchItems.size()==0) {
                loadStart = 0;
            } else {
            	loadStart = searchItems.size();
            }
            searchItems.addAll(searchResults);
            loadEnd = searchItems.size();
            
            layoutSearchItems();
            
            if (searchAdapter == null) {
                searchAdapter = new ImageScrollerAdapter(this, activity, null, null, searchItems);
            }
            System.gc();
          Runnable layoutDone = new ImageScrollerUpdater(this, searchAdapter, loadStart, loadEnd);
          handler.postDelayed(layoutDone, 500);
          return;
        }
    }
   
    
   public final void clear(){
   }
    
	//按列依次计算每张图片的位置
    
    
    private void layoutSingleItems() {
        // Column-major placement: column j holds items j, j+3, j+6, ..., stacked down from y = 15
        // with 15-pixel gaps; columns start at x = 15 and step by itemWidth + 15, so with 220 they
        // sit at 15, 250 and 485. Item 0 of height 154 ends at 169, and item 3 starts at 184.
        if (singleItems == null || singleItems.size() == 0)
        {
        	return;
        }
        else
        {
        	int horizontalSpacing = 15;
            int width = screenWidth;
            int height = getHeight();
            int verticalSpacing = resetSpacing();
            int row = verticalSpacing;
            int columnWidth = itemWidth;
            int count = singleItems.size();
            layoutParamsList.clear();
            // Pre-filling with nulls lets the column loop below set entries by index out of order.
            for (int i = 0; i < count; i++) {
                layoutParamsList.add(null);
            }
            int left = 15;
            for (int j = 0; j < columnCount; j++) {
            	for (int i = j; i < count; i += columnCount) {
                    AbsoluteLayoutParams layoutParams = newLayoutParams();
                    CategoryCache picSingle = (CategoryCache) singleItems.get(i);
                    
                    int imageWidth = picSingle.displayWidth;
                    int imageHeight = picSingle.displayHeight;
                    
                    layoutParams.posX = left;
                    layoutParams.posY = row;
                    layoutParams.width = imageWidth;
                    layoutParams.height = imageHeight;
                    layoutParamsList.set(i, layoutParams);
                    row += imageHeight + verticalSpacing;
                }
                row = verticalSpacing;
                left += columnWidth + horizontalSpacing;
            }
            return;
        }
    }
    
    
    private void layoutGroupItems() {
        // Same placement as layoutSingleItems, sized by reservedA and reservedB.
        if (groupItems == null || groupItems.size() == 0)
        {
        	return;
        }
        else
        {
        	int horizontalSpacing = 15;
            int width = screenWidth;
            int height = getHeight();
            int verticalSpacing = resetSpacing();
            int row = verticalSpacing;
            int columnWidth = itemWidth;
            int count = groupItems.size();
            layoutParamsList.clear();
            for (int i = 0; i < count; i++) {
                layoutParamsList.add(null);
            }
            int left = 15;
            for (int j = 0; j < columnCount; j++) {
                for (int i = j; i < count; i += columnCount) {
                    AbsoluteLayoutParams layoutParams = newLayoutParams();
                    PicHotGroup picGroup = (PicHotGroup) groupItems.get(i);
            
                    int imageWidth = picGroup.reservedA;
                    int imageHeight = picGroup.reservedB;
                    
                    layoutParams.posX = left;
                    layoutParams.posY = row;
                    layoutParams.width = imageWidth;
                    layoutParams.height = imageHeight;
                    layoutParamsList.set(i, layoutParams);
                    row += imageHeight + verticalSpacing;
                }
                row = verticalSpacing;
                left += columnWidth + horizontalSpacing;
            }
            return;
        }
    }
    
    private void layoutSearchItems() {
        // Same placement again, sized by reservedD and reservedE.
        if (searchItems == null || searchItems.size() == 0)
        {
        	return;
        }
        else
        {
        	int horizontalSpacing = 15;
            int width = screenWidth;
            int height = getHeight();
            int verticalSpacing = resetSpacing();
            int row = verticalSpacing;
            int columnWidth = itemWidth;
            int count = searchItems.size();
            layoutParamsList.clear();
            for (int i = 0; i < count; i++) {
                layoutParamsList.add(null);
            }
            int left = 15;
            for (int j = 0; j < columnCount; j++) {
                for (int i = j; i < count; i += columnCount) {
                	AbsoluteLayoutParams layoutParams = newLayoutParams();
                    PicSearchResult picSearchResult = (PicSearchResult) searchItems.get(i);
                    int imageWidth = picSearchResult.reservedD;
                    int imageHeight = picSearchResult.reservedE;
                    
                    layoutParams.posX = left;
                    layoutParams.posY = row;
                    layoutParams.width = imageWidth;
                    layoutParams.height = imageHeight;
                    layoutParamsList.set(i, layoutParams);
                    row += imageHeight + verticalSpacing;
                }
                row = verticalSpacing;
                left += columnWidth + horizontalSpacing;
            }
            return;
        }
    }
    
    public static void addItemViews(ImageScrollerView panel, ImageScrollerAdapter adapter, int start, int end) {
        // The adapter is picked by the panel's current displayStyle. Each index gets a fresh view,
        // which must be an ImageView, and it is appended, so child index matches item index as
        // long as loads run in order.
        switch(panel.displayStyle){
        case SingleStyle:
        	 while (start < end) 
             {
                 View child = panel.singleAdapter.getView(start, null, null);
                 panel.addView((ImageView) child);
                 start++;
             }
        	break;
        case GroupStyle:	
        	 while (start < end) 
             {
                 View child = panel.groupAdapter.getView(start, null, null);
                 panel.addView((ImageView) child);
                 start++;
             }
        	break;
        case SearchStyle:	
        	 while (start < end) 
             {
                 View child = panel.searchAdapter.getView(start, null, null);
                 panel.addView((ImageView) child);
                 start++;
             }
        	break;
        	default:
        		break;
        }
        panel.requestLayout();
    }
    
    
    
    public static void updatePageInfo(ImageScrollerView imagePanel, int singleResultSize, int totalLenght){
    	// Page count is the ceiling of (total + 1) / 20, and lastPageSize is the total less 20 per
    	// earlier page: a total of 45 gives 3 pages and 5; 39 gives 2 and 19; 40 gives 3 and 0.
    	int currentPage = totalLenght + 1;
    	
    	imagePanel.pageCount = (currentPage % 20) == 0 ? currentPage / 20 : currentPage / 20 + 1;
    	int pagePosition = currentPage - 1;
    	imagePanel.lastPageSize = Math.abs(pagePosition - 20*(imagePanel.pageCount - 1));
    }
    
    public static void updateCompletedPages(ImageScrollerView imagePanel, int currentPage, int totalLength){
    	// Splits the total into full pages of 20 and a remainder, so 45 gives 2 and 5, and 19
    	// gives 0 and 19.
    	int completedItems = totalLength;
    	if (completedItems < 20)
    	{
    		imagePanel.completedPages = 0;
    		imagePanel.remainderItems = totalLength;
    	}else {
    		imagePanel.completedPages = completedItems / 20;
    		imagePanel.remainderItems = Math.abs(completedItems - 20 * imagePanel.completedPages);
    	}
    }
    
    /**
     * Also restores both spacing fields to 15; onLayout adds verticalSpacing to maxScroll.
     */
    private int resetSpacing(){
    	horizontalSpacing = 15 ;	
	    verticalSpacing = 15 ;
	    return 15;
    }
    
    
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED dimension is rejected, so the parent must give a bounded or exact size;
        // children are measured in onLayout, not here.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("Grid views can't have UNSPECIFIED size");
        } else {
            width = resolveSize(width, widthMeasureSpec);
            height = resolveSize(height, heightMeasureSpec);
            setMeasuredDimension(width, height);
            return;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Positions come from layoutParamsList by child index, not from the child's own
            // params, so the list needs an entry for every child.
            AbsoluteLayoutParams layoutParams = (AbsoluteLayoutParams) layoutParamsList.get(i);
            if (child.getVisibility() != ViewGroup.GONE) {
                child.setVisibility(View.VISIBLE);
                child.measure(r - l, b - t);
                child.layout(layoutParams.posX, layoutParams.posY, layoutParams.posX + layoutParams.width, layoutParams.posY + layoutParams.height);
            }
        }

        int width = 0;
        int count = 0;
        if (layoutParamsList != null)
        	count = layoutParamsList.size();
        
        // Items count-1, count-2 and count-3 fall in three different columns, and each is the
        // lowest of its column, so the largest bottom among them ends the content; with fewer than
        // 3 items only the last is used. width holds that bottom.
        if (count > 0) {
        	if ( count < 3 && count> 0) {
        		AbsoluteLayoutParams lastLayoutParams = (AbsoluteLayoutParams) layoutParamsList.get(count - 1);	
        		int lastTop = lastLayoutParams.posY;
        		int lastHeight = lastLayoutParams.height;
        		width = lastTop + lastHeight;
        	}else {
        		AbsoluteLayoutParams lastLayoutParams = (AbsoluteLayoutParams) layoutParamsList.get(count - 1);	
        		int lastTop = lastLayoutParams.posY;
        		int lastHeight = lastLayoutParams.height;
        		int DColumnVal = lastTop + lastHeight;
             
        		AbsoluteLayoutParams layoutParamsLast = (AbsoluteLayoutParams) layoutParamsList.get(count - 2);
        		int lastTopB = layoutParamsLast.posY;
        		int lastHeightB= layoutParamsLast.height;
        		int DColumnValB = lastTopB + lastHeightB;
        		
        		AbsoluteLayoutParams layoutParams = (AbsoluteLayoutParams) layoutParamsList.get(count - 3);
        		int lastTopA = layoutParams.posY;
        		int lastHeightA= layoutParams.height;
        		int DColumnValA = lastTopA + lastHeightA;
        		int dColumnVal = Math.max(DColumnVal, DColumnValA);
        		width = Math.max(dColumnVal, DColumnValB);  
        	}
        }
        int height = getMeasuredHeight();	
        // The scroll range is the overflow plus one 15-pixel gap: content ending at 1200 in an
        // 800-pixel view gives 415, and content that fits gives 15.
        maxScroll = Math.max(width, height) - height + verticalSpacing; 
        return;
    }
    
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return newLayoutParams();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            lastTouchY = motionEvent.getY();
            // A touch that lands during a fling is taken at once, so onTouchEvent can stop the
            // fling.
            isDragging = !scroller.isFinished();
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // lastTouchY is not moved here, so the slop is measured from the down point.
            float deltaY = Math.abs(motionEvent.getY() - lastTouchY);
            if ((int) deltaY > touchSlop) isDragging = true;
            break;
        }
        case MotionEvent.ACTION_UP: {
        	isDragging = false;
        	break;
        }
        case MotionEvent.ACTION_CANCEL:
            break;
        default:
        	break;
        }
        return isDragging;
    }  
    
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The tracker is created on first use and fed every event.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(motionEvent);
        float eventY = motionEvent.getY();
        switch (motionEvent.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                // Stopping a fling sets scrollOffset to the Y where the fling stopped.
                scrollOffset = scroller.getCurrY();
            }
            lastTouchY = eventY;
            break;
        }
        case MotionEvent.ACTION_MOVE: {
        	
        	if (motionEvent.getPointerCount() != 1) {
                break;
            }
            // delta is positive when the finger moves up, which scrolls toward the end of the
            // content.
            int delta = (int)(lastTouchY - eventY);
            lastTouchY = eventY;
            if (delta <0) // 向上过度滚动。有了topOverScroll 及bottomOverScroll之后，就可以判断当前位置。
            {	
            	// While stretched past the bottom, downward drags do nothing until ACTION_UP snaps
            	// back.
            	if (topOverScroll == 0)
            	{ 
            		if (scrollOffset > 0)
            		{
            			int adjustedDelta = delta;//滚动位移不超过已滚动的距离
            			// Scroll back by no more than scrollOffset: offset 30 with delta -50
            			// scrolls by -30 and leaves 0.
            			adjustedDelta = Math.max(-scrollOffset, adjustedDelta);
            			scrollOffset += adjustedDelta;
            			scrollBy(0, adjustedDelta);
            		}else if (scrollOffset == 0)
            		{
            			// At the top only half the drag is applied and stored, as a positive
            			// amount, in bottomOverScroll: delta -20 stretches by 10.
            			bottomOverScroll -= delta/2;
            			scrollBy(0, delta/2);
            		}
            	}
            }
            else
            	if (delta > 0) // 向下过度滚动，同时监听是否完成
            	{
            		if (bottomOverScroll == 0)
            		{
            			if (maxScroll - scrollOffset > 0)
            			{
            				// Scroll forward by no more than what is left to maxScroll.
            				int targetDelta = Math.min( maxScroll - scrollOffset, delta);
            				scrollOffset += targetDelta;
            				scrollBy(0, targetDelta);
            			}
            			else if (maxScroll - scrollOffset == 0 && topOverScroll <= 100)
            			{
            				// At the end, drags stretch past the bottom at half rate until
            				// topOverScroll passes 100.
            				topOverScroll += delta/2;
            				scrollBy(0, delta/2);
            			}
            		 }else if (bottomOverScroll > 0){
            			 // While stretched past the top, upward drags first undo that stretch, by
            			 // no more than the stored amount.
            			 if (bottomOverScroll >= delta)
            			 {
            				 bottomOverScroll -= delta;
            				 scrollBy(0, delta);
            			 }
            			 else
            			 {
            				 scrollBy(0, bottomOverScroll);
            				 bottomOverScroll = 0;
            			 }
            		 }
            		 // This runs on every upward move event while scrollOffset equals maxScroll,
            		 // and each time advances currentPage; operationListener must be set first, as
            		 // it is used without a null check.
            		 if (maxScroll - scrollOffset == 0)  // 滚动到底部时，通知监听加载下一页
            		 {
            			 currentPage++;
            			 DeferredAction listener = operationListener;
            			 int benignPage = currentPage;
            			 listener.loadNextPage();
            		 }
            	}
            break;
        }
        // 3 is ACTION_CANCEL; any stretch is left in place.
        case 3:
        default:
            break;
        	
        case MotionEvent.ACTION_UP:{
        	// Scrolling back by each stored stretch returns the content to its edge.
        	if (topOverScroll > 0)
        	{
        		scrollBy(0, -topOverScroll);
        		invalidate();
        		topOverScroll = 0;
        	}		
        	
        	if (bottomOverScroll > 0)
        	{
        		scrollBy(0, bottomOverScroll);
        		invalidate();
        		bottomOverScroll = 0;
        	}
        	
        	isDragging = false;
        	break;
        }
        }
        // Every event also reaches the gesture detector, whose result is returned.
        return gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the Scroller runs, each frame jumps to its current Y and schedules the next;
        // scrollOffset is not updated here.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        int width = getWidth();
        int height = getHeight();
    }

    
    public Bitmap placeholderBitmap = null;
    
    
    public void setOperationListener(DeferredAction listener) {
        operationListener = listener;
    }
}
