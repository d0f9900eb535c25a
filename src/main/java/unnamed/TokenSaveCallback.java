/*
 * Stores a token sent by the server. On a 200 reply with a body, it decodes the body as UTF-8
 * JSON, reads the token field and commits it under a fixed preferences key using the editor it was
 * given.
 */
package unnamed;

import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

final class TokenSaveCallback extends FetchCallback{
    private SharedPreferences.Editor editor;
    
    /**
     * The TokenRefreshCallback argument is not kept.
     */
    TokenSaveCallback(TokenRefreshCallback tokenRefreshCallback, SharedPreferences.Editor editor) {
        this.editor = editor;
    }
    @Override
    public final void onResult(int code, String url, String param, byte[] resData, Object tag) {
        Log.d("DataFetcher", (new StringBuilder()).append("getTokenFromServer return. http: ").append(code).append(", data:").append(resData).toString());
        if(code == 200 && resData != null && resData.length > 0) {
            try {
                String json = new String(resData, "UTF-8");
                Log.d("DataFetcher", (new StringBuilder()).append("json length: ").append(json.length()).toString());
                JSONObject jsonObj = new JSONObject(json);
                String token = jsonObj.getString("token");
                editor.putString("2.1.10085", token);
                editor.commit();
                Log.e("DataFetcher", "-------getTokenFromServer token saved");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
