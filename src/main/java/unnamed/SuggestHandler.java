/*
 * Parses the keyword suggestion reply as UTF-8 JSON holding the echoed keyword q, the category c
 * and the string array s. It shows s as type 0 suggestions only when c is "0" and the current
 * query still starts with q. Parse errors are logged and dropped.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class SuggestHandler extends FetchCallback {
	private SearchBarHandler owner;
	
	SuggestHandler(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onResult(int httpStatus, String url, String userAgent, byte[] body, Object extra) {
		Log.d("SearchBarHandler", "request suggest return. http: " + httpStatus + ", data:" + body);

		if (200 == httpStatus && body != null && body.length > 0) {
			try {
				String json = new String(body, "UTF-8");
				Log.d("SearchBarHandler", "json: " + json);
				
				JSONObject jobj = new JSONObject(json);
				String q = jobj.getString("q");
				String c = jobj.getString("c");
				JSONArray array = jobj.getJSONArray("s");
				ArrayList s = null;
				// An empty s array leaves the list null, and that null is what reaches
				// showSuggestions.
				if (array != null && array.length() > 0) {
					s = new ArrayList(array.length());
					for (int i = 0, count = array.length(); i < count; i ++) {
						s.add(array.getString(i));
					}
				}
				
				Log.d("SearchBarHandler", "kw: " + q + ", cat: " + c + ", s: " + s);
				
				String query = owner.getQuery();
				// For example, a reply for q "ab" is shown while the box holds "abc", but dropped
				// once it holds "ax".
				if (c != null && q != null && query != null && c.equals("0") && query.startsWith(q)) {
					owner.showSuggestions(0, s);
				}
			} catch (Exception e) {
				Log.e("SearchBarHandler", "[parseXml]", e);
			}
		}
	}
}
