/*
 * Click listener that only writes a debug log line; the activity passed to the constructor is not
 * kept.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.view.MyPanguHistoryActivity;

public final class HistorySettingClickListener implements View.OnClickListener {

	public HistorySettingClickListener(MyPanguHistoryActivity activity) {
	}
	
	@Override
	public final void onClick(View v) {
		Log.d("MyPanguHistoryActivity", "m_onClickSetting");
	}
}
