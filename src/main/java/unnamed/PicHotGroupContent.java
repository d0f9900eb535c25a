/*
 * Describes one image of a hot picture group and parses lists of them from XML. folderPath gives
 * the cache folder for a group key, under pic_home_content/hot_group_folder, so
 * PicCategory.saveCategories also deletes it. parseItems turns the groupimg elements inside list
 * into objects.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

// 热点图集图片集合
public final class PicHotGroupContent {
    public String title;
    public String view;
    public String url;
    public String imageUrl;

    /**
     * Returns null for a null or empty key. Example: cache dir "/data/c" and key "g7" give
     * "/data/c/pic_home_content/hot_group_folder/g7". ctx is used only when key is non-empty.
     */
    public static String folderPath(Context ctx, String key) {
        String searchPath = null;
        if (!TextUtils.isEmpty(key)) {
            String cacheDir = ctx.getCacheDir().toString();
            if (!cacheDir.endsWith(File.separator)) {
                cacheDir = cacheDir + File.separator;
            }
            searchPath = (((cacheDir + "pic_home_content") + File.separator) + "hot_group_folder") + File.separator + key;
        }
        return searchPath;
    }

    /**
     * Returns null for null content or when no item has a title. Each groupimg element inside list
     * gives one item, kept only if its title is non-empty. The list is created lazily with
     * capacity 20. An exception ends parsing but keeps the items collected so far.
     */
    public static ArrayList parseItems(byte[] content) {
        ArrayList items = null;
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
                        Log.d("PanguPicHotGroupContent", "status=" + parser.nextText());
                    } else if ("msg".equals(tagName)) {
                        Log.d("PanguPicHotGroupContent", "msg=" + parser.nextText());
                    } else if ("list".equals(tagName)) {
                        while (2 == parser.nextTag()) {
                            String tagNmae2 = parser.getName();
                            if ("groupimg".equals(tagNmae2)) {
                                PicHotGroupContent group = new PicHotGroupContent();
                                while (2 == parser.nextTag()) {
                                    tagNmae2 = parser.getName();
                                    // Reading the text first consumes every child element, whether
                                    // or not it is recognised.
                                    String value = parser.nextText();
                                    if (!(tagNmae2 == null || tagNmae2.length() <= 0)) {
                                        if ("title".equals(tagNmae2)) {
                                            group.title = value;
                                        } else if ("view".equals(tagNmae2)) {
                                            group.view = value;
                                        } else if ("url".equals(tagNmae2)) {
                                            group.url = value;
                                        } else if ("imageUrl".equals(tagNmae2)) {
                                            group.imageUrl = value;
                                        } else if (!"fileSize".equals(tagNmae2)) {
                                            Log.e("PanguPicHotGroupContent", " Unsupported value: " + tagNmae2 + "=" + value);
                                        }
                                    }
                                }
                                if (!(group.title == null || group.title.length() <= 0)) {
                                    if (items == null) {
                                        items = new ArrayList(20);
                                    }
                                    items.add(group);
                                }
                            } else {
                                // Unknown elements inside list are skipped together with their
                                // subtree.
                                parser.skip();
                            }
                        }
                    } else {
                        parser.skip();
                    }
                }
            } catch (Exception ex) {
                Log.e("PanguPicHotGroupContent", "[parseXml]", ex);
            }
            if (items != null) {
                Log.d("PanguPicHotGroupContent", "cnt: " + items.size());
            }
        }
        return items;
    }
}
