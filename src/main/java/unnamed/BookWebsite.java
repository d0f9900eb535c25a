/*
 * A plain holder of public String fields. Because they start as empty strings, readers need no
 * null checks unless something assigns null.
 */
package unnamed;

/**
 * One site's offer for a paper book (a websiteService entry of book_detail): the site name and
 * logo, the book's page there, its terms and its price. Strings start as "".
 */
public final class BookWebsite {
   public String websiteId = "";
   public String title = "";
   public String logoUrl = "";
   public String url = "";
   public String promotion = "";
   public String payment = "";
   public String alteration = "";
   public String carriage = "";
   public String dispatch = "";
   public String price = "";
   public String discount = "";
}
