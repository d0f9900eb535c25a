/*
 * Builds a horizontal tab strip: a RelativeLayout with a left arrow, a right arrow, and between
 * them a HorizontalScrollView whose LinearLayout holds one inflated tab view per string passed to
 * setAdapter. Tab views and arrows share two click listener objects built with this view. The
 * static accessors give outside code the tab list, the selected index and selectTab. selectTab
 * restores the old tab's background, highlights the new one, scrolls it into view and passes its
 * index to the SearchRecommendHelper. setTabId only takes effect on the highlight when it runs
 * before setAdapter.
 */
package com.welrerio.panguso.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrerio.panguso.R;

import java.util.ArrayList;

import unnamed.ErrorMessages;
import unnamed.ScrollArrowClickListener;
import unnamed.ScrollTabClickListener;
import unnamed.SearchRecommendHelper;

public class PanguHorizontalScrollView extends RelativeLayout {

    private Context context;
    private HorizontalScrollView scrollView;
    private LinearLayout tabContainer;
    /**
     * Raw list of tab labels; setAdapter casts each item to CharSequence, so items must be text.
     */
    private ArrayList tabs;
    private SearchRecommendHelper tabSelectedListener;
    private ImageView leftArrow;
    private ImageView rightArrow;
    /**
     * Index of the highlighted tab, starting at 0; selectTab clamps it into range, setTabId and
     * setAdapter do not.
     */
    private int selectedTab;
    private OnClickListener tabClickListener;
    private OnClickListener arrowClickListener;

    public PanguHorizontalScrollView(Context context1) {
        super(context1);
        selectedTab = 0;
        tabClickListener = new ScrollTabClickListener(this);
        arrowClickListener = new ScrollArrowClickListener(this);
        context = context1;
        initViews();
    }

    public PanguHorizontalScrollView(Context context1, AttributeSet attributeset) {
        super(context1, attributeset);
        selectedTab = 0;
        tabClickListener = new ScrollTabClickListener(this);
        arrowClickListener = new ScrollArrowClickListener(this);
        context = context1;
        initViews();
    }

    private void initViews() {
        leftArrow = new ImageView(context);
        leftArrow.setBackgroundResource(R.drawable.newshome_left_arrow);
        // Ids 1 and 2 are what the scroll view's layout rules refer to, so they must stay distinct
        // and match those rules.
        leftArrow.setId(1);
        leftArrow.setOnClickListener(arrowClickListener);
        rightArrow = new ImageView(context);
        rightArrow.setBackgroundResource(R.drawable.newhome_right_arrow);
        rightArrow.setId(2);
        rightArrow.setOnClickListener(arrowClickListener);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        scrollView = new HorizontalScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setSmoothScrollingEnabled(true);
        setBackgroundResource(R.drawable.newshome_tabsline_bg);
        // -2 is WRAP_CONTENT; rule 9 is ALIGN_PARENT_LEFT and -1 is RelativeLayout.TRUE. The right
        // arrow uses rule 11, ALIGN_PARENT_RIGHT.
        LayoutParams layoutparams = new LayoutParams(-2, -2);
        layoutparams.addRule(9, -1);
        addView(leftArrow, layoutparams);
        LayoutParams layoutparams1 = new LayoutParams(-2, -2);
        layoutparams1.addRule(11, -1);
        addView(rightArrow, layoutparams1);
        LayoutParams layoutparams2 = new LayoutParams(-1, -2);
        scrollView.addView(tabContainer, layoutparams2);
        // The scroll view sits between the left arrow (id 1) and the right arrow (id 2)
        LayoutParams layoutparams3 = new LayoutParams(-1, -2);
        // Rule 0 is LEFT_OF and rule 1 is RIGHT_OF, and the width is -1 (MATCH_PARENT), so the
        // scroll view fills exactly the gap between the arrows.
        layoutparams3.addRule(0, 2);
        layoutparams3.addRule(1, 1);
        addView(scrollView, layoutparams3);
    }

