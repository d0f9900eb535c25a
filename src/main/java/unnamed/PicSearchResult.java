/*
 * Holds picture search results parsed from XML and caches the raw response on disk. saveResults
 * writes the bytes under pic_home_content/image_search_path/<filename>. loadResults reads that
 * file and runs parseResults again. parseResults turns each pictrue element inside list into a
 * result. Because the file lies under pic_home_content, PicCategory.saveCategories deletes it.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;

//搜图结果 图片列表
public final class PicSearchResult {
    public String title;
    public int breviaryHeight;
    public int breviaryWidth;
    public String imageUrl;
    public String bigUrl;
    public String pageUrl;
    public int reservedD;
    public int reservedE;

    /**
     * title and imageUrl start as null so that parseResults can tell whether those tags were
     * present.
     */
    public PicSearchResult() {
        this.title = null;
        this.breviaryHeight = 0;
        this.breviaryWidth = 0;
        this.imageUrl = null;
        this.bigUrl = null;
        this.pageUrl = null;
        this.reservedD = 0;
        this.reservedE = 0;
    }

    /**
     * Returns null for a null or empty filename. Example: cache dir "/data/c" and filename "q1"
     * give "/data/c/pic_home_content/image_search_path/q1".
     */
    private static String resultFilePath(Context ctx, String filename) {
        String resultFilePath = null;
        if (!TextUtils.isEmpty(filename)) {
            String cacheDir = ctx.getCacheDir().toString();
            if (!cacheDir.endsWith(File.separator)) {
                cacheDir = cacheDir + File.separator;
            }
            resultFilePath = ((cacheDir + "pic_home_content") + File.separator + "image_search_path") + File.separator + filename;
        }
        return resultFilePath;
    }

    /**
     * Returns false for null content or ctx; filename is not checked here, so an empty one passes
     * a null path to FileStore.writeFile.
     */
    public static boolean saveResults(Context ctx, byte[] content, String filename) {
        if (content == null || ctx == null) {
            return false;
        }
        return FileStore.writeFile(resultFilePath(ctx, filename), content);
    }

    /**
     * No null checks are made here; a non-empty filename with a null ctx throws inside
     * resultFilePath.
     */
    public static ArrayList loadResults(Context ctx, String filename) {
        return parseResults(FileStore.readFile(resultFilePath(ctx, filename)));
    }

    /**
     * Returns null for null content or when no result has both title and imageUrl. Unlike the
     * other parsers, empty strings pass the check, because only null is tested. The list is
     * created lazily with capacity 20.
     */
    public static ArrayList parseResults(byte[] content) {
        ArrayList results = null;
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
                        Log.d("PanguPicSearchResult", "status=" + parser.nextText());
                    } else if ("msg".equals(tagName)) {
                        Log.d("PanguPicSearchResult", "msg=" + parser.nextText());
                    } else {
                        if ("totalRecord".equals(tagName)) {
                            int amount001;
                            String totalRecord = parser.nextText();
                            if (totalRecord.trim().equals("")) {
                                Log.e("Tunk", "-----PanguPicSearchResult-----parseXml-----totalRecord is null");
                                // -1 marks a blank totalRecord in the logged page count.
                                amount001 = -1;
                            } else {
                                // Integer division by 20 counts only full pages: 45 records give
                                // 2, so a partial last page is not counted. A non-numeric value
                                // throws and ends parsing through the outer catch.
                                amount001 = Integer.valueOf(totalRecord.trim()).intValue() / 20;
                            }
                            Log.d("PanguPicSearchResult", "totalPage=" + amount001);
                        } else if ("list".equals(tagName)) {
                            while (2 == parser.nextTag()) {
                                String tagNmae2 = parser.getName();
                                // Only elements spelled "pictrue" become results; other elements
                                // are skipped.
                                if ("pictrue".equals(tagNmae2)) {
                                    PicSearchResult item = new PicSearchResult();
                                    while (2 == parser.nextTag()) {
                                        tagNmae2 = parser.getName();
                                        // The text is read before the name is checked, so every
                                        // child element is consumed.
                                        String value = parser.nextText();
                                        if (!(tagNmae2 == null || tagNmae2.length() <= 0)) {
                                            if ("title".equals(tagNmae2)) {
                                                item.title = value;
                                            } else if ("alt".equals(tagNmae2)) {
                                                // ignored
                                            } else if ("breviaryHeight".equals(tagNmae2)) {
                                                item.breviaryHeight = StringUtil.parseIntOr(value, 0);
                                            } else if ("breviaryWidth".equals(tagNmae2)) {
                                                item.breviaryWidth = StringUtil.parseIntOr(value, 0);
                                            } else if ("imageUrl".equals(tagNmae2)) {
                                                item.imageUrl = value;
                                            } else if ("imageFormat".equals(tagNmae2)) {
                                                // ignored
                                            } else if ("summary".equals(tagNmae2)) {
                                                // ignored
                                            } else if ("pubtime".equals(tagNmae2)) {
                                                // ignored
                                            } else if ("fileSize".equals(tagNmae2)) {
                                                // ignored
                                            } else if ("bUrl".equals(tagNmae2)) {
                                                // bUrl fills bigUrl and url fills pageUrl; the tags
                                                // marked as ignored are consumed without being
                                                // logged.
                                                item.bigUrl = value;
                                            } else if ("url".equals(tagNmae2)) {
                                                item.pageUrl = value;
                                            } else {
                                                Log.e("PanguPicSearchResult", " Unsupported value: " + tagNmae2 + "=" + value);
                                            }
                                        }
                                    }
                                    // A result needs both a title and a thumbnail URL to be kept.
                                    if (!(item.title == null || item.imageUrl == null)) {
                                        Log.d("PanguPicSearchResult", "title:" + item.title + " url:" + item.imageUrl);
                                        if (results == null) {
                                            results = new ArrayList(20);
                                        }
                                        results.add(item);
                                    }
                                } else {
                                    parser.skip();
                                }
                            }
                        } else {
                            parser.skip();
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception ends parsing; results collected before it are still returned.
                Log.e("PanguPicSearchResult", "[parseXml]", ex);
            }
            if (results != null) {
                Log.d("PanguPicSearchResult", "cnt: " + results.size());
            }
        }
        return results;
    }
}
