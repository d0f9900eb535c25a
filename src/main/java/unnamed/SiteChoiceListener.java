/*
 * Tracks a multi-choice dialog over bound weibo accounts and reports the outcome to a
 * WeiboResultListener. Checkbox changes edit a private copy of the initial choices. onNegative
 * joins the checked positions into a comma-separated list of site ids, and onPositive reports
 * false with no data.
 */
package unnamed;

import com.welrerio.panguso.R;

import java.util.ArrayList;

final class SiteChoiceListener implements ChoiceCallback {
	private WeiboHandler handler;
	private boolean[] oldChoices;
	private WeiboResultListener callback;
	private ArrayList<WeiboAccount> boundlist;
	private boolean[] choices;
	
	SiteChoiceListener(WeiboHandler handler, boolean[] oldChoices, WeiboResultListener callback, ArrayList<WeiboAccount> boundlist) {
		this.handler = handler;
		this.oldChoices = oldChoices;
		this.callback = callback;
		this.boundlist = boundlist;
		// Copying leaves the caller's array untouched; positions line up with boundlist, so index
		// j means boundlist.get(j).
		this.choices = new boolean[this.oldChoices.length];
		for (int i = 0; i < this.oldChoices.length; i++) this.choices[i] = this.oldChoices[i];
	}

	@Override
	public final void onPositive() {
		callback.onResult(false, null, null);
	}

	@Override
	public final void onItemChecked(int which, boolean checked) {
		this.choices[which] = checked;
	}

	@Override
	public final void onNegative() {
		// check chosen count
		int chosenCount = 0;
		for (int j = 0; j < this.choices.length; j++) {
			if (this.choices[j]) ++chosenCount;
		}
		
		// With nothing checked a toast is shown and the callback is not called, so the caller
		// receives no result.
		if (chosenCount <= 0) {
			MessageToast.show(handler.context, handler.context.getString(R.string.mypangu_faweibo_choose_site_no_choice)).show();
		} else {
			// format chosen ids
			StringBuilder ideb = new StringBuilder(64);
			// For example, choices {true, false, true} over sites a, b, c produce "a,c".
			for (int j = 0; j < this.choices.length; j++) {
				if (this.choices[j]) {
					if (ideb.length() > 0) ideb.append(",");
					ideb.append(this.boundlist.get(j).siteId);
				}
			}
			this.callback.onResult(true, ideb.toString(), null);
		}
	}
}
