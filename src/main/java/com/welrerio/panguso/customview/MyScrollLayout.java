/*
 * Horizontal pager that lays its children in one row and moves between them by scrolling its own
 * content. onInterceptTouchEvent takes over gestures that pass the touch slop. onTouchEvent drags
 * the scroll position, and on release it picks a page by fling speed or by nearest position.
 * snapToPage then starts a Scroller, which computeScroll advances frame by frame. Layout, snapping
 * and the listener all share currentPage, and the listener hears only real page changes.
 */
package com.welrerio.panguso.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import unnamed.OnGuidePageListener;

/**
 * The first-run guide: its children are full-size pages side by side; a swipe moves one page and
 * snaps, and the listener hears the page that is shown.
 */
public class MyScrollLayout extends ViewGroup {

    /**
     * Pixels per second that a release must exceed to count as a fling.
     */
    private static final int SNAP_VELOCITY = 600;

    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int currentPage = 0;
    private float lastMotionX;
    private float downX;
    private boolean dragging = false;
    private int touchSlop;
    private OnGuidePageListener pageListener;

    public MyScrollLayout(Context context) {
        super(context);
        init(context);
    }

    public MyScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGuidePageListener(OnGuidePageListener listener) {
        pageListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child gets the parent's own specs, so with exact specs every page is exactly as
            // large as this view.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int width = child.getMeasuredWidth();
                // GONE children take no room; the rest sit edge to edge, and each page starts at
                // the sum of the earlier widths.
                child.layout(left, 0, left + width, child.getMeasuredHeight());
                left += width;
            }
        }
        if (changed) {
            // After a size change the scroll is reset, so the current page stays in view at the
            // new width.
            scrollTo(currentPage * getWidth(), 0);
        }
    }

    public void snapToPage(int page) {
        // Clamped to valid pages; with no children, min gives -1 and max lifts it to 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        int delta = page * getWidth() - getScrollX();
        if (delta != 0) {
            // The duration is two milliseconds per pixel. With width 1080, going from scrollX 300
            // to page 1 moves delta 780 over 1560 ms.
            scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
            invalidate();
        }
        // The listener is called once per change, when the animation starts rather than when it
        // ends.
        if (page != currentPage) {
            currentPage = page;
            if (pageListener != null) {
                pageListener.onGuidePageSelected(page);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Called during drawing; each step scrolls and requests another frame until the Scroller
        // reports it is done.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastMotionX = downX = ev.getX();
            // A touch during a running snap is taken at once, so the finger can catch the page.
            dragging = !scroller.isFinished();
            break;
        case MotionEvent.ACTION_MOVE:
            // Only horizontal travel from the down point counts; vertical moves never start a drag
            // here.
            if (Math.abs(ev.getX() - downX) > touchSlop) {
                dragging = true;
            }
            break;
        default:
            // Up, cancel and every other action end any drag.
            dragging = false;
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Stopping the snap leaves the page where the finger caught it.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            // Moving the finger left gives a positive delta and scrolls toward later pages; the
            // result stays between 0 and the last page's offset. After interception, the first
            // move is measured from the down point, since lastMotionX was last set there.
            int deltaX = (int) (lastMotionX - x);
            lastMotionX = x;
            int max = (getChildCount() - 1) * getWidth();
            int next = Math.max(0, Math.min(getScrollX() + deltaX, max));
            scrollTo(next, 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Velocity is in pixels per second; positive means the finger moved right, which goes
            // back a page.
            velocityTracker.computeCurrentVelocity(1000);
            int velocityX = (int) velocityTracker.getXVelocity();
            if (velocityX > SNAP_VELOCITY && currentPage > 0) {
                snapToPage(currentPage - 1);
            } else if (velocityX < -SNAP_VELOCITY && currentPage < getChildCount() - 1) {
                snapToPage(currentPage + 1);
            } else if (getWidth() > 0) {
                // Picks the nearest page by rounding: width 1000 and scrollX 1600 give (1600 +
                // 500) / 1000 = 2. The width check avoids division by zero.
                snapToPage((getScrollX() + getWidth() / 2) / getWidth());
            }
            // The tracker is released here and obtained again on the first event of the next
            // gesture.
            velocityTracker.recycle();
            velocityTracker = null;
            dragging = false;
            break;
        }
        return true;
    }
}
