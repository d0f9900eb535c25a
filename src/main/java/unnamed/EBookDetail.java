/*
 * Builds one EBookDetail from an XML byte payload, with the same pass structure as BookDetail.
 * status and msg are only logged. A book element fills the name, author, id, icon, summary and
 * current-chapter fields, and each websiteService in a list becomes a ChapterItem. Entries without
 * a websiteId are dropped and unknown tags are logged as errors. An exception stops parsing while
 * keeping what was already set.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public final class EBookDetail {
   public String cName;
   public String author;
   public String contentId;
   public String icon;
   public String briefContent;
   public String curChapter;
   /**
    * Holds only ChapterItem entries with a non-empty websiteId; starts empty and is never null.
    */
   public ArrayList websiteServices;

   public EBookDetail() {
      this.cName = "";
      this.author = "";
      this.contentId = "";
      this.icon = "";
      this.briefContent = "";
      this.curChapter = "";
      this.websiteServices = new ArrayList(5);
   }

   /**
    * Returns null only for null src; otherwise a detail whose missing fields keep their
    * constructor defaults.
    */
   public static EBookDetail parseEBookDetail(byte[] src) {
      EBookDetail detail = null;
      if(null != src) {
         detail = new EBookDetail();

         try {
            XmlParser parser = new XmlParser();
            parser.setInput(new ByteArrayInputStream(src), (String)null);
            // Discarded without a name check, so matching begins with the following tag.
            parser.nextTag();

            while(2 == parser.nextTag()) {
               if("status".equals(parser.getName())) {
                  Log.d("PanguBookEBookDetail", "status=" + parser.nextText());
               } else if("msg".equals(parser.getName())) {
                  Log.d("PanguBookEBookDetail", "msg=" + parser.nextText());
               } else if("book".equals(parser.getName())) {
                  Log.d("PanguBookEBookDetail", "<book>");

                  while(2 == parser.nextTag()) {
                     String tag = parser.getName();
                     // The text is read for every tag, including unrecognised or empty-named ones;
                     // a later duplicate overwrites an earlier value.
                     String value = parser.nextText();
                     if(tag != null && tag.length() > 0) {
                        if("cname".equals(tag)) {
                           detail.cName = value;
                           Log.d("PanguBookEBookDetail", "cname=" + value);
                        } else if("ename".equals(tag)) {
                           Log.d("PanguBookEBookDetail", "ename=" + value);
                        } else if("author".equals(tag)) {
                           detail.author = value;
                           Log.d("PanguBookEBookDetail", "author=" + value);
                        } else if("contentId".equals(tag)) {
                           detail.contentId = value;
                           Log.d("PanguBookEBookDetail", "contentId=" + value);
                        } else if("icon".equals(tag)) {
                           detail.icon = value;
                           Log.d("PanguBookEBookDetail", "icon=" + value);
                        } else if("briefContent".equals(tag)) {
                           detail.briefContent = value;
                           Log.d("PanguBookEBookDetail", "briefContent=" + value);
                        } else if("curChapter".equals(tag)) {
                           // Book-level chapter; each ChapterItem also keeps its own curChapter
                           // from its entry.
                           detail.curChapter = value;
                           Log.d("PanguBookEBookDetail", "curChapter=" + value);
                        } else if("state".equals(tag)) {
                           Log.d("PanguBookEBookDetail", "state=" + value);
                        } else {
                           Log.e("PanguBookEBookDetail", " Unsupported value: " + tag + "=" + value);
                        }
                     }
                  }

                  Log.d("PanguBookEBookDetail", "</book>");
               } else if("list".equals(parser.getName())) {
                  Log.d("PanguBookEBookDetail", "<list>");

                  // Lets a finished websiteService resume the list loop directly, so skipSubTree
                  // below is never called for it.
                  listLoop:
                  while(2 == parser.nextTag()) {
                     if("websiteService".equals(parser.getName())) {
                        Log.d("PanguBookEBookDetail", "<websiteService>");
                        // One ChapterItem per entry, added only once its entry ends; an entry
                        // interrupted by an exception is not added.
                        ChapterItem website = new ChapterItem();

                        while(true) {
                           // end of this <websiteService>: keep it only when it has an id
                           while(2 != parser.nextTag()) {
                              // The enclosing while runs its body at most once, because it always
                              // leaves via continue listLoop; a null or empty websiteId drops the
                              // entry.
                              if(null != website.websiteId && website.websiteId.length() > 0) {
                                 detail.websiteServices.add(website);
                              }

                              Log.d("PanguBookEBookDetail", "</websiteService>");
                              continue listLoop;
                           }

                           String tag = parser.getName();
                           // Read before matching, so unknown fields are read too; a repeated
                           // field overwrites the earlier one.
                           String value = parser.nextText();
                           if(tag != null && tag.length() > 0) {
                              if("websiteId".equals(tag)) {
                                 website.websiteId = value;
                                 Log.d("PanguBookEBookDetail", "websiteId=" + value);
                              } else if("orignWebsite".equals(tag)) {
                                 website.title = value;
                                 Log.d("PanguBookEBookDetail", "orignWebsite=" + value);
                              } else if("logo".equals(tag)) {
                                 website.logoUrl = value;
                                 Log.d("PanguBookEBookDetail", "logo=" + value);
                              } else if("orignURI".equals(tag)) {
                                 website.url = value;
                                 Log.d("PanguBookEBookDetail", "orignURI=" + value);
                              } else if("orignWWWURI".equals(tag)) {
                                 // orignWWWURI goes to originWwwUri while orignURI goes to url,
                                 // and orignWebsite becomes title.
                                 website.originWwwUri = value;
                                 Log.d("PanguBookEBookDetail", "orignWWWURI=" + value);
                              } else if("curChapter".equals(tag)) {
                                 website.curChapter = value;
                                 Log.d("PanguBookEBookDetail", "curChapter=" + value);
                              } else if("state".equals(tag)) {
                                 Log.d("PanguBookEBookDetail", "state=" + value);
                              } else if("recommendCount".equals(tag)) {
                                 // The counts are stored as raw text, with no numeric parsing.
                                 website.recommendCount = value;
                                 Log.d("PanguBookEBookDetail", "recommendCount=" + value);
                              } else if("clickCount".equals(tag)) {
                                 website.clickCount = value;
                                 Log.d("PanguBookEBookDetail", "clickCount=" + value);
                              } else if("wordCount".equals(tag)) {
                                 website.wordCount = value;
                                 Log.d("PanguBookEBookDetail", "wordCount=" + value);
                              } else {
                                 Log.e("PanguBookEBookDetail", " Unsupported value: " + tag + "=" + value);
                              }
                           }
                        }
                     }

                     // Only entries not named websiteService reach this skip.
                     parser.skipSubTree();
                  }

                  Log.d("PanguBookEBookDetail", "</list>");
               } else {
                  // Top-level elements other than status, msg, book and list are skipped whole.
                  parser.skipSubTree();
               }
            }
         } catch (Exception e) {
            // Partial results, including websites already added, remain in the returned detail.
            Log.e("PanguBookEBookDetail", "[parseXml]", e);
         }
      }

      return detail;
   }
}
