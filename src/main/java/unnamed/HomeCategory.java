/*
 * Represents a home category and moves category lists between parsed XML, a flat string in the
 * pangu_news_home preference group, and HomeCategory objects. parseCategories builds the list from
 * a server reply. saveCategories clears the cached new_home_content directory and stores the list
 * as id,name,type entries joined by ";", which loadCategoriesFromSettings splits back into
 * objects. A separate key, cat_list_ts, holds a long written and read by the timestamp pair.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class HomeCategory {
	public String id = "";
	public String name = "";
	public String type = "";
	// positions of the fields in a stored "id,name,type" entry
	private static int ID_INDEX = 0;
	private static int NAME_INDEX = 1;
	private static int TYPE_INDEX = 2;

	/**
	 * Does nothing for a null resolver; the long is stored as its decimal string.
	 */
	public static void saveCategoriesTimestamp(ContentResolver resolver,
			long timestamp) {
		if (resolver == null)
			return;
		PanguPrefs.putPrefString(resolver, "pangu_news_home",
				"cat_list_ts", Long.toString(timestamp));
	}

	/**
	 * Deleting new_home_content removes the files that HomeContent.getCachePath and
	 * CategoryPic.getPicCachePath place under it each time the list is saved. Two categories
	 * serialize as, for example, "1,News,a;2,Sports,b;".
	 */
	public static void saveCategories(Context context, ArrayList categories) {
		if ((categories == null) || (context == null))
			return;
		ContentResolver resolver = context.getContentResolver();
		String cacheDir = context.getCacheDir().toString();
		if (!cacheDir.endsWith(File.separator)) {
			cacheDir = cacheDir + File.separator;
		}
		
		String contentDir = cacheDir + "new_home_content";
		AppUtils.deleteDir(contentDir);
		StringBuffer buffer = new StringBuffer();
		Iterator iterator = categories.iterator();
		while (iterator.hasNext()) {
			HomeCategory category = (HomeCategory) iterator.next();
			buffer.append(category.id);
			buffer.append(",");
			buffer.append(category.name);
			buffer.append(",");
			buffer.append(category.type);
			buffer.append(";");
		}
		String serialized = buffer.toString();
		if (serialized == null) {
			serialized = "";
		}
		PanguPrefs.putPrefString(resolver, "pangu_news_home",
				"cat_list", serialized);
	}

	/**
	 * Reads the stored string with an empty default and converts it with parseLongOr, passing 0 as
	 * the fallback.
	 */
	public static long loadCategoriesTimestamp(ContentResolver resolver) {
		return StringUtil.parseLongOr(PanguPrefs.getPrefString(resolver, "pangu_news_home",
				"cat_list_ts", ""), 0L);
	}

	public static ArrayList loadCategoriesFromSettings(ContentResolver resolver) {
		if (resolver == null)
			return null;
		String stored = PanguPrefs.getPrefString(resolver, "pangu_news_home",
				"cat_list", "");
		// An empty stored string splits into one empty entry and yields an empty list. A string
		// holding only separators, such as ";", splits into zero entries and returns null.
		String[] entries = stored.split(";");
		if ((entries == null) || (entries.length <= 0))
			return null;
		ArrayList list = new ArrayList(entries.length);
		for (int j = 0; j < entries.length; j++) {
			String entry = entries[j];
			String[] parts = entry.split(",");
			// Entries that do not split into exactly three parts are dropped. "1,,a" still gives
			// three parts, but "1,News," gives two because split removes trailing empty strings,
			// so that entry is lost.
			if ((parts.length == 3)) {
				HomeCategory category = new HomeCategory();

				category.id = parts[ID_INDEX];
				category.name = parts[NAME_INDEX];
				category.type = parts[TYPE_INDEX];
				list.add(category);
			}
		}
		return list;
	}

	public static ArrayList parseCategories(byte[] data) {
		ArrayList list = null;
		try {
			XmlParser parser = new XmlParser();
			parser.setInput(new ByteArrayInputStream(data), null);
			// enter the root element
			parser.nextTag();
			while (2 == parser.nextTag()) {
				if ("status".equals(parser.getName())) {
					Log.d("PanguNewsHomeCategory", "status=" + parser.nextText());
					continue;
				}
				if ("msg".equals(parser.getName())) {
					Log.d("PanguNewsHomeCategory", "msg=" + parser.nextText());
					continue;
				}
				if ("categorylist".equals(parser.getName())) {
					while (2 == parser.nextTag()) {
						if (!"category".equals(parser.getName())) {
							continue;
						}
						HomeCategory category = new HomeCategory();
						while (2 == parser.nextTag()) {
							String tag = parser.getName();
							String value = parser.nextText();
							if ((tag != null) && (tag.length() > 0)) {
								if ("name".equals(tag)) {
									category.name = value;
								} else if ("id".equals(tag)) {
									category.id = value;
								} else if ("type".equals(tag)) {
									category.type = value;
								} else {
									Log.e("PanguNewsHomeCategory", " Unsupported value: " + tag + "=" + value);
								}
							}
						}
						// Categories missing an id or a name are discarded; type may stay empty.
						if ((category.id == null)
								|| (category.id.length() <= 0)
								|| (category.name == null)
								|| (category.name.length() <= 0))
							continue;
						Log.d("PanguNewsHomeCategory", "cat: " + category.id + ", name:" + category.name);
						if (list == null) {
							list = new ArrayList(5);
						}
						list.add(category);
					}
				} else {
					parser.skip();
				}
			}
		} catch (Exception e) {
			Log.e("PanguNewsHomeCategory", "[parseXml]", e);
			list = null;
		}
		return list;
	}
}
