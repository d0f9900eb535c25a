/*
 * Receives downloaded ad pictures for the advise view. Only a 200 response with a non-empty body
 * is used: the bytes are cached under their URL and the list is refreshed so the picture shows.
 * Any other result is dropped silently.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.view.mainactivity.MainContentViewSearchResultAdvise;

public final class AdvisePicLoadHandler extends FetchCallback {
    
    private MainContentViewSearchResultAdvise advise;
    
    public AdvisePicLoadHandler(MainContentViewSearchResultAdvise advise) {
        this.advise = advise;
    }
    
    @Override
    public void onResult(int resultCode, String url, String method, byte[] resultBody, Object policy) {
        
        if ((200 == resultCode) && (resultBody != null) && (resultBody.length > 0)) {
            Log.e("MainContentViewNewsSearchResult", "------loadAdPicFromNetWork dataFetched strUrl:" + url);
            MainContentViewSearchResultAdvise.saveCachedImage(advise, url, resultBody);
            advise.refreshList(false);
        }
    }
}
