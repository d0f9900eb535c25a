/*
 * Flips the stored auto-login flag when its checkbox is clicked and redraws the checkbox images to
 * match.
 */
package unnamed;

import android.content.ContentResolver;
import android.view.View;

import com.welrerio.panguso.R;

final class LoginAutoLoginToggleListener implements View.OnClickListener {
    private LoginHandler owner;

    LoginAutoLoginToggleListener(LoginHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View arg0) {
        ContentResolver resolver = owner.context.getContentResolver();
        boolean is = !UserInfo.isAutoLogin(resolver);
        UserInfo.setAutoLogin(resolver, is);
        // Turning auto login on also turns on the saved password and ticks that box. Turning it
        // off leaves the saved-password setting unchanged.
        if (is) {
            UserInfo.setSavePassword(resolver, true);
            owner.autoLoginImage.setImageResource(R.drawable.account_checkbox_on);
            owner.rememberPasswordImage.setImageResource(R.drawable.account_checkbox_on);
        } else {
            owner.autoLoginImage.setImageResource(R.drawable.account_checkbox_off);
        }
    }
}
