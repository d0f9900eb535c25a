/*
 * Base callback for a picked URI or a picked query; both default methods do nothing.
 */
package unnamed;

import android.net.Uri;

public class SearchResultCallback {
	public void onUriPicked(Uri uri) {
	}

	public void onQueryPicked(String query) {
	}
}
