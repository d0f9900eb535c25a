/*
 * Ignores its activity argument; each click just writes a debug line under the post activity's log
 * tag.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.view.MyPanguFaWeiboActivity;

/**
 * Only logs the click of the "re" button.
 */
public final class WeiboRetweetClickListener implements View.OnClickListener {
	public WeiboRetweetClickListener(MyPanguFaWeiboActivity activity) {
	}

	@Override
	public final void onClick(View v) {
		Log.d("MyPanguFaWeiboActivity", "m_onClickRe");
	}
}
