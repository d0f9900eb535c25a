/*
 * Result of SearchBook.parse: the total and number counts plus the parsed books.
 */
package unnamed;

import java.util.ArrayList;

public final class SearchBookResult {
	public int total = 0;
	public int number = 0;
	public ArrayList books = null;
}
