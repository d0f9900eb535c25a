/*
 * Holds hot picture groups parsed from XML and caches the raw XML on disk per key. saveGroups
 * writes the response bytes to a file under pic_home_content/<key>/image_entity_data/<filename>.
 * loadGroups reads the same path and runs parseGroups again, so the cached content is reparsed on
 * every load. Because the path lies under pic_home_content, PicCategory.saveCategories removes
 * these files when it saves a category list.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

// 热点图集
public final class PicHotGroup {
    public String title;
    public int height;
    public int width;
    public String paragraph;
    public String imageUrl;
    public int reservedA;
    public int reservedB;

    /**
     * Fields that the XML does not supply keep these empty or zero values instead of null.
     */
    public PicHotGroup() {
        this.title = "";
        this.height = 0;
        this.width = 0;
        this.paragraph = "";
        this.imageUrl = "";
        this.reservedA = 0;
        this.reservedB = 0;
    }

    /**
     * Returns null for a null or empty key. Example: cache dir "/data/c", key "k1" and filename
     * "f" give "/data/c/pic_home_content/k1/image_entity_data/f". ctx is used only when key is
     * non-empty.
     */
    private static String groupFilePath(Context ctx, String key, String filename) {
        String groupFilePath = null;
        if (!TextUtils.isEmpty(key)) {
            String cacheDir = ctx.getCacheDir().toString();
            if (!cacheDir.endsWith(File.separator)) {
                cacheDir = cacheDir + File.separator;
            }
            groupFilePath = (((cacheDir + "pic_home_content") + File.separator) + key) + File.separator + "image_entity_data" + File.separator + filename;
        }
        return groupFilePath;
    }

    /**
     * Returns false for null content, ctx or key; otherwise it returns the result of
     * FileStore.writeFile. filename is not checked here.
     */
    public static boolean saveGroups(Context ctx, String key, byte[] content, String filename) {
        if (content == null || ctx == null || key == null) {
            return false;
        }
        return FileStore.writeFile(groupFilePath(ctx, key, filename), content);
    }

    /**
     * Reads the file at the same path that saveGroups wrote and parses it.
     */
    public static ArrayList loadGroups(Context ctx, String key, String filename) {
        return parseGroups(FileStore.readFile(groupFilePath(ctx, key, filename)));
    }

    /**
     * Returns null for null content or when no group has a title. Each group element inside list
     * gives one group, kept only if its title is non-empty. The list is created lazily with
     * capacity 20.
     */
    public static ArrayList parseGroups(byte[] content) {
        ArrayList groups = null;
        if (content != null) {
            try {
                XmlParser parser = new XmlParser();
                parser.setInput(new ByteArrayInputStream(content), null);
                // Steps onto the outer element, so the loop walks its children.
                parser.nextTag();
                // 2 marks a start tag
                while (2 == parser.nextTag()) {
                    String tagName = parser.getName();
                    if ("status".equals(tagName)) {
                        Log.d("PanguPicHotGroup", "status=" + parser.nextText());
                    } else if ("msg".equals(tagName)) {
                        Log.d("PanguPicHotGroup", "msg=" + parser.nextText());
                    } else if ("totalRecord".equals(tagName)) {
                        // A blank totalRecord is only logged. A non-numeric value makes
                        // Integer.valueOf throw, and the outer catch then ends parsing with the
                        // groups collected so far.
                        String totalRecord = parser.nextText();
                        if (totalRecord.trim().equals("")) {
                            Log.e("Tunk", "-----PanguPicHotGroup-----parseXml-----totalRecord is null");
                        } else {
                            Integer.valueOf(totalRecord.trim()).intValue();
                        }
                    } else if ("list".equals(tagName)) {
                        while (2 == parser.nextTag()) {
                            String tagNmae2 = parser.getName();
                            if ("group".equals(tagNmae2)) {
                                PicHotGroup group = new PicHotGroup();
                                while (2 == parser.nextTag()) {
                                    tagNmae2 = parser.getName();
                                    // The text is read for every child element before its name is
                                    // compared, so each child is consumed.
                                    String value = parser.nextText();
                                    if (!(tagNmae2 == null || tagNmae2.length() <= 0)) {
                                        if ("title".equals(tagNmae2)) {
                                            group.title = value;
                                        } else if ("height".equals(tagNmae2)) {
                                            // height and width fall back to 0 when the text is not
                                            // a number.
                                            group.height = StringUtil.parseIntOr(value, 0);
                                        } else if ("width".equals(tagNmae2)) {
                                            group.width = StringUtil.parseIntOr(value, 0);
                                        } else if ("para".equals(tagNmae2)) {
                                            group.paragraph = value;
                                        } else if ("imageUrl".equals(tagNmae2)) {
                                            group.imageUrl = value;
                                        } else if ("imageCount".equals(tagNmae2)) {
                                            // imageCount, size and bUrl are recognised so that
                                            // they are not logged as unsupported; none of them
                                            // sets a field.
                                            StringUtil.parseIntOr(value, 0);
                                        } else if ("size".equals(tagNmae2)) {
                                            StringUtil.parseIntOr(value, 0);
                                        } else if (!"bUrl".equals(tagNmae2)) {
                                            Log.e("PanguPicHotGroup", " Unsupported value: " + tagNmae2 + "=" + value);
                                        }
                                    }
                                }
                                // A group without a title is dropped.
                                if (!(group.title == null || group.title.length() <= 0)) {
                                    if (groups == null) {
                                        groups = new ArrayList(20);
                                    }
                                    groups.add(group);
                                }
                            } else {
                                // Unknown elements inside list are skipped with their whole
                                // subtree.
                                parser.skip();
                            }
                        }
                    } else {
                        parser.skip();
                    }
                }
            } catch (Exception ex) {
                // Any exception ends parsing; groups already collected are still returned.
                Log.e("PanguPicHotGroup", "[parseXml]", ex);
            }
            if (groups != null) {
                Log.d("PanguPicHotGroup", "cnt: " + groups.size());
            }
        }
        return groups;
    }
}
