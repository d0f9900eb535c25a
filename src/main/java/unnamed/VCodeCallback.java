/*
 * Fills the register dialog's code field with a received verification code, ignoring null or empty
 * text and a field that has not been created yet.
 */
package unnamed;

import android.util.Log;

final class VCodeCallback extends TextCallback {
    private RegisterDialog handler;

    VCodeCallback(RegisterDialog handler) {
        this.handler = handler;
    }
    
    @Override
    public void handleText(String text) {
        Log.d("RegisterHandler", "onVCodeGot:" + text);
        if (text != null && text.length() > 0 && handler.vcodeView != null) {
            handler.vcodeView.setText(text);
        }
    }
}
