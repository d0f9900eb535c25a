package com.welrerio.panguso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * <p>
 * A layout view distribute sub views horizontally filled like the weight of
 * linear layout.
 * </p>
 */
public class BqsHoriFilledLinearLayout extends LinearLayout {

	/**
	 * Create a filled horizontal layout.
	 * 
	 * @param context
	 *            The application's environment.
	 */
	public BqsHoriFilledLinearLayout(Context context) {
		super(context);
		super.setOrientation(HORIZONTAL);
	}

	public BqsHoriFilledLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOrientation(HORIZONTAL);
	}

	// fix the size of width like part between sub views have equal width;
	// the last child takes the remainder
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Let LinearLayout measure first, so this view's measured width and each child's height
		// are known.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Null or GONE children get no share of the width.
		int visibleChildCount = this.getChildCount();
		for (int i = 0, count = this.getChildCount(); i < count; ++i) {
			View child = this.getChildAt(i);
			if (child == null || View.GONE == child.getVisibility())
				--visibleChildCount;
			else
				child.getMeasuredWidth();
		}

		if (visibleChildCount > 0) {
			// Example: inner width 100 with 3 visible children gives 33 each, and the last gets 33
			// + 1 = 34.
			int childWidth = Math.max(0, (this.getMeasuredWidth()
					- getPaddingLeft() - getPaddingRight())
					/ visibleChildCount);
			int lastChildWidth = childWidth;
			if (childWidth * visibleChildCount < (this.getMeasuredWidth()
					- getPaddingLeft() - getPaddingRight()))
				lastChildWidth += (this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight()
						- visibleChildCount * childWidth);
			for (int i = 0, count = this.getChildCount(); i < count; ++i) {
				View child = this.getChildAt(i);
				if (child == null || View.GONE == child.getVisibility())
					continue;
				else if (i == count - 1) {
					// Heights keep their first-pass values, now fixed with EXACTLY.
					child.measure(MeasureSpec.makeMeasureSpec(lastChildWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							child.getMeasuredHeight(), MeasureSpec.EXACTLY));
				} else
					child.measure(MeasureSpec.makeMeasureSpec(childWidth,
							MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
							child.getMeasuredHeight(), MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Positions children using the widths fixed in onMeasure.
		super.onLayout(changed, left, top, right, bottom);
	}
}
