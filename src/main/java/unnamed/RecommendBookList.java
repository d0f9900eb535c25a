/*
 * Pairs the parsed total with the kept books; the counts can differ.
 */
package unnamed;

import java.util.ArrayList;

public final class RecommendBookList {
   public int total = 0;
   public ArrayList books = null;
}
