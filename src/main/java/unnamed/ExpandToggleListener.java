package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.BookDetailActivity;

/**
 * Switches the description between contentView1 and contentView2. The loaded flag records which
 * view is showing.
 */
public final class ExpandToggleListener implements View.OnClickListener
{
	private BookDetailActivity activity;
	
	public ExpandToggleListener(BookDetailActivity activity){
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View v) {
		// When loaded is true, it becomes false and contentView1 is shown with the drop-down icon.
		// Otherwise the reverse happens, with the drop-up icon.
		if (BookDetailActivity.isLoaded(activity))
		{
			BookDetailActivity.setLoaded(activity, !BookDetailActivity.isLoaded(activity));
			BookDetailActivity.getDropDownIcon(activity).setImageResource(R.drawable.book_drop_down);
			Log.i("BookDetailActivity", "------contentView1.length(): " + BookDetailActivity.getContentView1(activity).length());
			BookDetailActivity.getContentView1(activity).setVisibility(View.VISIBLE);
			BookDetailActivity.getContentView2(activity).setVisibility(View.GONE);
		}
		else
		{
			BookDetailActivity.setLoaded(activity, !BookDetailActivity.isLoaded(activity));
			BookDetailActivity.getDropDownIcon(activity).setImageResource(R.drawable.book_drop_up);
			BookDetailActivity.getContentView1(activity).setVisibility(View.GONE);
			BookDetailActivity.getContentView2(activity).setVisibility(View.VISIBLE);
		}
	}
}
