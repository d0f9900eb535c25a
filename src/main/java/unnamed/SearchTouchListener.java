/*
 * Touch handler for the search input. A press inside the camera icon's bounds opens the camera
 * popup and consumes the event; every other event goes to the input box's own onTouchEvent.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

final class SearchTouchListener implements View.OnTouchListener {
	private SearchBarHandler owner;
	
	SearchTouchListener(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		
		if(event.getAction() == MotionEvent.ACTION_DOWN)   
        {   
            int x = (int) event.getX(); 
            int y = (int) event.getY(); 
            // Only ACTION_DOWN is checked, so later move and up events of that gesture still reach
            // the input box.
            if (owner.cameraIcon != null && owner.cameraIcon.getBounds().contains(x, y))   
            {   
            	// 显示拍照按钮，并且阻止搜索输入框的触摸事件继续派发
            	owner.showCameraPopup();
                return true;   
            }   
        }   
        return owner.inputBox.onTouchEvent(event); 
	}
}
