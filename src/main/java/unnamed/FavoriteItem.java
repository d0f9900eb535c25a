/*
 * Models a saved favorite and parses a server XML reply into a list of them. parseFavorites
 * descends from the root to favlist and then to each Favo element, copying known child tags into a
 * fresh FavoriteItem. Along the way it logs status, msg and total and skips any other element with
 * its subtree. Fields start as empty strings, so tags that are absent leave no nulls behind.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public final class FavoriteItem {
	public String title = "";
	public String id = "";
	public String tags = "";
	public String keyword = "";
	public String url = "";
	public String memo = "";
	/**
	 * The default 1 remains only when a Favo element has no type tag.
	 */
	public int type = 1;
	public String date = "";
	public boolean enabled = false;

	@Override
	public final String toString() {
		return "[title:" + title + ",id:" + id + ",tags:" + tags + ",kw:" + keyword
				+ ",url:" + url + ",memo:" + memo + ",type:" + type + ",date:" + date + "]";
	}

	/**
	 * Returns null for null input or when no item qualifies. An exception does not clear the list,
	 * so a reply cut off midway still returns the items read before the failure.
	 */
	public static ArrayList parseFavorites(byte[] data) {
		if (data == null)
			return null;
		ArrayList list = null;
		try {
			XmlParser parser = new XmlParser();
			parser.setInput(new ByteArrayInputStream(data), null);
			// enter the root element
			parser.nextTag();
			while (2 == parser.nextTag()) {
				if ("status".equals(parser.getName())) {
					Log.d("PanguFavoriteItem", "status=" + parser.nextText());
					continue;
				}
				if ("msg".equals(parser.getName())) {
					Log.d("PanguFavoriteItem", "msg=" + parser.nextText());
					continue;
				}
				if ("total".equals(parser.getName())) {
					Log.d("PanguFavoriteItem", "total=" + parser.nextText());
					continue;
				}
				
				if ("favlist".equals(parser.getName())) {
					Log.d("PanguFavoriteItem", "<favlist>");
					while (2 == parser.nextTag()) {
						if (!"Favo".equals(parser.getName())) {
							// Non-Favo children are skipped with their whole subtree, so their
							// inner tags are never read as Favo fields.
							parser.skip();
							continue;
						}
						FavoriteItem item = new FavoriteItem();
						Log.d("PanguFavoriteItem", "<Favo>");
						while (2 == parser.nextTag()) {
							String tag = parser.getName();
							String value = parser.nextText();
							if ((tag != null) && (tag.length() > 0)) {
								if ("title".equals(tag)) {
									item.title = value;
									Log.d("PanguFavoriteItem", "title: " + value);
								} else if ("url".equals(tag)) {
									item.url = value;
									Log.d("PanguFavoriteItem", "url: " + value);
								} else if ("id".equals(tag)) {
									item.id = value;
									Log.d("PanguFavoriteItem", "id: " + value);
								} else if ("tags".equals(tag)) {
									item.tags = value;
									Log.d("PanguFavoriteItem", "tags: " + value);
								} else if ("keyword".equals(tag)) {
									item.keyword = value;
									Log.d("PanguFavoriteItem", "keyword: " + value);
								} else if ("memo".equals(tag)) {
									item.memo = value;
									Log.d("PanguFavoriteItem", "memo: " + value);
								} else if ("type".equals(tag)) {
									item.type = StringUtil.parseIntOr(value, 0);
									Log.d("PanguFavoriteItem", "type: " + value);
								} else if ("date".equals(tag)) {
									item.date = value;
									Log.d("PanguFavoriteItem", "date: " + value);
								} else {
									Log.e("PanguFavoriteItem", " Unsupported value: " + tag + "=" + value);
								}
							}
						}
						// An item is kept only with a non-empty title and id; url, tags and the
						// other fields may stay empty.
						if ((item.title != null)
								&& (item.title.length() > 0)
								&& (item.id != null)
								&& (item.id.length() > 0)) {
							Log.d("PanguFavoriteItem", "item: " + item.title + ", url:" + item.url);
							if (list == null) {
								list = new ArrayList(5);
							}
							list.add(item);
						}
						Log.d("PanguFavoriteItem", "</Favo>");
					}
					Log.d("PanguFavoriteItem", "</favlist>");
				} else {
					parser.skip();
				}
			}
		} catch (Exception e) {
			Log.e("PanguFavoriteItem", "[parseXml]", e);
		}
		return list;
	}
}
