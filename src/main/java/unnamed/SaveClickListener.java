/*
 * Asks for confirmation before saving the current picture and ignores clicks during loading. The
 * dialog's confirm action is a SaveConfirmListener, which reads the activity back through this
 * listener's package-visible field.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguPictureActivity;

/*
 * 保存图片点击事件
 */
public final class SaveClickListener implements View.OnClickListener{
	final MyPanguPictureActivity activity;
    public SaveClickListener(MyPanguPictureActivity act){
        this.activity = act;
    }
        @Override
        public final void onClick(View v) {
            if(activity.isLoading) {
                return;
            }
            
            DialogUtils.showConfirmDlg(activity,
                null, activity.getString(R.string.image_save), new SaveConfirmListener(this), null);
             
            return;
        }
}