    public static void selectTab(PanguHorizontalScrollView panguhorizontalscrollview, int i) {
        // A null or empty tab list makes the call do nothing, and the listener is not notified.
        if (panguhorizontalscrollview.tabs != null && panguhorizontalscrollview.tabs.size() != 0) {
            int j = panguhorizontalscrollview.tabs.size();
            // Clamps the request into the valid range: with 5 tabs, 7 becomes 4 and -2 becomes 0.
            int k = Math.max(0, Math.min(i, j - 1));
            View view;
            // The previous tab gets its plain background back; the last tab uses the "_last"
            // drawable variant.
            if ((view = panguhorizontalscrollview.tabContainer.getChildAt(panguhorizontalscrollview.selectedTab)) != null)
                if (panguhorizontalscrollview.selectedTab == j - 1)
                    view.setBackgroundResource(R.drawable.newshome_tab_bg_last);
                else
                    view.setBackgroundResource(R.drawable.newshome_tab_bg);
            View view1;
            if ((view1 = panguhorizontalscrollview.tabContainer.getChildAt(k)) != null && k == j - 1)
                view1.setBackgroundResource(R.drawable.newshome_tab_selected_bg_last);
            else if (view1 != null)
                view1.setBackgroundResource(R.drawable.newshome_tab_selected_bg);
            if (view1 != null) {
                // Scroll so that the newly selected tab is fully visible
                ViewGroup viewgroup = panguhorizontalscrollview.tabContainer;
                Rect rect = new Rect();
                view1.getDrawingRect(rect);
                // This puts the tab's rectangle in the scroll view's content coordinates, the same
                // space as the scroll view's drawing rect, whose left edge equals scrollX.
                panguhorizontalscrollview.scrollView.offsetDescendantRectToMyCoords(view1, rect);
                Rect rect1 = new Rect();
                panguhorizontalscrollview.scrollView.getDrawingRect(rect1);
                int l = viewgroup.getPaddingLeft();
                int i1 = viewgroup.getPaddingRight();
                int k1 = panguhorizontalscrollview.scrollView.getScrollX();
                // Only tabs narrower than the viewport are scrolled to. Example: viewport 300 wide
                // at scrollX 100 gives [100,400]; a tab at [420,500] with no padding gives target
                // 500-300=200, and a tab at [40,120] gives target 40.
                if (rect.width() < rect1.width())
                    if (rect.left < l + rect1.left)
                        k1 = Math.max(0, rect.left - l);
                    else
                    if (rect.right > rect1.right)
                        k1 = Math.max(0, (rect.right + i1) - rect1.width());
                // smoothScrollTo runs only when the target differs from the current offset.
                if (k1 != panguhorizontalscrollview.scrollView.getScrollX()) {
                    panguhorizontalscrollview.scrollView.smoothScrollTo(k1, 0);
                    panguhorizontalscrollview.scrollView.requestLayout();
                }
            }
            // Updated only after the old background has been restored, because that step needs the
            // previous index.
            panguhorizontalscrollview.selectedTab = k;
            // The listener is called with the clamped index, even when it equals the previous
            // selection.
            if (panguhorizontalscrollview.tabSelectedListener != null)
                panguhorizontalscrollview.tabSelectedListener.selectPage(panguhorizontalscrollview.selectedTab);
        }
    }

    public static ArrayList getTabs(PanguHorizontalScrollView panguhorizontalscrollview) {
        return panguhorizontalscrollview.tabs;
    }

    public static int getSelectedTab(PanguHorizontalScrollView panguhorizontalscrollview) {
        return panguhorizontalscrollview.selectedTab;
    }

    public void setAdapter(ArrayList arraylist, int i, SearchRecommendHelper searchrecommendhelper) {
        // A null or empty list is ignored, and the existing tabs and listener stay in place.
        if (arraylist != null && arraylist.size() != 0) {
            tabContainer.removeAllViews();
            tabs = null;
            tabSelectedListener = searchrecommendhelper;
            tabs = arraylist;
            int j = tabs.size();
            for (int k = 0; k < j; k++) {
                View view = View.inflate(context, R.layout.news_home_top_tab_item, null);
                TextView textview = (TextView) view.findViewById(R.id.textview);
                // Each label is cast to CharSequence; its size is converted from the inflated
                // view's default size using the int argument.
                textview.setText((CharSequence) tabs.get(k));
                textview.setTextSize(ErrorMessages.convertTextSize(context, i, textview.getTextSize()));
                // The tag stores the tab's index for the shared tab click listener.
                view.setTag(new Integer(k));
                view.setOnClickListener(tabClickListener);
                // Uses the current selectedTab without clamping; if it is past the end, no tab is
                // drawn as selected.
                if (k == selectedTab)
                    if (k == j - 1)
                        view.setBackgroundResource(R.drawable.newshome_tab_selected_bg_last);
                    else
                        view.setBackgroundResource(R.drawable.newshome_tab_selected_bg);
                else
                if (k == j - 1)
                    view.setBackgroundResource(R.drawable.newshome_tab_bg_last);
                else
                    view.setBackgroundResource(R.drawable.newshome_tab_bg);
                // Each tab is as wide as its content and fills the strip's height.
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-2, -1);
                tabContainer.addView(view, layoutparams);
            }

            tabContainer.requestLayout();
        }
    }

    /**
     * Only stores the index: nothing is redrawn and the listener is not told. It sets the
     * highlight for the next setAdapter and the tab selectTab restores next.
     */
    public void setTabId(int i) {
        selectedTab = i;
    }

}
