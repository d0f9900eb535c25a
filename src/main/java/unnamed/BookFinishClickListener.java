/*
 * Click listener that finishes the book activity given at construction, whatever view was clicked.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguBookActivity;

public final class BookFinishClickListener implements View.OnClickListener {
	
	public BookFinishClickListener(MyPanguBookActivity activity) {
		this.activity = activity;
	}
	
	@Override public final void onClick(View view) {
		activity.finish();
	}
	
	private MyPanguBookActivity activity;

}
