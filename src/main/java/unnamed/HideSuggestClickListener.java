/*
 * Click handler that only hides the camera entry popup when it exists and is not already gone.
 */
package unnamed;

import android.view.View;

final class HideSuggestClickListener implements View.OnClickListener{

	private SearchBarHandler owner;

	HideSuggestClickListener(SearchBarHandler owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		// 关闭拍照入口菜单
        if (owner.cameraPopup != null && View.GONE != owner.cameraPopup.getVisibility()) {
             owner.cameraPopup.setVisibility(View.GONE);
        }
	}

}
