/*
 * Reacts to the end of a book icon download: on success it calls the activity's openGprs, on
 * failure it only logs an error.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.view.BookDetailActivity;

public final class BookIconCallback implements DownloadCallback
{
	private BookDetailActivity activity;
	
	public BookIconCallback(BookDetailActivity activity){
		this.activity = activity;
	}
	
	@Override
	public final void onFinished(boolean succ)
	{
		boolean ok = true;
		if (!succ)
		{
			ok = false;
			Log.e("BookDetailActivity", "--------bookIcon download error!");
		}
		if (ok)
		{
			activity.openGprs();
		}
		
	}
}
