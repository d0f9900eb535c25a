/*
 * Opens the activity's drop-down menu on a book icon click.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.BookDetailActivity;

public final class BookIconClickListener implements View.OnClickListener
{
	private BookDetailActivity activity;
	
	public BookIconClickListener(BookDetailActivity activity){
		this.activity = activity;
	}

	@Override
    public final void onClick(View v)
    {
		// getContentId must not return null, since equals is called on it; an empty id keeps the
		// menu closed.
		if (!BookDetailActivity.getContentId(activity).equals(""))
			activity.showDropDownMenu();
	}
    
}
