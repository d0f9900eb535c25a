/*
 * Opens the change-password dialog from the user center. It builds a ChangePasswordHandler on the
 * user-info loader's context and clears any dialog or request the handler already holds. It then
 * inflates the dialog layout, stores the password fields and buttons on the handler, and wires OK
 * and Cancel to the handler's own listeners. Finally it shows the layout in a CustomAlertDialog
 * kept on the handler.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguUserCenterActivity;

public final class ChangePasswordClickListener implements View.OnClickListener {
	public ChangePasswordClickListener(MyPanguUserCenterActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		Log.d("MyPanguUserCenterActivity", "onClickChangePassword");
		UserInfoManager loader = this.activity.userInfoLoader;
		ChangePasswordHandler handler = new ChangePasswordHandler(loader.context, loader);

		if (handler.dialog != null) {
			handler.dialog.dismiss();
			handler.dialog = null;
			handler.container = null;
		}

		// A negative id means no request is pending; the id is set to -1 in every case so that
		// later code sees an idle handler.
		if (handler.pendingRequestId >= 0) {
			handler.service.cancelRequest(handler.pendingRequestId);
		}
		handler.pendingRequestId = -1;
		handler.container = ((ViewGroup) View.inflate(handler.context, R.layout.dialog_accout_change_password, null));
		if (handler.container != null) {
			handler.oldPasswordView = ((TextView) handler.container.findViewById(R.id.old_password));
			handler.newPasswordView = ((TextView) handler.container.findViewById(R.id.password1));
			handler.confirmPasswordView = ((TextView) handler.container.findViewById(R.id.password2));
			handler.topView = handler.container.findViewById(R.id.btn_ok);
			handler.bottomView = handler.container.findViewById(R.id.btn_cancel);
			// The submit and close logic lives in the handler, which reads the three password
			// fields stored just above.
			handler.topView.setOnClickListener(handler.submitClickListener);
			handler.bottomView.setOnClickListener(handler.closeClickListener);
			UserInfo.getAutoDetectedPhone(handler.context.getContentResolver());
		}
		
		CustomAlertDialog dialog = new CustomAlertDialog(handler.context, R.style.pangu_dialog);
		handler.dialog = dialog;
		dialog.setCustomView(handler.container);
		dialog.show();
		
	}
	
	private MyPanguUserCenterActivity activity;
}
