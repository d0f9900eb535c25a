/*
 * Parses an XML byte payload into a HotBookList. parseHotBooks logs status, msg and total. It
 * turns each hotbook element inside a list element into a HotBook, keeping only those with a
 * non-empty contentId. The result wraps the collected list even when parsing stops on an
 * exception.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public final class HotBook {
   /**
    * Left null by the constructor, so a hotbook without a contentId tag is dropped by
    * parseHotBooks.
    */
   public String contentId;
   public String coverUrl;
   public String bookName;
   public String bookType;

   public HotBook() {
      this.coverUrl = "";
      this.bookName = "";
      this.bookType = "";
   }

   /**
    * Returns null only for null src; otherwise a HotBookList whose books list is never null and
    * may be empty.
    */
   public static HotBookList parseHotBooks(byte[] src) {
      HotBookList result = null;
      if(null != src) {
         ArrayList books = new ArrayList(10);

         try {
            XmlParser parser = new XmlParser();
            parser.setInput(new ByteArrayInputStream(src), (String)null);
            // Discarded without checking its name; matching starts at the next tag.
            parser.nextTag();

            while(2 == parser.nextTag()) {
               if("status".equals(parser.getName())) {
                  Log.d("PanguBookHotBook", "status=" + parser.nextText());
               } else if("msg".equals(parser.getName())) {
                  Log.d("PanguBookHotBook", "msg=" + parser.nextText());
               } else if("total".equals(parser.getName())) {
                  String totalText = parser.nextText();
                  // total is parsed with a fallback of 0 and only logged; it is not stored in the
                  // result.
                  long total = StringUtil.parseLongOr(totalText, 0L);
                  Log.d("PanguBookHotBook", "total=" + total);
               } else if("list".equals(parser.getName())) {
                  Log.d("PanguBookHotBook", "<list>");

                  // Runs exactly once: the inner loop reads the list's entries and break then
                  // leaves.
                  while(true) {
                     while(2 == parser.nextTag()) {
                        if("hotbook".equals(parser.getName())) {
                           Log.d("PanguBookHotBook", "<hotbook>");
                           HotBook book = new HotBook();

                           while(2 == parser.nextTag()) {
                              String tag = parser.getName();
                              // Read for every tag, even unrecognised ones; a repeated tag
                              // overwrites the earlier value.
                              String value = parser.nextText();
                              if(tag != null && tag.length() > 0) {
                                 if("contentId".equals(tag)) {
                                    book.contentId = value;
                                    Log.d("PanguBookHotBook", "contentId=" + value);
                                 } else if("coverUrl".equals(tag)) {
                                    book.coverUrl = value;
                                    Log.d("PanguBookHotBook", "coverUrl=" + value);
                                 } else if("bookName".equals(tag)) {
                                    book.bookName = value;
                                    Log.d("PanguBookHotBook", "bookName=" + value);
                                 } else if("bookType".equals(tag)) {
                                    book.bookType = value;
                                    Log.d("PanguBookHotBook", "bookType=" + value);
                                 } else {
                                    Log.e("PanguBookHotBook", " Unsupported value: " + tag + "=" + value);
                                 }
                              }
                           }

                           // A book is kept only when contentId is neither null nor the empty
                           // string.
                           if(null != book.contentId && !book.contentId.equals("")) {
                              if(null == books) {
                                 books = new ArrayList(10);
                              }

                              books.add(book);
                           }

                           Log.d("PanguBookHotBook", "</hotbook>");
                        } else {
                           // Entries in the list that are not named hotbook are skipped whole.
                           parser.skipSubTree();
                        }
                     }

                     Log.d("PanguBookHotBook", "</list>");
                     break;
                  }
               } else {
                  parser.skipSubTree();
               }
            }
         } catch (Exception e) {
            Log.e("PanguBookHotBook", "[parseXml]", e);
         }

         // Built outside the try, so books parsed before an exception are still returned.
         result = new HotBookList();
         result.books = books;
         if(null != books) {
            Log.d("PanguBookHotBook", "hotBookList count: " + books.size());
         }
      }

      return result;
   }
}
