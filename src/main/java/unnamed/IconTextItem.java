/*
 * Pairs an icon resource id with a text resource id for one list row.
 */
package unnamed;

public final class IconTextItem {
	public int iconRes;
	public int textRes;

	public IconTextItem() {
	}
	
	public IconTextItem(int icon, int text) {
		iconRes = icon;
		textRes = text;
	}
}
