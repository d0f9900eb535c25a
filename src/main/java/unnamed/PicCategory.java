/*
 * Keeps the picture home category list as one preference string and also builds category lists
 * from an XML payload. loadCategories splits the stored "cat_list" value on ';' and then ',' into
 * name, type and mode triples. saveCategories writes the same format back, after first deleting
 * the cached home content directory. loadTimestamp and saveTimestamp keep a separate "cat_list_ts"
 * value beside the list. A list from parseCategories can be handed to saveCategories to persist
 * it.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

// 图片分类列表
public final class PicCategory {
    /**
     * Positions inside one comma-split entry; name is read from position 0 directly.
     */
    private static int INDEX_UNUSED = 0;
    private static int INDEX_TYPE = 1;
    private static int INDEX_MODE = 2;
    /**
     * name, type and mode appear in this order in every stored entry.
     */
    public String name;
    public String type;
    public String mode;

    /**
     * Returns null only when cr is null; otherwise it returns a list that may be empty. An empty
     * stored string splits into one empty entry with one part, which is skipped. Example:
     * "Nature,1,grid;City,2,list;" splits into two entries (String.split drops the trailing empty
     * piece), each giving three parts, so two categories result.
     */
    public static ArrayList loadCategories(ContentResolver cr) {
        ArrayList cats = null;
        if (cr != null) {
            String[] itemArray = PanguPrefs.getPrefString(cr, "pangu_picture_home", "cat_list", "").split(";");
            if (itemArray != null) {
                cats = new ArrayList(itemArray.length);
                for (String str : itemArray) {
                    String[] subParts = str.split(",");
                    // Only entries with exactly three parts are accepted, so a name containing a
                    // comma, such as "a,b,c,d", is dropped.
                    if (subParts.length == 3) {
                        PicCategory category = new PicCategory();
                        category.name = subParts[0];
                        category.type = subParts[INDEX_TYPE];
                        category.mode = subParts[INDEX_MODE];
                        cats.add(category);
                    }
                }
            }
        }
        return cats;
    }

    /**
     * Deleting pic_home_content removes the files that PicHotGroup and PicSearchResult cache under
     * that directory, so their content is refetched for the new category set. Each entry is
     * written as name,type,mode; which is the format loadCategories splits. A null field is
     * appended as the text "null".
     */
    public static void saveCategories(Context ctx, ArrayList cats) {
        if (cats != null && ctx != null) {
            ContentResolver cr = ctx.getContentResolver();
            String cacheDir = ctx.getCacheDir().toString();
            // Appends the separator only when it is missing, so the joined path never gets a
            // doubled separator.
            if (!cacheDir.endsWith(File.separator)) {
                cacheDir = cacheDir + File.separator;
            }
            AppUtils.deleteDir((cacheDir + "pic_home_content"));
            StringBuffer sb = new StringBuffer();
            // The raw list is cast element by element, so an element that is not a PicCategory
            // throws ClassCastException.
            for (PicCategory category : (ArrayList<PicCategory>) cats) {
                sb.append(category.name);
                sb.append(",");
                sb.append(category.type);
                sb.append(",");
                sb.append(category.mode);
                sb.append(";");
            }
            String catsStr = sb.toString();
            PanguPrefs.putPrefString(cr, "pangu_picture_home", "cat_list", catsStr == null ? "" : catsStr);
        }
    }

    /**
     * 0L is passed as the fallback when the stored value is missing or cannot be read as a long.
     */
    public static long loadTimestamp(ContentResolver cr) {
        return StringUtil.parseLongOr(PanguPrefs.getPrefString(cr, "pangu_picture_home", "cat_list_ts", ""), 0L);
    }

    /**
     * Stored as a decimal string so that loadTimestamp can parse it back; a null cr writes
     * nothing.
     */
    public static void saveTimestamp(ContentResolver cr, long time) {
        if (cr != null) {
            PanguPrefs.putPrefString(cr, "pangu_picture_home", "cat_list_ts", Long.toString(time));
        }
    }

    /**
     * Returns null for null content or when no complete category is found. Each picCategory
     * element inside list gives one category, and only one with non-empty name, type and mode is
     * kept. The list is created lazily with capacity 5.
     */
    public static ArrayList parseCategories(byte[] content) {
        ArrayList cats = null;
        if (content != null) {
            try {
                XmlParser parser = new XmlParser();
                parser.setInput(new ByteArrayInputStream(content), null);
                // Steps onto the outer element, so the loop below walks its child elements.
                parser.nextTag();
                // 2 marks a start tag
                while (2 == parser.nextTag()) {
                    String tmpStr = parser.getName();
                    // status and msg are only logged; they do not change the result.
                    if ("status".equals(tmpStr)) {
                        Log.d("PanguPictureHomeCategory", "status=" + parser.nextText());
                    } else if ("msg".equals(tmpStr)) {
                        Log.d("PanguPictureHomeCategory", "msg=" + parser.nextText());
                    } else if ("list".equals(tmpStr)) {
                        while (2 == parser.nextTag()) {
                            tmpStr = parser.getName();
                            if ("picCategory".equals(tmpStr)) {
                                PicCategory category = new PicCategory();
                                while (2 == parser.nextTag()) {
                                    tmpStr = parser.getName();
                                    // The text is read before the tag name is checked, so every
                                    // child element is consumed, including unrecognised ones.
                                    String value = parser.nextText();
                                    if (!(tmpStr == null || tmpStr.length() <= 0)) {
                                        if ("name".equals(tmpStr)) {
                                            category.name = value;
                                        } else if ("type".equals(tmpStr)) {
                                            category.type = value;
                                        } else if ("mode".equals(tmpStr)) {
                                            category.mode = value;
                                        } else {
                                            Log.e("PanguPictureHomeCategory", " Unsupported value: " + tmpStr + "=" + value);
                                        }
                                    }
                                }
                                // Drops a category with any empty or missing field, so saved
                                // entries always have three parts.
                                if (!(category.name == null || category.name.length() <= 0 || category.type == null || category.type.length() <= 0 || category.mode == null || category.mode.length() <= 0)) {
                                    Log.d("PanguPictureHomeCategory", "name: " + category.name + ", type:" + category.type + " mode:" + category.mode);
                                    if (cats == null) {
                                        cats = new ArrayList(5);
                                    }
                                    cats.add(category);
                                }
                            } else {
                                // Skips the whole subtree of an unknown element so that the
                                // following nextTag lands on the next sibling.
                                parser.skip();
                            }
                        }
                    } else {
                        parser.skip();
                    }
                }
            } catch (Exception e) {
                // Any exception ends parsing; categories collected before it are still returned.
                Log.e("PanguPictureHomeCategory", "[parseXml]", e);
            }
            if (cats != null) {
                Log.d("PanguPictureHomeCategory", "cnt: " + cats.size());
            }
        }
        return cats;
    }
}
