/*
 * Deletes the stored search history preference, then shows an empty history list as suggestion
 * type 1.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

final class ClearHistoryClickListener implements View.OnClickListener {
	private SearchBarHandler owner;
	
	ClearHistoryClickListener(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		Context ctx = owner.activity;
		// The shown list is still cleared when no activity is set.
		if (ctx != null) {
			PanguPrefs.deletePrefString(ctx.getContentResolver(), "search_kw_recommend", "search_history_list");
		}

		owner.showSuggestions(1, new ArrayList());
	}
}
