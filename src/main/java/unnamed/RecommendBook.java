/*
 * Parses an XML byte payload into a RecommendBookList. parseRecommendBooks logs status and msg and
 * stores the total element as an int. It turns each book element inside a list element into a
 * RecommendBook, keeping those with a non-empty contentId. The result carries both the total and
 * the kept books, and is built even when parsing stops on an exception.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public final class RecommendBook {
   /**
    * Not set by the constructor, so it stays null when a book has no contentId tag, and that book
    * is then dropped.
    */
   public String contentId;
   public String itemTypeId;
   public String transactionId;
   public String cName;
   public String author;
   public String icon;
   public String bookType;

   public RecommendBook() {
      this.itemTypeId = "";
      this.transactionId = "";
      this.cName = "";
      this.author = "";
      this.icon = "";
      this.bookType = "";
   }

   /**
    * Returns null only for null src; otherwise a list object whose books are never null and whose
    * total is 0 unless a total element parsed.
    */
   public static RecommendBookList parseRecommendBooks(byte[] src) {
      RecommendBookList result = null;
      if(null != src) {
         int total = 0;
         ArrayList books = new ArrayList(10);

         try {
            XmlParser parser = new XmlParser();
            parser.setInput(new ByteArrayInputStream(src), (String)null);
            // Discarded without a name check; matching begins at the tag after it.
            parser.nextTag();

            while(2 == parser.nextTag()) {
               if("status".equals(parser.getName())) {
                  Log.d("PanguBookRecommend", "status=" + parser.nextText());
               } else if("msg".equals(parser.getName())) {
                  Log.d("PanguBookRecommend", "msg=" + parser.nextText());
               } else if("total".equals(parser.getName())) {
                  // A non-numeric total such as abc makes Integer.valueOf throw, which ends the
                  // whole parse in the catch below; total keeps 0 and later books are not read.
                  total = Integer.valueOf(parser.nextText()).intValue();
                  Log.d("PanguBookRecommend", "total=" + total);
               } else if("list".equals(parser.getName())) {
                  Log.d("PanguBookRecommend", "<list>");

                  // Runs once; break leaves after the inner loop has read the list's entries.
                  while(true) {
                     while(2 == parser.nextTag()) {
                        if("book".equals(parser.getName())) {
                           Log.d("PanguBookRecommend", "<book>");
                           RecommendBook book = new RecommendBook();

                           while(2 == parser.nextTag()) {
                              String tag = parser.getName();
                              // Read for every tag, even unrecognised ones; a repeated tag
                              // overwrites the earlier value.
                              String value = parser.nextText();
                              if(tag != null && tag.length() > 0) {
                                 if("contentId".equals(tag)) {
                                    book.contentId = value;
                                    Log.d("PanguBookRecommend", "contentId=" + value);
                                 } else if("itemTypeId".equals(tag)) {
                                    book.itemTypeId = value;
                                    Log.d("PanguBookRecommend", "itemTypeId=" + value);
                                 } else if("transactionId".equals(tag)) {
                                    book.transactionId = value;
                                    Log.d("PanguBookRecommend", "transactionId=" + value);
                                 } else if("cname".equals(tag)) {
                                    book.cName = value;
                                    Log.d("PanguBookRecommend", "cname=" + value);
                                 } else if("author".equals(tag)) {
                                    book.author = value;
                                    Log.d("PanguBookRecommend", "author=" + value);
                                 } else if("icon".equals(tag)) {
                                    book.icon = value;
                                    Log.d("PanguBookRecommend", "icon=" + value);
                                 } else if("rank".equals(tag)) {
                                    // rank and bookMedia are logged but not stored.
                                    Log.d("PanguBookRecommend", "rank=" + value);
                                 } else if("bookType".equals(tag)) {
                                    book.bookType = value;
                                    Log.d("PanguBookRecommend", "bookType=" + value);
                                 } else if("bookMedia".equals(tag)) {
                                    Log.d("PanguBookRecommend", "bookMedia=" + value);
                                 } else {
                                    Log.e("PanguBookRecommend", " Unsupported value: " + tag + "=" + value);
                                 }
                              }
                           }

                           // Books with a null or empty contentId are dropped, so books.size() can
                           // be below total.
                           if(null != book.contentId && !book.contentId.equals("")) {
                              books.add(book);
                           }

                           Log.d("PanguBookRecommend", "</book>");
                        } else {
                           // Entries in the list that are not named book are skipped whole.
                           parser.skipSubTree();
                        }
                     }

                     Log.d("PanguBookRecommend", "</list>");
                     break;
                  }
               } else {
                  parser.skipSubTree();
               }
            }
         } catch (Exception e) {
            // Books and total gathered before the failure still go into the result built below.
            Log.e("PanguBookRecommend", "[parseXml]", e);
         }

         result = new RecommendBookList();
         result.total = total;
         result.books = books;
         Log.d("PanguBookRecommend", "bookRecomList count: " + books.size());
      }

      return result;
   }
}
