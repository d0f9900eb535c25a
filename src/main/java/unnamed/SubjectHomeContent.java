/*
 * Holds subscription content items parsed from XML and caches the raw reply on disk per key.
 * saveContents writes the bytes to subject_home_content/<hex of key hash> under the cache dir.
 * loadContents reads that file and parses it with parseContents. This directory is outside
 * pic_home_content, so PicCategory.saveCategories does not delete it.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

// 订阅内容
public final class SubjectHomeContent {
    public String title;
    public String url;
    public String imageUrl;
    public String summary;
    public String time;
    public String sourceSite;

    /**
     * Fields missing from the XML keep these empty strings instead of null.
     */
    public SubjectHomeContent() {
        this.title = "";
        this.url = "";
        this.imageUrl = "";
        this.summary = "";
        this.time = "";
        this.sourceSite = "";
    }

    private static String contentFilePath(Context ctx, String key) {
        String contentFilePath = null;
        // The file name is the key's String.hashCode in hexadecimal: "abc" hashes to 96354, which
        // gives "17862". A negative hash gives eight hex digits. Different keys with equal hashes
        // share one file. A null key throws here, which the public callers prevent by checking key
        // first.
        String keyMd5 = Integer.toHexString(key.hashCode()).toLowerCase();
        if (!(keyMd5 == null || keyMd5.length() <= 0)) {
            String cacheDir = ctx.getCacheDir().toString();
            if (!cacheDir.endsWith(File.separator)) {
                cacheDir = cacheDir + File.separator;
            }
            // Example: cache dir "/data/c" and key "abc" give
            // "/data/c/subject_home_content/17862".
            contentFilePath = (cacheDir + "subject_home_content") + File.separator + keyMd5;
        }
        return contentFilePath;
    }

    /**
     * Null content, ctx or key writes nothing; the result of the write is not reported.
     */
    public static void saveContents(Context ctx, String key, byte[] content) {
        if (!(content == null || ctx == null || key == null)) {
            FileStore.writeFile(contentFilePath(ctx, key), content);
        }
    }

    public static ArrayList loadContents(Context ctx, String key) {
        // Returns null for a null ctx or key; otherwise it returns whatever parseContents makes of
        // the file bytes.
        return (ctx == null || key == null) ? null : parseContents(FileStore.readFile(contentFilePath(ctx, key)));
    }

    /**
     * Returns null for null content or when no item has a title. Items come from dingyueContent
     * elements inside news, and the tag names "imageurl" and "summery" must match exactly as
     * spelled. Items without a title are dropped. The list is created lazily with capacity 10, and
     * an exception ends parsing but keeps the items already collected.
     */
    public static ArrayList parseContents(byte[] content) {
        ArrayList contents = null;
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
                        Log.d("PanguSubjectHomeContent", "status=" + parser.nextText());
                    } else if ("msg".equals(tagName)) {
                        Log.d("PanguSubjectHomeContent", "msg=" + parser.nextText());
                    } else if ("news".equals(tagName)) {
                        while (2 == parser.nextTag()) {
                            String tagNmae2 = parser.getName();
                            if ("dingyueContent".equals(tagNmae2)) {
                                SubjectHomeContent item = new SubjectHomeContent();
                                while (2 == parser.nextTag()) {
                                    tagNmae2 = parser.getName();
                                    // Reading the text first consumes each child element, whether
                                    // or not it is recognised.
                                    String value = parser.nextText();
                                    if (!(tagNmae2 == null || tagNmae2.length() <= 0)) {
                                        if ("title".equals(tagNmae2)) {
                                            item.title = value;
                                        } else if ("url".equals(tagNmae2)) {
                                            item.url = value;
                                        } else if ("imageurl".equals(tagNmae2)) {
                                            item.imageUrl = value;
                                        } else if ("summery".equals(tagNmae2)) {
                                            item.summary = value;
                                        } else if ("time".equals(tagNmae2)) {
                                            item.time = value;
                                        } else if ("sourceSite".equals(tagNmae2)) {
                                            item.sourceSite = value;
                                        } else {
                                            Log.e("PanguSubjectHomeContent", " Unsupported value: " + tagNmae2 + "=" + value);
                                        }
                                    }
                                }
                                if (!(item.title == null || item.title.length() <= 0)) {
                                    if (contents == null) {
                                        contents = new ArrayList(10);
                                    }
                                    contents.add(item);
                                }
                            } else {
                                // Unknown elements inside news are skipped along with their
                                // subtree.
                                parser.skip();
                            }
                        }
                    } else {
                        parser.skip();
                    }
                }
            } catch (Exception ex) {
                Log.e("PanguSubjectHomeContent", "[parseXml]", ex);
            }
            if (contents != null) {
                Log.d("PanguSubjectHomeContent", "cnt: " + contents.size());
            }
        }
        return contents;
    }
}
