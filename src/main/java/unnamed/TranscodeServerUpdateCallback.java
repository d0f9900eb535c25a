/*
 * Handles the transcode server response. It first hides the loading indicator, on every outcome.
 * Only for HTTP 200 with a non-empty body does it pass the bytes to
 * MainActivity.parseTranscodeServerXml with the stored context. Failures are not reported to the
 * user.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.welrerio.panguso.view.mainactivity.MainActivity;

public final class TranscodeServerUpdateCallback extends FetchCallback {
    private MainActivity activity;
    private Context context;

    public TranscodeServerUpdateCallback(MainActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onResult(int httpStatus, String httpStatusText, String transactionId, byte[] httpResult, Object tag) {
        this.activity.showLoading(false, -1);
        Log.d("MainActivity", "updateTranscodeServer return. http: " + httpStatus + ", data:" + httpResult);
        if (200 == httpStatus && httpResult != null && httpResult.length > 0) {
            MainActivity.parseTranscodeServerXml(context, httpResult);
            Log.e("MainActivity", "-------parseXml updateTranscodeServer ");
        }
    }
}
