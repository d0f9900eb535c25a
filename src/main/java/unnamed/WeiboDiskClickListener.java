/*
 * One object serves as both the button listener and the list dialog's item listener. Drafts loaded
 * on the button click are kept in a field, so the later item click can index into the same list.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.welrerio.panguso.view.MyPanguFaWeiboActivity;

import java.util.ArrayList;

/**
 * Draft box button: lists the saved drafts, newest first; the chosen one replaces the draft being
 * edited. With no drafts nothing is shown.
 */
public final class WeiboDiskClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private MyPanguFaWeiboActivity activity;
	private ArrayList drafts;

	public WeiboDiskClickListener(MyPanguFaWeiboActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		drafts = DraftItem.loadDrafts(activity);
		if (drafts == null || drafts.size() <= 0) {
			return;
		}
		String[] items = new String[drafts.size()];
		for (int i = 0; i < items.length; i++) {
			// Only the draft text is listed, and the dialog position equals the list index used
			// below.
			items[i] = ((DraftItem) drafts.get(i)).text;
		}
		new AlertDialog.Builder(activity).setItems(items, this).show();
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.draft = (DraftItem) drafts.get(which);
		// The chosen draft replaces the current one before openGprs runs.
		activity.openGprs();
	}
}
