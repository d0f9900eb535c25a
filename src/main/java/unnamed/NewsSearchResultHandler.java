/*
 * Handles the reply to a new advise search and replaces the view's results. On a 200 reply with
 * status "0" it rebuilds items from the parsed results, then parses the ads in the same body. Ads
 * of type "1" go into extraMap keyed by position, ads of type "0" are inserted into the item list
 * itself, and both have their pictures loaded from cache. The list is then refreshed, and an empty
 * result is reported by a toast while still counting as success.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewSearchResultAdvise;

import java.util.ArrayList;
import java.util.HashMap;

public final class NewsSearchResultHandler extends FetchCallback {
    
    private MainContentViewSearchResultAdvise advise;
    private Context context;
    
    public NewsSearchResultHandler(MainContentViewSearchResultAdvise advise, Context context) {
        this.advise = advise;
        this.context = context;
    }
    
    @Override
    public void onResult(int resultCode, String url, String method, byte[] resultBody, Object policy) {
        Log.d("MainContentViewNewsSearchResult", "request search news return. http: " + resultCode + ", data:" + resultBody);
        // -1 marks that no request is in flight.
        advise.requestId = -1;
        advise.showProgress(false, -1);
        
        boolean success = false;
        String errorMsg = "";
        if ((200 == resultCode) && (resultBody != null) && (resultBody.length > 0)) {
            StatusInfo status = StatusInfo.parseStatus(resultBody);
            if (status != null && status.status != null && status.status.length() > 0) {
                if ("0".equals(status.status)) {
                    NewsSearchResult result = NewsSearchItem.parseSearchResult(resultBody);
                    // An empty item list still counts as success, unlike in the load-more handler,
                    // so the earlier results are cleared rather than kept.
                    if (result != null && result.items != null) {
                        success = true;
                        advise.totalCount = result.total;
                        // The capacity leaves room for a few inserted ads beyond the parsed items.
                        advise.items = new ArrayList<NewsSearchItem>(5 + result.items.size());
                        advise.items.addAll(result.items);
                        ArrayList<AdItem> ads = AdItem.parseAds(resultBody);
                        advise.extraMap = new HashMap<Integer, AdItem>(ads.size());
                        if (ads != null && ads.size() > 0) {
                            for (AdItem ai:ads) {
                                Log.e("", "ai.position:" + ai.adPos + ", ai.sType: " + ai.type);
                                // Ads of type "1" stay out of the list and are found by position
                                // in extraMap, where onTabChanged later sets their visible flag.
                                if ((ai != null) && (ai.type.equalsIgnoreCase("1"))) {
                                    MainContentViewSearchResultAdvise.loadCachedImage(advise, ai.bigPic);
                                    MainContentViewSearchResultAdvise.loadCachedImage(advise, ai.pic);
                                    advise.extraMap.put(ai.adPos, ai);
                                } else {
                                    if ((ai != null) && (ai.type.equalsIgnoreCase("0"))) {
                                        // adPos is treated as a 1-based position and clamped into
                                        // the list. With 3 items, adPos 2 inserts at index 1,
                                        // adPos 0 or 1 at index 0, and adPos 9 at index 3, the
                                        // end. Ads are inserted in parse order, so each insert
                                        // shifts the indexes of later ones.
                                        advise.items.add(Math.min(advise.items.size(), Math.max(0, ai.adPos - 1)), ai);
                                        MainContentViewSearchResultAdvise.loadCachedImage(advise, ai.bigPic);
                                        MainContentViewSearchResultAdvise.loadCachedImage(advise, ai.pic);
                                    }
                                }
                            }
                                
                        }
                        // This passes true, whereas the append and picture paths call refreshList
                        // with false.
                        advise.refreshList(true);
                        if (result.items.size() <= 0) {
                            MessageToast.show(advise.activity, advise.activity.getString(R.string.error_search_no_result)).show();
                        }
                    }
                }
                if (!success) {
                    // Here the message is built with the handler's own context rather than the
                    // activity.
                    errorMsg = ErrorMessages.formatErrMsg(context, R.string.error_search_failed, status.status, status.msg);
                }
            }
        } else {
            errorMsg = ErrorMessages.formatErrMsg(advise.activity, R.string.error_network_failed, null, null);
        }
        
        if (!success) {
            MessageToast.show(advise.activity, errorMsg).show();
        }

    }

}
