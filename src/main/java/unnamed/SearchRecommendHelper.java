/*
 * Keeps a most-recent-first list of search keywords and reads the recommendation switches, all
 * stored as preference strings in the "search_kw_recommend" group through PanguPrefs.
 * saveSearchKeyword loads the list via loadSearchHistory, edits it, and writes it back as one
 * string, joined by StringUtil.joinEncoded and split by StringUtil.splitDecoded, so those two must
 * agree on the format. An instance only forwards page selection to the home view it holds.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

import java.util.ArrayList;

public class SearchRecommendHelper {

	public MainContentViewNewsHome homeView;
	
	/**
	 * homeView stays null here and must be assigned before selectPage is called.
	 */
	public SearchRecommendHelper() {
	}

	public SearchRecommendHelper(MainContentViewNewsHome _homeView) {
		homeView = _homeView;
	}

    public static void saveSearchKeyword(Context context, String kw) {
        if (context == null || kw == null || kw.length() <= 0)
            return;

        ArrayList list = loadSearchHistory(context);
        if (list == null)
            list = new ArrayList(1);

        // The loop walks from the end so that removing an element never shifts an index not yet
        // visited. Every earlier copy of kw is dropped, not just the first.
        int i = list.size() - 1;
        do {
            if (i < 0)
                break;
            String s = (String)list.get(i);
            if (s != null && s.equals(kw))
                list.remove(i);
            i--;
        } while (true);

        // For a history of [b, a, c] and kw "a", the list becomes [b, c] and then [a, b, c].
        list.add(0, kw); //newly search item in the first and only once
        // Removes from the tail, where the oldest entries sit, until 20 remain.
        for (int cnt = 20; list.size() > cnt; ) //keep only newest 20 items
            list.remove(list.size() - 1);

        String str = StringUtil.joinEncoded(list);
        Log.d("PanguSearchKeywordRecommend", "str:" + str);
        PanguPrefs.putPrefString(context.getContentResolver(), "search_kw_recommend", "search_history_list", str);
    }

    public static boolean isRelatedRecommendEnabled(Context context) {
        // Without a context this switch counts as enabled.
        if (context == null)
            return true;
        // A missing entry yields the empty default. That string and a fallback of true are passed
        // to StringUtil.parseBooleanOr.
        String enable = PanguPrefs.getPrefString(context.getContentResolver(), "search_kw_recommend", "enable_related_recommend", "");
        return StringUtil.parseBooleanOr(enable, true);
    }
	
    public static boolean isHistoryRecommendEnabled(Context context) {
        if (context == null)
            return true;
        String enable = PanguPrefs.getPrefString(context.getContentResolver(), 
            "search_kw_recommend", "enable_history_recommend", "");
        return StringUtil.parseBooleanOr(enable, true);
    }

    public static boolean isVoiceRecommendEnabled(Context context) {
        if (context == null)
            return true;
        String enable = PanguPrefs.getPrefString(context.getContentResolver(), 
            "search_kw_recommend", "enable_voice_recommend", "");
        return StringUtil.parseBooleanOr(enable, true);
    }
    
    public static ArrayList loadSearchHistory(Context context) {
        if (context == null)
            return null;
        
        // A missing history comes back as the empty string, which is what gets split.
        String str = PanguPrefs.getPrefString(context.getContentResolver(), "search_kw_recommend", "search_history_list", "");
        return StringUtil.splitDecoded(str);
    }
	
    public void selectPage(int index){
    	homeView.selectCategory(index);
    }
    
}
