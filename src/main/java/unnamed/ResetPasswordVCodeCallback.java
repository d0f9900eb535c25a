/*
 * Puts a received verification code into the reset dialog's code field. Null or empty text, or a
 * field that has not been created yet, leaves it unchanged.
 */
package unnamed;

import android.util.Log;

final class ResetPasswordVCodeCallback extends TextCallback {
    private ResetPasswordHandler handler;

    ResetPasswordVCodeCallback(ResetPasswordHandler handler) {
        this.handler = handler;
    }
    
    @Override
    public void handleText(String text) {
        Log.d("ResetPasswordHandler", "onVCodeGot:" + text);
        if (text != null && text.length() > 0 && handler.verifyCodeView != null) {
            handler.verifyCodeView.setText(text);
        }
    }
}
