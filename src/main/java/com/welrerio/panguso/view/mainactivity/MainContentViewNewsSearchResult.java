/*
 * A FrameLayout that only stores a text size and passes visibility changes directly to the
 * superclass.
 */
package com.welrerio.panguso.view.mainactivity;

import android.widget.FrameLayout;

public class MainContentViewNewsSearchResult extends FrameLayout {

	private int textSize;
	
	public void setTextSize(int size) {
		textSize = size;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	protected MainContentViewNewsSearchResult() {
		super(null);
	}

}
