/*
 * Message handler that shows the clear button when the search bar holds non-empty query text; the
 * message contents are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class SearchBarUpdateHandler extends Handler {
	private SearchBarHandler owner;
	
	SearchBarUpdateHandler(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
        String strQuery = owner.getQuery();
        if (strQuery != null && strQuery.length() > 0) {
        	owner.showClearButton();
        }
	}
}
