/*
 * Opens the bundled end-user agreement page from the app's assets in the in-app web view activity.
 * The page is titled from a string resource and the "do_transcode" extra is set to false. It
 * starts the activity from the register dialog's own context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.WebviewActivity;

final class TermsLinkClickListener implements View.OnClickListener {
    private RegisterDialog handler;

    TermsLinkClickListener(RegisterDialog handler) {
        this.handler = handler;
    }
    public void onClick(View v) {
        Log.d("RegisterHandler", "onClickTermsLink");
        Context context = handler.dialog.getContext();
        Intent i = new Intent().setClass(context, WebviewActivity.class);
        i.putExtra("url", "file:///android_asset/eula.html");
        i.putExtra("title", context.getString(R.string.title_eula));
        i.putExtra("do_transcode", false);
        context.startActivity(i);
    }
}
