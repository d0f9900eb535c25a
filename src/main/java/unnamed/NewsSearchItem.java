/*
 * Holds one news search hit and parses a search reply into a NewsSearchResult that carries the
 * reported total and the hits. Top-level status and msg are logged, while total and searchId are
 * captured. Each news element under list becomes an item stamped with the searchId read so far.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public final class NewsSearchItem {
	public String title = "";

    public String description = "";

    public String link = "";

    public String searchId = "";

    public String source = "";

    public String orgId = "";

    @Override
    public final String toString() {
        return "[m_strTitle:" + this.title + ",m_strDesc:" + this.description + ","
                + "              lkUrl:" + this.link + "+]";
    }

    /**
     * Returns null only for null data. Otherwise a result is always built, even after a parse
     * exception, holding total 0 if total was not read yet and whatever items were collected
     * before the failure.
     */
    public static NewsSearchResult parseSearchResult(byte[] data) {
    	NewsSearchResult result = null;
    	if (data != null) {
    		String searchId = "";
			long total = 0L;
			ArrayList list = new ArrayList(128);
			try {
				XmlParser parser = new XmlParser();
				parser.setInput(new ByteArrayInputStream(data), null);
				// enter the root element
				parser.nextTag();
				while (2 == parser.nextTag()) {
					if ("status".equals(parser.getName())) {
						Log.d("PanguNewsSearchResultItem", "status=" + parser.nextText());
					} else if ("msg".equals(parser.getName())) {
						Log.d("PanguNewsSearchResultItem", "msg=" + parser.nextText());
					} else if ("total".equals(parser.getName())) {
						total = StringUtil.parseLongOr(parser.nextText(), 0L);
						Log.d("PanguNewsSearchResultItem", "total=" + total);
					} else if ("searchId".equals(parser.getName())) {
						searchId = parser.nextText();
						Log.d("PanguNewsSearchResultItem", "searchId=" + searchId);
					} else if ("list".equals(parser.getName())) {
						while (2 == parser.nextTag()) {
							if (!"news".equals(parser.getName())) {
								parser.skip();
							} else {
								NewsSearchItem item = new NewsSearchItem();

								while (2 == parser.nextTag()) {

									String tag = parser.getName();
									String value = parser.nextText();
									if ((tag != null) && (tag.length() > 0)) {
	
										if ("title".equals(tag)) {
											item.title = value;
										} else if ("description".equals(tag)) {
											item.description = value;
										} else if ("link".equals(tag)) {
											item.link = value;
										} else {
											Log.e("PanguNewsSearchResultItem", " Unsupported value: " + tag + "=" + value);
										}
									}
								}

								Log.d("PanguNewsSearchResultItem", "item: " + item);
								// Items get the searchId read before this list; if searchId
								// follows list in the reply, they keep the empty default.
								item.searchId = searchId;
								// Every news element is kept, even one with no title or link, and
								// source and orgId are never assigned here.
								list.add(item);
							}
						}
					} else {
						parser.skip();
					}
				}
			} catch (Exception e) {
				Log.e("PanguNewsSearchResultItem", "[parseXml]", e);
			}
			NewsSearchResult searchResult = new NewsSearchResult();
			searchResult.total = total;
			searchResult.items = list;
			result = searchResult;
			if (list != null) {
				Log.d("PanguNewsSearchResultItem", "cnt: " + list.size());
			}
		}
    	return result;
    }
}
