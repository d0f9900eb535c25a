/*
 * Click handler for the camera entry menu. It closes that menu and clears the search text and
 * popup. Then, when external storage is mounted, it either launches the camera to capture into the
 * shared capture URI or opens an image picker. Without mounted storage it only shows a toast.
 */
package unnamed;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.welrerio.panguso.R;

final class CameraPickClickListener implements View.OnClickListener {
	private SearchBarHandler owner;
	
	CameraPickClickListener(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		// 关闭拍照入口菜单
        if (owner.cameraPopup != null && View.GONE != owner.cameraPopup.getVisibility()) {
             owner.cameraPopup.setVisibility(View.GONE);
        }
        
        // 隐藏搜索栏相关
        owner.clearText();
        owner.hidePopup();
        
        // 触发并处理相应的事件
    	if (v.getId() == R.id.book_catch_item)
    	{
    		String state = Environment.getExternalStorageState();
    		if(!state.equals(Environment.MEDIA_MOUNTED))
    		{
    			Toast toast = MessageToast.show(owner.activity, owner.activity.getString(R.string.sdcard_missing_message));
    			toast.show();
    		}
    		else
    		{
    			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    			intent.putExtra(MediaStore.EXTRA_OUTPUT, PanguPrefs.camCaptureUri);
    			// Request code 2001 marks a camera capture result for the activity; 1001 below
    			// marks a gallery pick.
    			owner.activity.startActivityForResult(intent, 2001);
    		}
    	} else if (v.getId() == R.id.book_photo_item)
    	{
    		String state =  Environment.getExternalStorageState();
    		if(!state.equals(Environment.MEDIA_MOUNTED))
    		{
    			Toast toast = MessageToast.show(owner.activity, owner.activity.getString(R.string.sdcard_missing_message));
    			toast.show();
    			// Returning early here has the same effect as the else branch used for the camera
    			// item.
    			return;
    		}
    		
    		
    		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
    		photoPickerIntent.setType("image/*");
    		owner.activity.startActivityForResult(photoPickerIntent, 1001);
    	}
	}
}
