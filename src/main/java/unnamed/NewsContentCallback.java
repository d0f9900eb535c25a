/*
 * Handles the response for the news home header pictures. A 200 response with status "0" that
 * parses into at least one CategoryPic feeds the header view's adapter along with the shared
 * DataFetcher, then the raw body is saved under CategoryPic's cache path for the key. A "0" status
 * with no pictures hides the header. Unlike the other news callbacks it shows no toast and leaves
 * requestId and the progress indicator untouched.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.view.common.BasicActivity;
import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

import java.util.ArrayList;

public final class NewsContentCallback extends FetchCallback {
    private MainContentViewNewsHome home;
    private DataFetcher requests;
    private String cacheKey;

    public NewsContentCallback(MainContentViewNewsHome main,
            DataFetcher fetcher, String s) {
        home = main;
        requests = fetcher;
        cacheKey = s;
    }

    @Override
    public final void onResult(int code, String url, String s1, byte[] abyte0,
            Object obj) {
        Log.d("MainContentViewNewsHome", "request news home content return. http: "
                + code + ", data:" + abyte0);
        // Non-200, empty or nonzero-status responses change nothing, so the header already on
        // screen stays as it is.
        if (200 == code && abyte0 != null && abyte0.length > 0) {
            final StatusInfo statusInfo = StatusInfo.parseStatus(abyte0);
            Log.e("Jorin",
                    (new StringBuilder())
                            .append("---------PanguStatusInfo:")
                            .append(statusInfo == null ? null
                                    : statusInfo.status).toString());
            if (statusInfo != null && statusInfo.status != null
                    && statusInfo.status.length() > 0) {
                if ("0".equals(statusInfo.status)) {
                    final ArrayList pics = CategoryPic.parsePics(abyte0);
                    if (pics != null && pics.size() > 0) {
                        home.headerView.setAdapter(requests, pics, MainContentViewNewsHome
                                .getBridge(home));
                        // 保存网络有返回的数据
                        String cacheKey2 = this.cacheKey;
                        BasicActivity activity = home.activity;
                        byte[] buff = abyte0;
                        String key = cacheKey2;
                        // The body is saved only after the header is updated and only when
                        // pictures parsed, so an empty response never overwrites a cached picture
                        // set.
                        if (buff != null && activity != null && key != null) {
                            String path = CategoryPic.getPicCachePath(activity, key);
                            FileStore.save(path, buff);
                        }
                    } else {
                        // GONE rather than INVISIBLE also gives up the header's space in the
                        // layout.
                        home.headerView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
