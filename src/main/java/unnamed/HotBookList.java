/*
 * Carries the book list that parseHotBooks builds; books starts null.
 */
package unnamed;

import java.util.ArrayList;

public final class HotBookList {
   public ArrayList books = null;
}
