/*
 * Supplies rows for the news home subject list from an ArrayList of HomeContent items. Each row
 * shows an icon, a title and a subscribed check mark. Rows are reused through a NewsItemViewHolder
 * stored as the view's tag. Icons come from NewsImageLoader's memory cache, then its disk cache.
 * Otherwise a placeholder is shown while a download is requested with the loader as callback.
 * Clicks on the title and the check mark go to per-row listeners bound to the current item.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

import java.util.ArrayList;

public final class NewsHomeListAdapter extends ArrayAdapter {
    final MainContentViewNewsHome home;
    /**
     * getCount and getItem read this list; the superclass is given no items.
     */
    private ArrayList items;
    private Context context;
    private NewsImageLoader imageCache;

    public NewsHomeListAdapter(MainContentViewNewsHome home, Context context, ArrayList items) {
        super(context, 0);
        this.home = home;
        this.items = items;
        this.context = context;
        // One loader per adapter. getView uses its cache, placeholder and request queue.
        this.imageCache = new NewsImageLoader(home, this);
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int position) {
        return items.get(position);
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        NewsItemViewHolder holder;
        boolean viewCreated;

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.news_home_list_subject_item, null);
            holder = new NewsItemViewHolder(this);
            holder.icon = (ImageView) view.findViewById(R.id.subject_img);
            holder.title = (TextView) view.findViewById(R.id.subject_txt);
            holder.thumb = (ImageView) view.findViewById(R.id.subject_checkbox);
            view.setTag(holder);
            viewCreated = true;
        }
        else {
            view = convertView;
            // A recycled row carries the holder set as its tag when it was first inflated.
            holder = (NewsItemViewHolder) convertView.getTag();
            viewCreated = false;
        }

        HomeContent item = (HomeContent) items.get(position);
        // Only "1" counts as subscribed; any other value shows the unchecked mark. A null
        // subscribed field throws here.
        boolean isSub = item.subscribed.equals("1");

        // load icon: memory cache first, then cached file, else show default and download
        String iconUrl = item.iconUrl;
        ImageView icon = holder.icon;
        // Cache key is the cache file path, named by the lowercase hex of the URL's hash code, so
        // URLs with equal hashes share one cached bitmap.
        String key = imageCache.buildCachePath(iconUrl);
        Bitmap bitmap = (Bitmap) imageCache.cache.get(key);
        // The disk lookup runs only on a memory miss. Its result is assigned to bitmap for the
        // else branch.
        if (bitmap == null && (bitmap = imageCache.loadFromDisk(iconUrl)) == null) {
            icon.setImageBitmap(imageCache.placeholder);
            imageCache.requests.fetchWithFlag(iconUrl, imageCache, icon, null, true, false);
        }
        else {
            // A bitmap from either cache is scaled to 120 by 100 each time the row is shown.
            icon.setImageBitmap(AppUtils.scaleBitmap(bitmap, 120, 100));
        }

        // apply the configured title text size to newly created views
        if (viewCreated) {
            // Only new views are adjusted. The conversion starts from the view's current size, and
            // recycled views already carry the converted size.
            float textSize = ErrorMessages.convertTextSize(context, home.textSize, holder.title.getTextSize());
            holder.title.setTextSize(textSize);
        }

        // fill each value
        holder.title.setText(item.title);
        // Listeners are rebuilt on every call so a recycled row acts on its current item, not the
        // one it showed before.
        holder.title.setOnClickListener(new NewsHomeSubjectClickListener(this, holder, item));

        // set correct status and checkOnListener
        if (isSub)
            holder.thumb.setBackgroundResource(R.drawable.list_item_checkon);
        else
            holder.thumb.setBackgroundResource(R.drawable.list_item_checkoff);
        holder.thumb.setOnClickListener(new NewsHomeSubscribeClickListener(this, holder, item));

        return view;
    }
}
