/*
 * Handles item-level events from the advise search result list by acting on the shared
 * MainContentViewSearchResultAdvise. It passes destination links to its listener, opens the option
 * popup, sets ad visibility in extraMap, records opened links through searchLoader.addHistory, and
 * opens dial or share dialogs. The two tagged handlers put the link into an http form before they
 * pass it on and record it, so the history gets the same URL that was opened.
 */
package unnamed;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewSearchResultAdvise;

public final class AdviseItemListener extends SearchResultListener {
    
    private MainContentViewSearchResultAdvise advise;
    
    public AdviseItemListener(MainContentViewSearchResultAdvise advise) {
        this.advise = advise;
    }
    
    @Override
    public void onItemSelected(AdItem item) {
        if (item != null) {
            // Empty or missing links are ignored, and a present link is passed on unchanged, with
            // no scheme added and no history entry.
            if ((item.destUrl != null) && (item.destUrl.length() > 0)) {
                advise.listener.onAction(item.destUrl);
            }
        }
    }
    
    @Override
    public void onItemViewAction(View view, AdItem item, String policy) {
        Log.d("MainContentViewNewsSearchResult", "onClickOption");
        // The ad is copied into a NewsSearchItem, with text becoming description and destUrl
        // becoming link, because showOptionPopup takes that type.
        NewsSearchItem nsi = new NewsSearchItem();
        nsi.title = item.title;
        nsi.description = item.text;
        nsi.link = item.destUrl;
        advise.showOptionPopup(view, nsi, policy);
    }
    
    @Override
    public void onBlockViewAction(View view, NewsSearchItem item, String policy) {
        Log.d("MainContentViewNewsSearchResult", "onClickOption");
        advise.showOptionPopup(view, item, policy);
    }
    
    @Override
    public void onTabChanged(Integer position, boolean visible) {
        // extraMap holds the ads shown apart from the list, keyed by position. Only an ad already
        // stored there is updated, and then the adapter is told to redraw so the new visible flag
        // takes effect.
        if ((advise.extraMap != null) && advise.extraMap.containsKey(position)) {
            AdItem item = (AdItem) advise.extraMap.get(position);
            if (item != null) {
                item.visible = visible;
                advise.extraMap.put(position, item);
                if (advise.adapter != null) {
                    advise.adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    @Override
    public void onItemTagged(String policy, AdItem item) {
        Log.d("MainContentViewNewsSearchResult", "onClickAdTitle");
        if ((item != null) && (item.destUrl != null) && (item.destUrl.length() > 0) && (advise.listener != null)) {
            String url = item.destUrl;
            if (!url.toLowerCase().startsWith("http")) {
                url = "http://" + url;
            }
            advise.listener.onAction(url);
            Context activity = advise.activity;
            AppConfig config = AppConfig.getInstance(activity);
            // The user id goes into the report only when loggedIn is set. Otherwise an empty
            // string is sent.
            String user = config.loggedIn ? UserInfo.getUserId(activity.getContentResolver()) : "";
            // The history entry ties the opened URL to the current query and to the policy passed
            // in by the caller.
            advise.searchLoader.addHistory(user, url, policy, advise.query, null);
        }
    }
    
    @Override
    public void onBlockTagged(String policy, NewsSearchItem item) {
        Log.d("MainContentViewNewsSearchResult", "onClickTitle");
        if ((item != null) && (item.link != null) && (item.link.length() > 0) && (advise.listener != null)) {
            String url = item.link;
            if (!url.toLowerCase().startsWith("http")) {
                url = "http://" + url;
            }
            advise.listener.onAction(url);
            Context activity = advise.activity;
            AppConfig config = AppConfig.getInstance(activity);
            String user = config.loggedIn ? UserInfo.getUserId(activity.getContentResolver()) : "";
            advise.searchLoader.addHistory(user, url, policy, advise.query, null);
        }
    }
    
    @Override
    public void onPhoneClicked(AdItem item) {
        if (item != null && item.phone != null && item.phone.length() > 0) {
            // When a call-tracking URL is present, it is requested through the activity's request
            // queue before the dial dialog opens.
            if (item.callTrack != null && item.callTrack.length() > 0) {
                advise.activity.getRequestQueue().fetch(item.callTrack, null, null, null, true);
            }
            ErrorMessages.showDialPhone(advise.activity, item.phone);
        }
    }
    
    @Override
    public void onItemDetail(AdItem item) {
        if (item != null && item.destUrl != null && item.destUrl.length() > 0) {
            if (advise.activity != null) {
                String content = item.title + " " + item.destUrl;
                ErrorMessages.showShare("mmain_bresult", "", "", advise.activity, advise.activity.getRequestQueue(), content);
            }
        }
    }

}
