/*
 * Holds one home-feed entry and parses a contentlist reply into entries, keeping only those with a
 * title. parseContents walks from the root to contentlist and then to each categoryContent
 * element. It maps the lowercase child tags, such as iconurl, subid and isdingyue, onto fields and
 * skips other elements with their subtrees. getCachePath names a key's cache file directly under
 * new_home_content, one level above CategoryPic's cat_pic_list files.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

public final class HomeContent {
	public String title = "";
	public String url = "";
	public String source = "";
	public String timestamp = "";
	public String iconUrl = "";
	public String subId = "";
	public String subscribed = "";

	/**
	 * The file name is the lowercase hex of key.hashCode(), so a hash of 4096 gives 1000. A
	 * negative hash gives eight digits, for example ffffffff for -1.
	 */
	public static String getCachePath(Context context, String key) {
		String path = null;
		String hash = Integer.toHexString(key.hashCode()).toLowerCase();
		if ((hash != null) && (hash.length() > 0)) {
			path = context.getCacheDir().toString();
			if (!path.endsWith(File.separator)) {
				path = path + File.separator;
			}
			path = path + "new_home_content" + File.separator + hash;
		}
		return path;
	}

	/**
	 * Returns null for null input, when no entry has a title, or when parsing fails before any
	 * entry is added. A failure midway keeps the entries already collected.
	 */
	public static ArrayList parseContents(byte[] data) {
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
					Log.d("PanguNewsHomeContent", "status=" + parser.nextText());
					continue;
				}
				if ("msg".equals(parser.getName())) {
					Log.d("PanguNewsHomeContent", "msg=" + parser.nextText());
					continue;
				}
				if ("contentlist".equals(parser.getName())) {
					while (2 == parser.nextTag()) {
						if (!"categoryContent".equals(parser.getName())) {
							parser.skip();
							continue;
						}
						HomeContent content = new HomeContent();
						while (2 == parser.nextTag()) {
							String tag = parser.getName();
							String value = parser.nextText();
							if ((tag != null) && (tag.length() > 0)) {
								if ("title".equals(tag)) {
									content.title = value;
									Log.d("PanguNewsHomeContent", "title=" + value);
								} else if ("url".equals(tag)) {
									content.url = value;
									Log.d("PanguNewsHomeContent", "url=" + value);
								} else if ("source".equals(tag)) {
									content.source = value;
									Log.d("PanguNewsHomeContent", "source=" + value);
								} else if ("timestamp".equals(tag)) {
									content.timestamp = value;
									Log.d("PanguNewsHomeContent", "timestamp=" + value);
								} else if ("iconurl".equals(tag)) {
									content.iconUrl = value;
									Log.d("PanguNewsHomeContent", "iconurl=" + value);
								} else if ("subid".equals(tag)) {
									content.subId = value;
									Log.d("PanguNewsHomeContent", "subid=" + value);
								} else if ("isdingyue".equals(tag)) {
									content.subscribed = value;
									Log.d("PanguNewsHomeContent", "isdingyue=" + value);
								} else {
									Log.e("PanguNewsHomeContent", " Unsupported value: " + tag + "=" + value);
								}
							}
						}
						if ((content.title == null)
								|| (content.title.length() <= 0))
							continue;
						if (list == null) {
							// The capacity of 64 only presizes the list; it sets no limit.
							list = new ArrayList(64);
						}
						list.add(content);
					}
				} else {
					parser.skip();
				}
			}
		} catch (Exception e) {
			Log.e("PanguNewsHomeContent", "[parseXml]", e);
		}
		if (list != null) {
			Log.d("PanguNewsHomeContent", "cnt: " + list.size());
		}

		return list;
	}
}
