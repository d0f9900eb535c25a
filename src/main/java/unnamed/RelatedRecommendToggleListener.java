/*
 * Flips the related-recommend setting: reads the current state, stores the opposite as "1" or "0"
 * in the search_kw_recommend preferences, then calls openGprs on the settings activity.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.welrerio.panguso.view.SettingActivity;

public final class RelatedRecommendToggleListener implements View.OnClickListener {
	private SettingActivity activity;

	public RelatedRecommendToggleListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Context ctx = activity;
		boolean enabled = SearchRecommendHelper.isRelatedRecommendEnabled(ctx);
		enabled = !enabled;

		if (ctx != null) {
			PanguPrefs.putPrefString(ctx.getContentResolver(), "search_kw_recommend", "enable_related_recommend", enabled ? "1" : "0");
		}
		this.activity.openGprs();
	}
}
