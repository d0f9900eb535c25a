/*
 * When the news home progress dialog is cancelled, this dismisses it, clears the home view's
 * reference to it, and cancels the running request through the activity's request queue.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

public final class NewsHomeProgressCancelListener implements DialogInterface.OnCancelListener {
    private MainContentViewNewsHome home;

    public NewsHomeProgressCancelListener(MainContentViewNewsHome newshome) {
        home = newshome;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Log.d("MainContentViewNewsHome", "progress cancel");
        home.progressDialog.dismiss();
        home.progressDialog = null;
        // 运行中的http请求，进行取消
        DataFetcher dataFetcher = home.activity.getRequestQueue();
        // A negative requestId means no request is running. It is set to -1 after cancel, so the
        // same id is not cancelled twice.
        if (dataFetcher != null && home.requestId >= 0) {
            dataFetcher.cancel(home.requestId);
            home.requestId = -1;
        }
    }
}
