/*
 * Listener for the favourites settings button that keeps no state and only writes a debug log line
 * on each click.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.view.MyPanguFavActivity;

/**
 * Only logs the click, as the history screen's setting button does.
 */
public final class FavSettingClickListener implements View.OnClickListener {
	public FavSettingClickListener(MyPanguFavActivity activity) {
	}

	@Override
	public final void onClick(View v) {
		Log.d("MyPanguFavActivity", "m_onClickSetting");
	}
}
