/*
 * Toggles the register dialog's terms-accepted flag on each click and swaps the checkbox image to
 * match, so the flag and the picture stay in step.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;

final class RegisterAgreeClickListener implements View.OnClickListener {
    private RegisterDialog handler;

    RegisterAgreeClickListener(RegisterDialog handler) {
        this.handler = handler;
    }
    public void onClick(View view) {
        handler.acceptTerms = !handler.acceptTerms;
        handler.acceptTermsCheckbox.setImageResource(handler.acceptTerms ?
                R.drawable.account_checkbox_on : R.drawable.account_checkbox_off);
    }
}
