/*
 * Holder for a list of books, null until a caller assigns it.
 */
package unnamed;

import java.util.ArrayList;

public final class SearchBookList {
	public ArrayList books = null;
}
