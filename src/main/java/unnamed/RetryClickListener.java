/*
 * Click handler that asks the picture activity to run openGprs every time its view is clicked,
 * with no other checks.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.MyPanguPictureActivity;

public final class RetryClickListener implements View.OnClickListener {
    private MyPanguPictureActivity activity;
    
    public RetryClickListener(MyPanguPictureActivity activ){
        activity = activ;
    }
    
    @Override
    public final void onClick(View v) {
    	activity.openGprs();
    }
  
}
