/*
 * Opens a My Pangu section from the clicked menu position. Positions 0 to 5 map to the user
 * center, weibo, weibo account, favorites, subscription list and book activities. Positions 1 and
 * 5 add the extra "bk" set to "mmypangu". Any other position builds no intent and does nothing.
 * Otherwise the intent goes to the menu's login check, wrapped in a LoginCheckCallback.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welrerio.panguso.view.MyPanguActivity;
import com.welrerio.panguso.view.MyPanguBookActivity;
import com.welrerio.panguso.view.MyPanguFaWeiboActivity;
import com.welrerio.panguso.view.MyPanguFavActivity;
import com.welrerio.panguso.view.MyPanguSubListActivity;
import com.welrerio.panguso.view.MyPanguUserCenterActivity;
import com.welrerio.panguso.view.MyPanguWeiboAccountActivity;

public final class MyPanguItemClickListener implements AdapterView.OnItemClickListener {
	
	public MyPanguItemClickListener(MyPanguActivity context) {
		this.activity = context;
	}
	
	@Override public final void onItemClick(AdapterView parent, View view, int position, long id) {
		final MyPanguActivity context = activity;
		Intent in = null;
		switch ( position ) {
		case 0: // 个人中心
			in = new Intent();
			in.setClass(context, MyPanguUserCenterActivity.class);
			break;
		case 1: // 微博
			in = new Intent();
			in.putExtra("bk", "mmypangu");
			in.setClass(context, MyPanguFaWeiboActivity.class);
			break;
		case 2: // 账号管理
			in = new Intent();
			in.setClass(context, MyPanguWeiboAccountActivity.class);
			break;
		case 3: // 收藏
			in = new Intent();
			in.setClass(context, MyPanguFavActivity.class);
			break;
		case 4: // 订阅
			in = new Intent();
			in.setClass(context, MyPanguSubListActivity.class);
			// Marked changed as soon as position 4 is clicked, before the login check runs.
			MyPanguActivity.markChanged(activity, true);
			break;
		case 5: // 书单
			in = new Intent();
			in.putExtra("bk", "mmypangu");
			in.setClass(context, MyPanguBookActivity.class);
			break;
		}
		// The intent is not started directly; the login check starts it once the user is logged
		// in, and the check's result is ignored.
		if ( null != in && activity.menu.ensureLoggedIn(new LoginCheckCallback(context, in)) ) {
			
		}
				
	}
	
	private MyPanguActivity activity;
}
