/*
 * Turns the XML body of a book search response into a SearchBookResult holding total and number
 * counts and a list of SearchBook entries. parse walks the root's children with XmlParser: status
 * and msg are only logged, total and number are parsed as integers, and each searchbook element
 * inside list becomes a SearchBook whose known child elements fill its fields. Elements it does
 * not know are skipped whole.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * 搜索书籍列表中的信息
 * 
 */
public final class SearchBook {
    /**
     * Value that nextTag returns for a start tag; each loop below runs while children keep opening
     * and stops when the enclosing element closes.
     */
    private static final int XML_START_TAG = 2;

    public String title = "";
    public String author = "";
    public String contentId = "";
    public String icon = "";
    public String bookType = "";

    /**
     * Returns null only for null input. Any exception stops parsing, but a result is still built
     * from whatever was read before it, so a truncated response yields a partial list.
     */
    public static SearchBookResult parse(byte[] xml) {
        SearchBookResult s = null;
        if (xml != null) {
            ArrayList list = new ArrayList(10);
            int total = 0;
            int number = 0;
            try {
                final XmlParser parser = new XmlParser();
                parser.setInput(new ByteArrayInputStream(xml), null);
                // Moves onto the root element, so the loop below visits its direct children.
                parser.nextTag();

                while (XML_START_TAG == parser.nextTag()) {
                    if ("status".equals(parser.getName())) {
                        Log.d("PanguBookSearchBook", "status=" + parser.nextText());
                        continue;
                    }
                    if ("msg".equals(parser.getName())) {
                        Log.d("PanguBookSearchBook", "msg=" + parser.nextText());
                        continue;
                    }
                    if ("total".equals(parser.getName())) {
                        // A non-numeric total throws here, which ends the whole parse through the
                        // catch below, keeping only the books read so far.
                        total = Integer.valueOf(parser.nextText());
                        Log.d("PanguBookSearchBook", "total=" + total);
                        continue;
                    }
                    if ("number".equals(parser.getName())) {
                        number = Integer.valueOf(parser.nextText());
                        Log.d("PanguBookSearchBook", "number=" + number);
                        continue;
                    }
                    if ("list".equals(parser.getName())) {
                        Log.d("PanguBookSearchBook", "<list>");
                        while (XML_START_TAG == parser.nextTag()) {
                            if ("searchbook".equals(parser.getName())) {
                                Log.d("PanguBookSearchBook", "<searchbook>");
                                SearchBook b = new SearchBook();
                                while (XML_START_TAG == parser.nextTag()) {
                                    String key = parser.getName();
                                    String value = parser.nextText();
                                    if (key != null && key.length() > 0) {
                                        if ("cname".equals(key)) {
                                            b.title = value;
                                            Log.d("PanguBookSearchBook", "cname=" + value);
                                        } else if ("ename".equals(key)) {
                                            Log.d("PanguBookSearchBook", "ename=" + value);
                                        } else if ("bookMedia".equals(key)) {
                                            Log.d("PanguBookSearchBook", "bookMedia=" + value);
                                        } else if ("author".equals(key)) {
                                            b.author = value;
                                            Log.d("PanguBookSearchBook", "author=" + value);
                                        } else if ("contentId".equals(key)) {
                                            b.contentId = value;
                                            Log.d("PanguBookSearchBook", "contentId=" + value);
                                        } else if ("icon".equals(key)) {
                                            b.icon = value;
                                            Log.d("PanguBookSearchBook", "icon=" + value);
                                        } else if ("bookType".equals(key)) {
                                            b.bookType = value;
                                            Log.d("PanguBookSearchBook", "bookType=" + value);
                                        } else {
                                            Log.e("PanguBookSearchBook", " Unsupported value: " + key
                                                    + "=" + value);
                                        }
                                    }
                                }
                                // Entries without a contentId are dropped, so books.size() can be
                                // smaller than the number of searchbook elements.
                                if (b.contentId != null && !b.contentId.equals("")) {
                                    if (list == null) {
                                        list = new ArrayList(10);
                                    }
                                    list.add(b);
                                }
                                Log.d("PanguBookSearchBook", "</searchbook>");
                                continue;
                            }
                            // Children of list other than searchbook are skipped together with
                            // their contents.
                            parser.skipSubTree();
                        }
                        Log.d("PanguBookSearchBook", "</list>");
                        continue;
                    }
                    parser.skipSubTree();
                }
            } catch (Exception e) {
                Log.e("PanguBookSearchBook", "[parseXml]", e);
            }
            // books is never null here, since list is created before parsing; it may be empty.
            s = new SearchBookResult();
            s.total = total;
            s.number = number;
            s.books = list;
            if (list != null)
                Log.d("PanguBookSearchBook", "-------bookSearch count: " + list.size());
        }
        return s;
    }
}
