/*
 * Parses an XML suggestion response into a SearchBookList and acts as the download callback that
 * refreshes a cover-flow adapter. parseSuggestions walks the root's children. It logs the status,
 * msg and total values and collects the text of each suggestion element found under list; any
 * other element is skipped. onFinished asks the adapter to redraw once a download succeeds.
 */
package unnamed;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class BookSuggestionParser implements DownloadCallback {
	public BookSuggestionParser() {
		this.parent = null;
	}

	BookSuggestionParser(CoverFlowImageAdapter paramCoverFlowImageAdapter) {
		this.parent = paramCoverFlowImageAdapter;
	}

	/**
	 * Returns null only when data is null. Otherwise it returns a list holding whatever
	 * suggestions were read before the end or before any parse error, so the list may be empty.
	 */
	public static SearchBookList parseSuggestions(byte[] data) {
		SearchBookList result = null;
		if (data != null) {
			ArrayList<String> suggestions = new ArrayList<String>(10);
			try {
				XmlParser parser = new XmlParser();
				parser.setInput(new ByteArrayInputStream(data), null);
				// The first next() moves from the document start to the root element. The loop
				// below then reads the root's child start tags and stops at the first event that
				// is not a start tag.
				parser.next();
				while (XmlPullParser.START_TAG == parser.next()) {
					String name = parser.getName();
					String msg = null;
					if ("status".equals(name)) {
						msg = parser.nextText();
						Log.d("PanguBookSuggestion", "status=" + msg);
					} else if ("msg".equals(name)) {
						msg = parser.nextText();
						Log.d("PanguBookSuggestion", "msg=" + msg);
					} else if ("total".equals(name)) {
						String tmp = parser.nextText();
						Log.d("PanguBookSuggestion", "total=" + StringUtil.parseLongOr(tmp, 0L));
					} else if ("list".equals(name)) {
						while (XmlPullParser.START_TAG == parser.next()) {
							name = parser.getName();
							if ("suggestion".equals(name)) {
								String h = parser.nextText();
								suggestions.add(h);
							} else {
								parser.skip();
							}
						}
					} else {
						parser.skip();
					}
				}
			} catch (Exception ex) {
				Log.e("PanguBookSuggestion", "[parseXml]", ex);
			}

			result = new SearchBookList();
			result.books = suggestions;
			if (suggestions != null) {
				Log.d("PanguBookSuggestion", "suggestions count: " + suggestions.size());
			}
		}
		return result;
	}

	@Override
	public final void onFinished(boolean success) {
		if (!success) {
			Log.e("CoverFlowImageAdapter", "download error!");
		} else {
			this.parent.notifyDataSetChanged();
		}
	}
	
	private CoverFlowImageAdapter parent;
}
