/*
 * Combines one picture item with static helpers that cache and read a category's reply pages on
 * disk. saveCategories writes the raw reply bytes to a file for each key and page. loadItems reads
 * that file back and passes it to parseCategories, a pull-parser walk that builds one item per
 * picture element.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

// 分类单图
/**
 * One picture of a picture category (pic_home_cont), and the file cache of a category's pages.
 * The reply has the picture search's form, <list><pictrue>{title, breviaryWidth, breviaryHeight,
 * imageUrl, url, ...}</pictrue></list>; url is the picture's page, kept as url and pageUrl.
 * displayWidth and displayHeight are set by the scroller.
 */
public final class CategoryCache {
    public String title = "";
    public String url = "";
    public String imageUrl = "";
    public String pageUrl = "";
    public int width = 0;
    public int height = 0;
    public int displayWidth = 0;
    public int displayHeight = 0;

    /**
     * <cache dir>/pic_home_content/<key>/image_category_data/<page>, or null for an empty key.
     */
    private static String pageFilePath(Context ctx, String key, String page) {
        String path = null;
        if (!TextUtils.isEmpty(key)) {
            String cacheDir = ctx.getCacheDir().toString();
            // Makes sure exactly one separator sits between the cache dir and the subfolders.
            if (!cacheDir.endsWith(File.separator)) {
                cacheDir = cacheDir + File.separator;
            }
            path = cacheDir + "pic_home_content" + File.separator + key + File.separator
                    + "image_category_data" + File.separator + page;
        }
        return path;
    }

    public static boolean saveCategories(Context ctx, String key, byte[] content, String page) {
        // An empty but non-null key passes this check; pageFilePath then gives null as the path.
        if (content == null || ctx == null || key == null) {
            return false;
        }
        return FileStore.writeFile(pageFilePath(ctx, key, page), content);
    }

    public static ArrayList loadItems(Context ctx, String key, String page) {
        // When readFile gives null, parseCategories returns null as well.
        return parseCategories(FileStore.readFile(pageFilePath(ctx, key, page)));
    }

    /**
     * Null unless at least one picture with an image url is found.
     */
    public static ArrayList parseCategories(byte[] content) {
        ArrayList items = null;
        if (content != null) {
            try {
                XmlParser parser = new XmlParser();
                parser.setInput(new ByteArrayInputStream(content), null);
                // Moves to the root element, whose name is not checked; the loop below then reads
                // its children.
                parser.nextTag();
                // 2 marks a start tag
                while (2 == parser.nextTag()) {
                    String tagName = parser.getName();
                    if ("list".equals(tagName)) {
                        // Each of these loops stops at the first end tag, the parent's own, so the
                        // walk goes down one level per loop.
                        while (2 == parser.nextTag()) {
                            // Anything other than a picture element is skipped together with its
                            // whole subtree.
                            if (!"pictrue".equals(parser.getName())) {
                                parser.skip();
                                continue;
                            }
                            CategoryCache item = new CategoryCache();
                            while (2 == parser.nextTag()) {
                                String name = parser.getName();
                                // A field name that matches none of the branches below still has
                                // its text read, and that text is dropped.
                                String value = parser.nextText();
                                if ("title".equals(name)) {
                                    item.title = value;
                                } else if ("breviaryWidth".equals(name)) {
                                    item.width = StringUtil.parseIntOr(value, 0);
                                } else if ("breviaryHeight".equals(name)) {
                                    item.height = StringUtil.parseIntOr(value, 0);
                                } else if ("imageUrl".equals(name)) {
                                    item.imageUrl = value;
                                } else if ("url".equals(name)) {
                                    item.url = value;
                                    item.pageUrl = value;
                                }
                            }
                            // Pictures without an image url are dropped, so a reply made up only
                            // of such entries returns null rather than an empty list; the list is
                            // created only when the first picture is kept.
                            if (item.imageUrl != null && item.imageUrl.length() > 0) {
                                if (items == null) {
                                    items = new ArrayList(20);
                                }
                                items.add(item);
                            }
                        }
                    } else if ("status".equals(tagName) || "msg".equals(tagName)
                            || "totalRecord".equals(tagName)) {
                        // Status, message and record count are only logged, not returned.
                        Log.d("PanguPicCategoryItem", tagName + "=" + parser.nextText());
                    } else {
                        parser.skip();
                    }
                }
            } catch (Exception ex) {
                // A parse error is logged, and the items read before it are still returned.
                Log.e("PanguPicCategoryItem", "[parseXml]", ex);
            }
        }
        return items;
    }
}
