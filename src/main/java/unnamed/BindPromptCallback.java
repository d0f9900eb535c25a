/*
 * Shows a confirm dialog with the track-confirm text when confirmation is needed, and does nothing
 * otherwise.
 */
package unnamed;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.BookDetailActivity;

public final class BindPromptCallback extends UserInfoCallback
{
	/**
	 * Package-visible so ConfirmClickListener can call trackBook on it.
	 */
	final BookDetailActivity activity;
	
	public BindPromptCallback(BookDetailActivity activity){
		this.activity = activity;
	}
	
	@Override
    public final void onResult(boolean needConfirm, final String msg){
    	if(needConfirm){
    		DialogUtils.showConfirmDlg(activity, null, activity.getString(R.string.book_track_confirm), new ConfirmClickListener(this), null);
    	}
    }
}
