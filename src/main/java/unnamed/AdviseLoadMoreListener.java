/*
 * Starts loading the next page of advise results on click, but only when some items are loaded and
 * there are fewer than totalCount. A requestId of zero or more marks a request still in flight,
 * and in that case the click is only logged.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewSearchResultAdvise;

public final class AdviseLoadMoreListener implements View.OnClickListener {
    
    private MainContentViewSearchResultAdvise advise;
    
    public AdviseLoadMoreListener(MainContentViewSearchResultAdvise advise) {
        this.advise = advise;
    }
    
    @Override
    public void onClick(View v) {
        if (advise.items != null && advise.items.size() > 0 && advise.items.size() < advise.totalCount) {
            if (advise.requestId >= 0) {
                Log.d("MainContentViewNewsSearchResult", "loading");
            } else {
                advise.loadMore();
            }
        }
    }
}
