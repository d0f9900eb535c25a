/*
 * Saves the edited profile. It cancels any pending update and loads the stored user. It then
 * overlays the values from the edit fields, plus the birthday and sex that the pickers wrote into
 * activity.userInfo. After validation it replaces activity.userInfo and sends the update, with
 * SaveProfileCallback handling the reply. On a validation failure only a toast is shown, no
 * request is left pending, and activity.userInfo keeps its old values.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguUserCenterActivity;

import java.util.regex.Pattern;

public final class SaveProfileClickListener implements View.OnClickListener {
	public SaveProfileClickListener(MyPanguUserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (this.activity.pendingRequestId >= 0) {
			this.activity.userInfoLoader.cancelRequest(this.activity.pendingRequestId);
			this.activity.pendingRequestId = -1;
		}
		UserInfo info = UserInfo.loadUser(this.activity.getContentResolver());
		info.nickname = AppUtils.getViewText(this.activity.nickNameEdit);
		info.birthday = this.activity.userInfo.birthday;
		info.sex = this.activity.userInfo.sex;
		info.birthplace = AppUtils.getViewText(this.activity.birthplaceEdit);
		info.email = AppUtils.getViewText(this.activity.emailEdit);
		info.phone = AppUtils.getViewText(this.activity.phoneEdit);
		// msisdn always mirrors the phone field.
		info.msisdn = info.phone;
		// This is the email held before this edit, used to reject clearing an email that was
		// already set.
		String email = this.activity.userInfo.email;
		// Length counts chars, so a 13-character nickname is rejected while 12 passes.
		if (info.nickname.length() > 12) {
			String message = this.activity.getString(R.string.nick_name_too_long);
			MessageToast.show(this.activity, message).show();
		} else if ((email != null) && (!email.equals("")) && (info.email.equals(""))) {
			String message = this.activity.getString(R.string.email_can_not_be_null);
			MessageToast.show(this.activity, message).show();
		} else {
			if (!info.email.equals("")) {
				String emailText = info.email;
				if (!Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(emailText).matches()) {
					String message = this.activity.getString(R.string.email_format_wrong);
					MessageToast.show(this.activity, message).show();
					return;
				}
			}
			this.activity.userInfo = info;
			this.activity.showProgress(true, R.string.mypangu_user_updating);
			this.activity.pendingRequestId = this.activity.userInfoLoader.updateUserInfo(this.activity.userInfo, 
					new SaveProfileCallback(this)
			);
			// A negative id means the update was not sent, so the progress is hidden here;
			// otherwise the callback hides it.
			if (this.activity.pendingRequestId < 0) {
				this.activity.showProgress(false, -1);
			}
		}
	}
	
	final MyPanguUserCenterActivity activity;
}
