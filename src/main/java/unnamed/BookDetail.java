/*
 * Builds one BookDetail from an XML byte payload. parseBookDetail reads the elements after the
 * first tag and logs status and msg. It copies the fields of a book element into the detail and
 * collects each websiteService inside a list element as a BookWebsite. Recognised but unstored
 * tags are only logged, unknown ones are logged as errors, and any other top-level element is
 * skipped. An exception stops parsing, but the partly filled detail is still returned.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public final class BookDetail {
   public String cName;
   public String bookMedia;
   public String publishCompany;
   public String author;
   public String contentId;
   public String icon;
   public String lowPrice;
   public String discount;
   public String briefContent;
   /**
    * Filled only from websiteService entries that carry a non-empty websiteId; starts empty and is
    * never null.
    */
   public ArrayList websiteServices;

   public BookDetail() {
      this.cName = "";
      this.bookMedia = "";
      this.publishCompany = "";
      this.author = "";
      this.contentId = "";
      this.icon = "";
      this.lowPrice = "";
      this.discount = "";
      this.briefContent = "";
      this.websiteServices = new ArrayList(5);
   }

   /**
    * Returns null only when src is null; otherwise returns a detail with constructor defaults for
    * any field the payload lacks, even when parsing fails partway.
    */
   public static BookDetail parseBookDetail(byte[] src) {
      BookDetail detail = null;
      if(null != src) {
         detail = new BookDetail();

         try {
            XmlParser parser = new XmlParser();
            parser.setInput(new ByteArrayInputStream(src), (String)null);
            // The result is discarded and its name never checked, so matching starts at the tag
            // after it.
            parser.nextTag();

            while(2 == parser.nextTag()) {
               // status and msg only go to the debug log and do not affect the returned detail.
               if("status".equals(parser.getName())) {
                  Log.d("PanguBookDetail", "status=" + parser.nextText());
               } else if("msg".equals(parser.getName())) {
                  Log.d("PanguBookDetail", "msg=" + parser.nextText());
               } else if("book".equals(parser.getName())) {
                  Log.d("PanguBookDetail", "<book>");

                  while(2 == parser.nextTag()) {
                     String tag = parser.getName();
                     // Text is read before the name is checked, so unrecognised and empty-named
                     // tags are still read; a repeated tag overwrites the earlier value, and a
                     // second book element overwrites fields set by the first.
                     String value = parser.nextText();
                     if(tag != null && tag.length() > 0) {
                        if("cname".equals(tag)) {
                           detail.cName = value;
                           Log.d("PanguBookDetail", "cname=" + value);
                        } else if("ename".equals(tag)) {
                           // ename, bookType, translator and language are logged but not stored.
                           Log.d("PanguBookDetail", "ename=" + value);
                        } else if("bookType".equals(tag)) {
                           Log.d("PanguBookDetail", "bookType=" + value);
                        } else if("bookMedia".equals(tag)) {
                           detail.bookMedia = value;
                           Log.d("PanguBookDetail", "bookMedia=" + value);
                        } else if("publishCompany".equals(tag)) {
                           detail.publishCompany = value;
                           Log.d("PanguBookDetail", "publishCompany=" + value);
                        } else if("author".equals(tag)) {
                           detail.author = value;
                           Log.d("PanguBookDetail", "author=" + value);
                        } else if("translator".equals(tag)) {
                           Log.d("PanguBookDetail", "translator=" + value);
                        } else if("language".equals(tag)) {
                           Log.d("PanguBookDetail", "language=" + value);
                        } else if("contentId".equals(tag)) {
                           detail.contentId = value;
                           Log.d("PanguBookDetail", "contentId=" + value);
                        } else if("icon".equals(tag)) {
                           detail.icon = value;
                           Log.d("PanguBookDetail", "icon=" + value);
                        } else if("lowPrice".equals(tag)) {
                           detail.lowPrice = value;
                           Log.d("PanguBookDetail", "lowPrice=" + value);
                        } else if("discount".equals(tag)) {
                           detail.discount = value;
                           Log.d("PanguBookDetail", "discount=" + value);
                        } else if("briefContent".equals(tag)) {
                           detail.briefContent = value;
                           Log.d("PanguBookDetail", "briefContent=" + value);
                        } else {
                           Log.e("PanguBookDetail", " Unsupported value: " + tag + "=" + value);
                        }
                     }
                  }

                  Log.d("PanguBookDetail", "</book>");
               } else if("list".equals(parser.getName())) {
                  Log.d("PanguBookDetail", "<list>");

                  // Labelled so a finished websiteService can jump straight to the next list entry
                  // without reaching the skipSubTree call below.
                  listLoop:
                  while(2 == parser.nextTag()) {
                     if("websiteService".equals(parser.getName())) {
                        Log.d("PanguBookDetail", "<websiteService>");
                        // A fresh BookWebsite for each entry; it is added only after its entry
                        // ends, so an entry cut off by an exception is lost.
                        BookWebsite website = new BookWebsite();

                        while(true) {
                           // end of this <websiteService>: keep it only when it has an id
                           while(2 != parser.nextTag()) {
                              // The enclosing while runs its body at most once, because that body
                              // always leaves through continue listLoop; an entry whose websiteId
                              // is null or empty is dropped here instead of added.
                              if(null != website.websiteId && website.websiteId.length() > 0) {
                                 detail.websiteServices.add(website);
                              }

                              Log.d("PanguBookDetail", "</websiteService>");
                              continue listLoop;
                           }

                           // Reached only when nextTag returned 2; the value goes to the
                           // BookWebsite field matched below, and a repeated tag overwrites the
                           // earlier one.
                           String tag = parser.getName();
                           String value = parser.nextText();
                           if(tag != null && tag.length() > 0) {
                              if("websiteId".equals(tag)) {
                                 website.websiteId = value;
                                 Log.d("PanguBookDetail", "websiteId=" + value);
                              } else if("orignWebsite".equals(tag)) {
                                 // orignWebsite maps to title, orignURI to url and curPrice to
                                 // price; the discount tag here sets the website's discount, not
                                 // detail.discount.
                                 website.title = value;
                                 Log.d("PanguBookDetail", "orignWebsite=" + value);
                              } else if("logo".equals(tag)) {
                                 website.logoUrl = value;
                                 Log.d("PanguBookDetail", "logo=" + value);
                              } else if("orignURI".equals(tag)) {
                                 website.url = value;
                                 Log.d("PanguBookDetail", "orignURI=" + value);
                              } else if("promotion".equals(tag)) {
                                 website.promotion = value;
                                 Log.d("PanguBookDetail", "promotion=" + value);
                              } else if("payment".equals(tag)) {
                                 website.payment = value;
                                 Log.d("PanguBookDetail", "payment=" + value);
                              } else if("alteration".equals(tag)) {
                                 website.alteration = value;
                                 Log.d("PanguBookDetail", "alteration=" + value);
                              } else if("carriage".equals(tag)) {
                                 website.carriage = value;
                                 Log.d("PanguBookDetail", "carriage=" + value);
                              } else if("dispatch".equals(tag)) {
                                 website.dispatch = value;
                                 Log.d("PanguBookDetail", "dispatch=" + value);
                              } else if("curPrice".equals(tag)) {
                                 website.price = value;
                                 Log.d("PanguBookDetail", "curPrice=" + value);
                              } else if("discount".equals(tag)) {
                                 website.discount = value;
                                 Log.d("PanguBookDetail", "discount=" + value);
                              } else {
                                 Log.e("PanguBookDetail", " Unsupported value: " + tag + "=" + value);
                              }
                           }
                        }
                     }

                     // Reached only for list entries not named websiteService, since that branch
                     // always exits through continue listLoop or an exception.
                     parser.skipSubTree();
                  }

                  Log.d("PanguBookDetail", "</list>");
               } else {
                  // Top-level elements other than status, msg, book and list are skipped whole.
                  parser.skipSubTree();
               }
            }
         } catch (Exception e) {
            // Fields and websites set before the failure stay in the returned detail.
            Log.e("PanguBookDetail", "[parseXml]", e);
         }
      }

      return detail;
   }
}
