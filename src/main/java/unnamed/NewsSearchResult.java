/*
 * Plain holder that pairs a search's reported total with its parsed item list.
 */
package unnamed;

import java.util.ArrayList;

public final class NewsSearchResult {
	public long total = 0L;
	public ArrayList items = null;
}
