/*
 * Reads the post activity's current draft and decides whether saveDraft must run before finish.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguFaWeiboActivity;

/**
 * Back button and back key of the post screen (the key passes a null view): text or an image
 * not yet sent is kept as a draft, then the screen closes.
 */
public final class WeiboBackClickListener implements View.OnClickListener {
	private MyPanguFaWeiboActivity activity;

	public WeiboBackClickListener(MyPanguFaWeiboActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		DraftItem draft = activity.draft;
		// A null draft, or one with neither text nor an image URI, is discarded. For example,
		// empty text with an image URI is still saved.
		if (draft != null && ((draft.text != null && draft.text.length() > 0)
				|| (draft.imgUri != null && draft.imgUri.length() > 0))) {
			activity.saveDraft();
		}
		activity.finish();
	}
}
