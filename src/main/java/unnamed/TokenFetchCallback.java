/*
 * Handles the token response. On HTTP 200 with a body, it decodes the bytes as UTF-8 JSON and
 * saves the token through the supplied editor, also clearing the first-load flag. It then reloads
 * the transcode server if stale, refreshes webController and runs the phone check. Non-200 or
 * empty responses do nothing.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

import com.welrerio.panguso.view.mainactivity.MainActivity;

import org.json.JSONObject;

public final class TokenFetchCallback extends FetchCallback {
    private MainActivity activity;
    private SharedPreferences.Editor editor;

    public TokenFetchCallback(MainActivity activity, SharedPreferences.Editor editor) {
        super();
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onResult(int httpStatus, String httpStatusText, String transactionId, byte[] httpResult, Object tag) {
        Log.d("MainActivity", "getTokenFromServer return. http: " + httpStatus + ", data:" + httpResult);

        if (200 == httpStatus && httpResult != null && httpResult.length > 0) {
            try {
                String json = new String(httpResult, "UTF-8");
                Log.d("MainActivity", "json received");

                JSONObject jsonObject = new JSONObject(json);
                // Throws if the JSON has no "token" key. The catch below then skips the save and
                // every later step.
                String token = jsonObject.getString("token");
                editor.putString("2.1.10085", token);
                editor.putBoolean("bFirstLoad2.1.10085", false);
                // The token is committed before the follow-up requests that may rely on it.
                editor.commit();
                Log.e("MainActivity", "-------getTokenFromServer token received");

                if (activity.isTranscodeServerStale()) {
                    //如果本地缓存的DL地址已经过期，则更新本地缓存的DL地址
                    Log.e("MainActivity", "-------out of date TranscodeServer ----");
                    activity.loadTranscodeServer(activity, activity.getRequestQueue());
                }
                activity.webController.refresh();
                activity.logonHelper.checkPhoneDetection();
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
