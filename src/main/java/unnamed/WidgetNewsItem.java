/*
 * Caches the widget news list as raw XML at widget_news/list under the app cache and parses it
 * into items with a type, title and url. saveList replaces the whole widget_news folder, writes
 * the bytes, then notifies observers of WidgetNewsContract.widgetNewsUri. The list timestamp is
 * stored apart from the file, as a decimal string in PanguPrefs under pangu_widget_news/list_ts.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

public final class WidgetNewsItem {
    static public int cacheVersion = 1;

    public int type = 0;
    public String title = "";
    public String url = "";

    @Override
    public final String toString() {
        return "[t:" + type + ",tl:" + title + ",u:" + url + "]";
    }
    
    /**
     * Reads the string with "" as its default and passes 0 to parseLongOr as the fallback.
     */
    public static long getListTimestamp(ContentResolver pCr) {
        String str = PanguPrefs.getPrefString(pCr, "pangu_widget_news", "list_ts", "");
        return StringUtil.parseLongOr(str, 0);
    }
 
    /**
     * Null for a null context; otherwise it returns whatever parseList makes of the bytes read.
     */
    public static ArrayList loadList(Context pCon) {
        return pCon == null ? null : parseList(FileStore.readFile(getListFilePath(pCon)));
    }
    
    /**
     * Keeps only items whose title is non-empty, and a type that is not numeric becomes 0. It
     * returns null when nothing is kept, and an exception keeps the items parsed before it.
     */
    public static ArrayList parseList(byte[] pBuf) {
        ArrayList ret = null;
        if (pBuf != null) {
            try {
                XmlParser x = new XmlParser();
                x.setInput(new ByteArrayInputStream(pBuf), null);
                x.next();
                // 2: start tag
                while (2 == x.next()) {
                    if ("status".equals(x.getName())) {
                        String val = x.nextText();
                        Log.d("PanguWidgetNewsItem", "status=" + val);
                    } else if ("msg".equals(x.getName())) {
                        String val = x.nextText();
                        Log.d("PanguWidgetNewsItem", "msg=" + val);
                    } else if ("contentlist".equals(x.getName())) {
                        while (2 == x.next()) {
                            if ("content".equals(x.getName())) {
                                WidgetNewsItem item = new WidgetNewsItem();
                                // Each child element is read as a name and text pair; names it
                                // does not know are logged and dropped.
                                while (2 == x.next()) {
                                    String prop = x.getName();
                                    String val = x.nextText();
                                    if ((prop != null) && (prop.length() > 0)) {
                                        if ("type".equals(prop)) {
                                            item.type = StringUtil.parseIntOr(val, 0);
                                        } else if ("title".equals(prop)) {
                                            item.title = val;
                                        } else if (("url".equals(prop))) {
                                            item.url = val;
                                        } else {
                                            Log.e("PanguWidgetNewsItem", " Unsupported value: " + prop + "=" + val);
                                        }
                                    }
                                }
                                if ((item.title != null) && (item.title.length() > 0)) {
                                    if (ret == null) {
                                        ret = new ArrayList(5);
                                    }
                                    ret.add(item);
                                }
                            } else {
                                x.skip();
                            }
                        }
                    } else {
                        x.skip();
                    }
                }
            }
            catch (Exception e) {
                Log.e("PanguWidgetNewsItem", "[parseXml]", e);
            }
        }
        
        return ret;
    }
    
    public static void saveListTimestamp(ContentResolver pCr, long ts) {
        if (pCr != null) {
            PanguPrefs.putPrefString(pCr, "pangu_widget_news", "list_ts", Long.toString(ts));
        }
    }

    /**
     * The steps run in a fixed order: clear the folder, write the file, then notify. Observers are
     * notified only after the new file exists.
     */
    public static void saveList(Context pCon, byte[] pBuf) {
        if ((pCon != null) && (pBuf != null)) {
            AppUtils.deleteDir(getWidgetDir(pCon));
            FileStore.writeFile(getListFilePath(pCon), pBuf);
            pCon.getContentResolver().notifyChange(WidgetNewsContract.widgetNewsUri, null);
        }
    }

    /**
     * Returns cache/widget_news without a trailing separator; it is the folder saveList clears.
     */
    private static String getWidgetDir(Context pCon) {
        String dir = pCon.getCacheDir().toString();
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        dir += "widget_news";
        return dir;
    }
    
    /**
     * For example, a cache dir of "/c" gives "/c/widget_news/list".
     */
    private static String getListFilePath(Context pCon) {
        String dir = getWidgetDir(pCon);
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        dir += "list";
        return dir;
    }
}
