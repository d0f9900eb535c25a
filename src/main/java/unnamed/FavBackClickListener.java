/*
 * Holds the activity and calls finish on it for every click, without checking which view was
 * pressed.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguFavActivity;

/**
 * Back button of the favourites screen: closes it.
 */
public final class FavBackClickListener implements View.OnClickListener {
	private MyPanguFavActivity activity;

	public FavBackClickListener(MyPanguFavActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
