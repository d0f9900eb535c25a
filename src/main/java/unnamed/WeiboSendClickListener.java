/*
 * Starts a send from the draft editor. A click with non-empty draft text registers this listener
 * as the sender's waitingSend, then lets checkBoundWeibo prompt or asks for target sites. The
 * chosen site ids come back through onResult, which hands them to the activity's send.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguFaWeiboActivity;

/**
 * Send button: with text in the draft and a bound weibo, asks which bound sites to post to and
 * sends there. checkBoundWeibo itself prompts when the list is loading or no weibo is bound; while
 * it loads, the sites are offered once the list has come (WeiboHandler.kick).
 */
public final class WeiboSendClickListener extends WeiboResultListener implements View.OnClickListener {
	private MyPanguFaWeiboActivity activity;

	public WeiboSendClickListener(MyPanguFaWeiboActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		DraftItem draft = activity.draft;
		// Null or empty draft text does nothing: there is no prompt and waitingSend is left as it
		// was.
		if (draft != null && draft.text != null && draft.text.length() > 0) {
			activity.sender.waitingSend = this;
			if (!activity.sender.checkBoundWeibo()) {
				activity.sender.chooseBoundSites(this);
			}
		}
	}

	/** The chosen site ids, comma-joined; ok is false when the choice was dropped. */
	@Override
	public final void onResult(boolean ok, String siteIds, Object data) {
		if (ok) {
			activity.send(siteIds, true);
		}
	}
}
