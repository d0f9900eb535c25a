/*
 * The activity passed to the constructor is not kept; a click only writes a debug line.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.view.MyPanguFaWeiboActivity;

/**
 * Only logs the click of the message button.
 */
public final class WeiboMsgClickListener implements View.OnClickListener {
	public WeiboMsgClickListener(MyPanguFaWeiboActivity activity) {
	}

	@Override
	public final void onClick(View v) {
		Log.d("MyPanguFaWeiboActivity", "m_onClickMsg");
	}
}
