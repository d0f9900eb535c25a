package unnamed;

/**
 * The interface to handle event callback when scroll tab is selected.
 *
 */
public interface OnPageSelectedListener
{
	/**
	 * The event happened when scroll tab is selected.
	 * @param pageIndex the selected page index.
	 */
	public void onPageSelected(int pageIndex);
}
