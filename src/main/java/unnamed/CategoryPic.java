/*
 * Holds one picture entry (title, picture URL, link URL) and builds entries from an XML reply, and
 * separately derives a cache file path from a key. parsePics walks the children of the root
 * element. It logs status and msg, skips other top-level elements except list, and turns each pic
 * element under list into a CategoryPic. getPicCachePath is independent of parsing and only reads
 * the cache directory.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

public final class CategoryPic {
	public String picUrl;
	public String url;
	public String title;

	@Override
	public final String toString() {
		return "title:" + this.title + " picurl:" + this.picUrl + " url:" + this.url;
	}

	/**
	 * Builds the cache dir plus new_home_content/cat_pic_list/ plus the lowercase hex of
	 * key.hashCode(), so a hash of 255 gives the file name ff. Keys with equal hash codes share
	 * one path, and a null key throws.
	 */
	public static String getPicCachePath(Context context, String key) {
		String path = null;
		String hash = Integer.toHexString(key.hashCode()).toLowerCase();
		if ((hash != null) && (hash.length() > 0)) {
			path = context.getCacheDir().toString();
			if (!path.endsWith(File.separator)) {
				path = path + File.separator;
			}
			path = path + "new_home_content" + File.separator + "cat_pic_list"
					+ File.separator + hash;
		}
		return path;
	}

	/**
	 * Returns null both when no pic qualifies and on any parse exception; a failure discards
	 * entries already collected.
	 */
	public static ArrayList parsePics(byte[] data) {
		ArrayList list = null;
		try {
			XmlParser parser = new XmlParser();
			parser.setInput(new ByteArrayInputStream(data), null);
			// enter the root element
			parser.nextTag();
			while (2 == parser.nextTag()) {
				if ("status".equals(parser.getName())) {
					Log.d("PanguNewsCategoryPic", "status=" + parser.nextText());
					continue;
				}
				if ("msg".equals(parser.getName())) {
					Log.d("PanguNewsCategoryPic", "msg=" + parser.nextText());
					continue;
				}
				if ("list".equals(parser.getName())) {
					while (2 == parser.nextTag()) {
						if (!"pic".equals(parser.getName())) {
							continue;
						}
						CategoryPic pic = new CategoryPic();
						while (2 == parser.nextTag()) {
							String tag = parser.getName();
							String value = parser.nextText();
							if ((tag != null) && (tag.length() > 0)) {
								if ("title".equals(tag)) {
									pic.title = value;
								} else if ("picurl".equals(tag)) {
									pic.picUrl = value;
								} else if ("url".equals(tag)) {
									pic.url = value;
								} else {
									Log.e("PanguNewsCategoryPic", " Unsupported value: " + tag + "=" + value);
								}
							}
						}
						// An entry is kept only with both a title and a picture URL; url may stay
						// null.
						if ((pic.title != null) && (pic.picUrl != null)) {
							Log.d("PanguNewsCategoryPic", "" + pic);
							if (list == null) {
								list = new ArrayList(5);
							}
							list.add(pic);
						}
					}
				} else {
					parser.skip();
				}
			}
		} catch (Exception e) {
			Log.e("PanguNewsCategoryPic", "[parseXml]", e);
			list = null;
		}
		return list;
	}
}
