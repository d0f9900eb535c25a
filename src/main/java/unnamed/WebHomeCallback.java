/*
 * Callback base with empty methods, so a subclass overrides only the events it needs.
 */
package unnamed;

public class WebHomeCallback {

	public void onPositionSelected(int position)
	{
	}

	public void onUrlSelected(String url)
	{
	}

	public void onTitleSelected(String title)
	{
	}
}
