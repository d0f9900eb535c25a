package com.velbeno.pangusolib;

import android.view.View;
import android.widget.HorizontalScrollView;

public class PangusoLib {
	
	/**
	 * Method to set OverScroll Mode
	 * Set OverScrollMode as OVER_SCROLL_NEVER:
	 * Never allow a user to overscroll this view. If you set this mode, the "bounce-back" mechanism, when you scroll beyond border, will disappear.
	 * @param view the HorizontalScrollView needed to set OverScroll Mode
	 */
	public static void setHorizontalViewOverScroll(HorizontalScrollView view) {
		// Stops the bounce or glow at either end of the scroll range. The view must not be null.
		view.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}
}
