/*
 * Launches the system camera with EXTRA_OUTPUT set to PanguPrefs.camCaptureUri, so the photo goes
 * to that URI rather than coming back in the result intent.
 */
package unnamed;

import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.welrerio.panguso.view.MyPanguFaWeiboActivity;

/**
 * Camera button: the camera writes its picture to the cam_capture file (request 200); the
 * activity reads it back in onActivityResult, or in onResume while capturingImage is set.
 */
public final class WeiboCameraClickListener implements View.OnClickListener {
	private MyPanguFaWeiboActivity activity;

	public WeiboCameraClickListener(MyPanguFaWeiboActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Set before the camera starts, so the activity knows a capture is pending when it comes
		// back.
		activity.capturingImage = true;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, PanguPrefs.camCaptureUri);
		try {
			activity.startActivityForResult(intent, 200);
		} catch (Throwable tr) {
			activity.capturingImage = false;
			Log.e("MyPanguFaWeiboActivity", "no camera", tr);
		}
	}
}
