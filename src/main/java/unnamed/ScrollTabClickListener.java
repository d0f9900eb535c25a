package unnamed;

import android.view.View;

import com.welrerio.panguso.customview.PanguHorizontalScrollView;

/**
 * Listener for click events on a scroll tab.
 *
 */
public final class ScrollTabClickListener implements View.OnClickListener
{
	private PanguHorizontalScrollView scrollView;
	
	/**
	 * Constructor with parameter
	 * @param scrollView the PanguHorizontalScrollView.
	 */
	public ScrollTabClickListener(PanguHorizontalScrollView scrollView)
	{
		this.scrollView = scrollView;
	}
	
	/**
	 * Clicked a tab; its tag holds the tab index.
	 */
	public final void onClick(View v) 
	{
		if (v != null)
		{
			// The tag must be an Integer. Views with no tag are ignored, but a tag of another type
			// throws ClassCastException.
			Integer tag = (Integer)v.getTag();
			if (tag != null)
				PanguHorizontalScrollView.selectTab(scrollView, tag.intValue());
		}
	}
}
