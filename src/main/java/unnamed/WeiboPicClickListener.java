/*
 * Opens an ACTION_PICK chooser for any image type. Unlike the camera button, it sets no flag on
 * the activity.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.welrerio.panguso.view.MyPanguFaWeiboActivity;

/**
 * Picture button: picks an image from the gallery (request 100, the URI comes back in the result).
 */
public final class WeiboPicClickListener implements View.OnClickListener {
	private MyPanguFaWeiboActivity activity;

	public WeiboPicClickListener(MyPanguFaWeiboActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// If no gallery app handles the intent, the exception is logged and nothing else changes.
		try {
			activity.startActivityForResult(intent, 100);
		} catch (Throwable tr) {
			Log.e("MyPanguFaWeiboActivity", "no gallery", tr);
		}
	}
}
