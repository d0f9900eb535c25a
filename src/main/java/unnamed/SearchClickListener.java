/*
 * Click handler that logs the click and forwards it to the search bar handler's onEditBoxClicked.
 */
package unnamed;

import android.util.Log;
import android.view.View;

final class SearchClickListener implements View.OnClickListener {
	private SearchBarHandler owner;
	
	SearchClickListener(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		Log.d("SearchBarHandler", "onClick");
		owner.onEditBoxClicked();
	}
}
