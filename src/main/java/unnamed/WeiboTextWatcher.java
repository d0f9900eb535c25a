/*
 * Only afterTextChanged acts: on each edit it replaces the draft's text with the editor's whole
 * content, then has the activity redraw its count, so the count always reads the updated text.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.welrerio.panguso.view.MyPanguFaWeiboActivity;

/**
 * Keeps the draft text in step with the editor and refreshes the remaining-count.
 */
public final class WeiboTextWatcher implements TextWatcher {
	private MyPanguFaWeiboActivity activity;

	public WeiboTextWatcher(MyPanguFaWeiboActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Without a draft, edits are not recorded and the count is left as it is.
		if (activity.draft != null) {
			activity.draft.text = s.toString();
			activity.updateTextCount();
		}
	}
}
