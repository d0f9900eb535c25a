/*
 * Closes the book detail activity by calling finish, whatever view was clicked.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.BookDetailActivity;

public final class FinishClickListener implements View.OnClickListener
{
	private BookDetailActivity activity;
	
	public FinishClickListener(BookDetailActivity activity){
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View v)
    {
		activity.finish();
    }
}
