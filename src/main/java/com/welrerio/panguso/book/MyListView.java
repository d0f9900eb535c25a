/*
 * A ListView subclass that only forwards the code and XML constructors, so it behaves exactly like
 * ListView.
 */
package com.welrerio.panguso.book;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of the book home (recommended books under the hot-book header).
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
