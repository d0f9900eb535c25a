/*
 * Handles the book suggestion fetch: on HTTP 200 with a body whose status field is "0", it parses
 * the book list and shows it as suggestion type 0.
 */
package unnamed;

import android.util.Log;

final class BookSuggestHandler extends FetchCallback {
	private SearchBarHandler owner;
	
	BookSuggestHandler(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onResult(int httpStatus, String url, String userAgent, byte[] body, Object extra) {
		Log.d("SearchBarHandler", "request book suggest return. http: " + httpStatus + ", data:" + body);

		boolean ok = false;

		if (200 == httpStatus && body != null && body.length > 0) {
			StatusInfo statusInfo = StatusInfo.parseStatus(body);
			if (statusInfo != null && statusInfo.status != null && statusInfo.status.length() > 0) {
				// Any other status, HTTP code or empty body leaves the suggestions unchanged.
				ok = "0".equals(statusInfo.status);
				if (ok) {
					SearchBookList list = BookSuggestionParser.parseSuggestions(body);
					if (list.books != null)
						owner.showSuggestions(0, list.books);
				}
			}
		}
	}
}
