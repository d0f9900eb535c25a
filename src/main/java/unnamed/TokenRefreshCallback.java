/*
 * Passes task results on to DataFetcher, taking the url, uri, content bytes and code out of the
 * result bundle. A 401 also starts a token fetch. Its reply goes to TokenSaveCallback, which
 * writes the token into the TranscodeServer preferences through an editor opened here.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

/**
 * Routes every service result to DataFetcher.onResponse. On HTTP 401 it also requests a new token,
 * unsigned, through fetchWithFlag. The original request is not retried, and its caller still
 * receives the 401.
 */
final class TokenRefreshCallback extends BkTaskCallback{
    private DataFetcher fetcher;

    TokenRefreshCallback(DataFetcher httpfetcher) {
        fetcher = httpfetcher;
    }
    @Override
    public final boolean onTaskResult(int obj, String objStr, String actionStr, int status, String mineStr, Bundle bundle) {
        String strUrl = bundle.getString("url");
        String resPath = bundle.getString("uri");
        byte[] resData = bundle.getByteArray("content_bytes");
        // The code defaults to -1 when it is absent; -1 is passed on as is and does not start a
        // token fetch.
        int resultCode = bundle.getInt("code", -1);
        if(401 == resultCode) {
            Log.e("DataFetcher", "-------401 return getTokenFromServer ");
            SharedPreferences sp = fetcher.context.getSharedPreferences("TranscodeServer", 0);
            SharedPreferences.Editor editor = sp.edit();
            AppConfig sender = AppConfig.getInstance(fetcher.context);
            String requestPatram = sender.getServiceEntry("get_token", "/appserver/getToken.action");
            // The token URL is the configured get_token entry, with a fallback path, plus a
            // Base64-encoded initKey parameter, built on the configured service host.
            String initKeyPatram = StringUtil.setUrlParam(requestPatram, "initKey", Base64Codec.encode("YOUR_INIT_KEY")); 
            final String url = StringUtil.buildHttpUrl(initKeyPatram, AppConfig.getInstance(fetcher.context).serviceHost);
            // The editor is opened before the fetch and handed to the callback, which commits the
            // token.
            FetchCallback callback = new TokenSaveCallback(this, editor);
            fetcher.fetchWithFlag(url, callback, null, null, true, false);
        }
        fetcher.onResponse(obj, resultCode, strUrl, resPath, resData);
        return true;
    }
}
