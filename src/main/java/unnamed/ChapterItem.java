/*
 * Plain data holder with public string fields only. Callers read and write the fields directly,
 * and every field stays non-null until a caller assigns null.
 */
package unnamed;

/**
 * One site that carries an e-book (a websiteService entry of eBook_detail): the site name and
 * logo, the book's page there and the site's counters. Strings start as "".
 */
public final class ChapterItem {
   public String websiteId = "";
   public String title = "";
   public String logoUrl = "";
   public String url = "";
   public String originWwwUri = "";
   public String curChapter = "";
   public String recommendCount = "";
   public String clickCount = "";
   public String wordCount = "";
}
