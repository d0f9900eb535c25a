/*
 * Holds one subscription entry and parses a reply with a standard XmlPullParser event loop rather
 * than nested nextTag loops. A dingyue start tag opens a new item, and its id, name and status
 * children fill it in. The matching end tag adds the item to the list if both id and name are
 * non-empty. A status outside any item is read into a local variable only.
 */
package unnamed;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class SubscriptionItem {
	public String id = "";

	public String name = "";

	public String status = "";

	@Override
	public final String toString() {
		return "id:" + this.id + " name:" + this.name + " status:" + this.status;
	}

	public static ArrayList parseSubscriptions(byte[] data) {
		if (data == null)
			return null;
		String status = null;
		ArrayList list = null;
		boolean inItem = false;
		SubscriptionItem item = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory
					.newPullParser();
			// The bytes are decoded with the platform default charset.
			parser.setInput(new StringReader(new String(
					data)));
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				switch (eventType) {
				// Events 2 and 3 are XmlPullParser.START_TAG and END_TAG.
				case 2:
					String tagName = parser.getName();
					if ("status".equals(tagName)) {
						// logs the previously read status before reading the new one
						Log.d("PanguMySubItem", "status=" + status);
						if (inItem && (item != null)) {
							item.status = parser.nextText();
						} else {
							status = parser.nextText();
						}
					} else if ("msg".equals(tagName)) {
						Log.d("PanguMySubItem", "msg=" + parser.nextText());
					} else if ("dingyue".equals(tagName)) {
						item = new SubscriptionItem();
						inItem = true;
					} else if ("id".equals(tagName)) {
						// An id or name tag before any dingyue leaves item null and throws; the
						// catch block turns that into a null result.
						item.id = parser.nextText();
					} else if ("name".equals(tagName)) {
						item.name = parser.nextText();
					}
					break;
				case 3:
					// Only closing dingyue tags matter here; continue still advances the loop
					// through next().
					if (!"dingyue".equals(parser.getName()))
						continue;
					if ((item != null)
							&& (item.id != null)
							&& (item.id.length() > 0)
							&& (item.name != null)
							&& (item.name.length() > 0)) {
						if (list == null) {
							list = new ArrayList(10);
						}
						list.add(item);
					}
					inItem = false;
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// Any failure discards the items collected so far and returns null.
			e.printStackTrace();
			Log.d("PanguMySubItem", "status=" + e);
			return null;
		}
		return list;
	}
}
