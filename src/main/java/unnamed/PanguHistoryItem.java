/*
 * Represents one search history entry and turns the server's XML reply into a list of them.
 * parseHistory walks the tags with XmlParser: it logs status, msg and total, descends into
 * historyList and builds an item from each history element's child texts. Other elements are
 * skipped, and only complete items are kept, in a list created when the first one is kept.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public final class PanguHistoryItem {
	public String searchId = "";
	public String rowId = "";
	/**
	 * Filled by parseHistory but read only by toString.
	 */
	private String keyword = "";
	public String title = "";
	public String time = "";
	public String url = "";
	public boolean enabled = false;

	@Override
	public final String toString() {
		return "[title:" + this.title + ",sid:" + this.searchId + ",rid:" + this.rowId
				+ ",kw:" + this.keyword + ",url:" + this.url + ",tm:" + this.time + "]";
	}

	/**
	 * Returns null for null data or when no entry is kept. If parsing fails midway, the entries
	 * read so far are returned.
	 */
	public static ArrayList parseHistory(byte[] data) {
		if (data == null)
			return null;
		ArrayList list = null;
		try {
			XmlParser parser = new XmlParser();
			parser.setInput(new ByteArrayInputStream(data), null);
			// enter the root element
			parser.nextTag();
			// Each nested loop reads one depth: the root's children, then historyList's children,
			// then the fields of one history element.
			while (2 == parser.nextTag()) {
				if ("status".equals(parser.getName())) {
					Log.d("PanguHistoryItem", "status=" + parser.nextText());
				} else if ("msg".equals(parser.getName())) {
					Log.d("PanguHistoryItem", "msg=" + parser.nextText());
				} else if ("total".equals(parser.getName())) {
					Log.d("PanguHistoryItem", "total=" + parser.nextText());
				} else if ("historyList".equals(parser.getName())) {
					while (2 == parser.nextTag()) {
						// Any other child of historyList is passed to skip, and the loop moves on
						// to the next sibling.
						if (!"history".equals(parser.getName())) {
							parser.skip();
							continue;
						}
						PanguHistoryItem item = new PanguHistoryItem();
						while (2 == parser.nextTag()) {
							String tag = parser.getName();
							// The text is read for every field, known or not, so an unknown tag
							// such as <foo>x</foo> is logged as "foo=x" and ignored.
							String value = parser.nextText();
							if ((tag != null) && (tag.length() > 0)) {
								if ("title".equals(tag)) {
									item.title = value;
								} else if ("url".equals(tag)) {
									item.url = value;
								} else if ("searchId".equals(tag)) {
									item.searchId = value;
								} else if ("rowid".equals(tag)) {
									item.rowId = value;
								} else if ("keyWord".equals(tag)) {
									item.keyword = value;
								} else if ("time".equals(tag)) {
									item.time = value;
								} else {
									Log.e("PanguHistoryItem", " Unsupported value: " + tag + "=" + value);
								}
							}
						}
						Log.d("PanguHistoryItem", "item: " + item);
						// An entry is kept only with a non-empty title, searchId and rowId. The
						// URL and time may stay empty.
						if ((item.title == null)
								|| (item.title.length() <= 0)
								|| (item.searchId == null)
								|| (item.searchId.length() <= 0)
								|| (item.rowId == null)
								|| (item.rowId.length() <= 0))
							continue;
						if (list == null) {
							list = new ArrayList(5);
						}
						list.add(item);
					}
				} else {
					parser.skip();
				}
			}
		} catch (Exception e) {
			// An item still being built when the exception hits is lost, because an item is added
			// only after its fields are read and checked.
			Log.e("PanguHistoryItem", "[parseXml]", e);
		}
		return list;
	}
}
