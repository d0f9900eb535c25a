package unnamed;

import android.view.View;

import com.welrerio.panguso.customview.PanguHorizontalScrollView;

/**
 * Listener for click events on the previous/next arrow buttons.
 *
 */
public final class ScrollArrowClickListener implements View.OnClickListener
{
	private PanguHorizontalScrollView scrollView;
	
	/**
	 * Constructor with parameter
	 * @param scrollView the PanguHorizontalScrollView
	 */
	public ScrollArrowClickListener(PanguHorizontalScrollView scrollView)
	{
		this.scrollView = scrollView;
	}

	/**
	 * Clicked the previous/next arrow button.
	 */
	public final void onClick(View v) {
		// The arrow buttons must have ids 1 and 2. Any other id does nothing.
		switch (v.getId()) {
		case 1: // previous arrow
			// Does not wrap around, so pressing previous on the first tab does nothing.
			if (PanguHorizontalScrollView.getSelectedTab(scrollView) > 0) // if current page is NOT the first page
				PanguHorizontalScrollView.selectTab(scrollView, PanguHorizontalScrollView.getSelectedTab(scrollView) - 1); // scroll tab to previous one
			break;
		case 2: // next arrow
			// With no tab list, the next arrow does nothing.
			if (PanguHorizontalScrollView.getTabs(scrollView) != null) { // if control data is NOT null
				int count = PanguHorizontalScrollView.getTabs(scrollView).size();
				if (PanguHorizontalScrollView.getSelectedTab(scrollView) < (count - 1)) // if current page is NOT the last page
					PanguHorizontalScrollView.selectTab(scrollView, PanguHorizontalScrollView.getSelectedTab(scrollView) + 1); // scroll tab to next one
			}
			break;
		default:
			break;
		}
	}
}
