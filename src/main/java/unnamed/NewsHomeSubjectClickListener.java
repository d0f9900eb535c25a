/*
 * When the subject title is clicked, opens the bound news item through the item opener obtained
 * from the adapter's home view. The stored view holder is not used.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

final class NewsHomeSubjectClickListener implements View.OnClickListener {
    private NewsHomeListAdapter adapter;
    private NewsItemViewHolder holder;
    private HomeContent item;

    NewsHomeSubjectClickListener(NewsHomeListAdapter adapter, NewsItemViewHolder holder, HomeContent item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    public final void onClick(View arg0) {
        MainContentViewNewsHome.getItemOpener(adapter.home).openItem(item);
    }
}
