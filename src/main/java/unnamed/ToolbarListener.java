/*
 * Five independent no-op hooks, one per toolbar button, with no state shared between them.
 */
package unnamed;

/**
 * Buttons of the bottom toolbar. Default callbacks do nothing, so subclasses override only the
 * buttons they handle.
 */
public class ToolbarListener {
	public void onPrev() {}
	public void onNext() {}
	public void onRefresh() {}
	public void onHome() {}
	public void onFont() {}
}
