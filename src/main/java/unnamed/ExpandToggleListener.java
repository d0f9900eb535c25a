package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.BookDetailActivity;

/**
 * Switches the description between collapsedContentView and expandedContentView. The expanded
 * flag records which view is showing.
 */
public final class ExpandToggleListener implements View.OnClickListener
{
	private BookDetailActivity activity;
	
	public ExpandToggleListener(BookDetailActivity activity){
		this.activity = activity;
	}
	
	@Override
    public final void onClick(View v) {
		// When expanded is true, it becomes false and collapsedContentView is shown with the
		// drop-down icon. Otherwise the reverse happens, with the drop-up icon.
		if (BookDetailActivity.isExpanded(activity))
		{
			BookDetailActivity.setExpanded(activity, !BookDetailActivity.isExpanded(activity));
			BookDetailActivity.getDropDownIcon(activity).setImageResource(R.drawable.book_drop_down);
			Log.i("BookDetailActivity", "------contentView1.length(): " + BookDetailActivity.getCollapsedContentView(activity).length());
			BookDetailActivity.getCollapsedContentView(activity).setVisibility(View.VISIBLE);
			BookDetailActivity.getExpandedContentView(activity).setVisibility(View.GONE);
		}
		else
		{
			BookDetailActivity.setExpanded(activity, !BookDetailActivity.isExpanded(activity));
			BookDetailActivity.getDropDownIcon(activity).setImageResource(R.drawable.book_drop_up);
			BookDetailActivity.getCollapsedContentView(activity).setVisibility(View.GONE);
			BookDetailActivity.getExpandedContentView(activity).setVisibility(View.VISIBLE);
		}
	}
}
