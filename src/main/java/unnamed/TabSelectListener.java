/*
 * Empty base listener that subclasses override for the events they need.
 */
package unnamed;

/** Tab selected事件监听器 */
public class TabSelectListener {
	public void onUserTabSelected() {
	}

	public void onTabSelected(int tabId, boolean fromLogoTab) {
	}
}
