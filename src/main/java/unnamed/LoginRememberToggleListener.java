/*
 * Flips the stored save-password flag when its checkbox is clicked and redraws that checkbox.
 */
package unnamed;

import android.content.ContentResolver;
import android.view.View;

import com.welrerio.panguso.R;

final class LoginRememberToggleListener implements View.OnClickListener {
    private LoginHandler owner;

    LoginRememberToggleListener(LoginHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View arg0) {
        ContentResolver resolver = owner.context.getContentResolver();
        // Example: with saved password off and auto login off, the flag becomes on. With both on,
        // it stays on, so the click only rewrites the same value.
        boolean is = !UserInfo.isSavePassword(resolver);
        // auto login needs the saved password, so it cannot be unchecked
        if (UserInfo.isAutoLogin(resolver)) {
            is = true;
        }
        UserInfo.setSavePassword(resolver, is);
        if (is) {
            owner.rememberPasswordImage.setImageResource(R.drawable.account_checkbox_on);
        } else {
            owner.rememberPasswordImage.setImageResource(R.drawable.account_checkbox_off);
        }
    }
}
