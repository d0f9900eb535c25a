/*
 * ListAdapter for the news home list that implements the interface directly instead of extending
 * BaseAdapter. It holds the HomeContent items, a text size setting and a NewsActionHandler. Each
 * row gets fresh click listeners for its title and option line, built with this adapter and the
 * row's item. Rows report themselves disabled, and the observer methods keep nothing, so this
 * adapter cannot tell the list that its data changed.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewNewsHome;

import java.util.ArrayList;

public final class NewsListAdapter implements ListAdapter {
    private Context context;
    private ArrayList items;
    private int textSize;
    NewsActionHandler actions;

    /**
     * The defaults assigned first are overwritten. A null list keeps the empty ArrayList, so
     * getCount returns 0 instead of throwing. The news home argument is not stored.
     */
    public NewsListAdapter(MainContentViewNewsHome newshome, Context context2,
            ArrayList arrayList, int i, NewsActionHandler handler) {
        context = null;
        items = new ArrayList();
        textSize = 2;
        actions = null;
        context = context2;
        if (arrayList != null)
            items = arrayList;
        textSize = i;
        actions = handler;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // Every row reports id 0, in line with hasStableIds returning false.
        return 0L;
    }

    @Override
    public final int getItemViewType(int i) {
        return 0;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup viewgroup) {
        boolean firstview;
        firstview = false;
        // Only freshly inflated rows get their text sizes converted; recycled rows already carry
        // them.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.news_home_list_item,
                    null);
            firstview = true;
        }
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView source = (TextView) convertView.findViewById(R.id.source);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        TextView option = (TextView)convertView.findViewById(R.id.option);
        View optionLine = convertView.findViewById(R.id.option_line) ;
        if (firstview) {
            title.setTextSize(ErrorMessages.convertTextSize(context, textSize,
                    title.getTextSize()));
            source.setTextSize(ErrorMessages.convertTextSize(context, textSize,
                    source.getTextSize()));
            time.setTextSize(ErrorMessages.convertTextSize(context, textSize,
                    time.getTextSize()));
            option.setTextSize(ErrorMessages.convertTextSize(context, textSize,
                    option.getTextSize()));
        }
        HomeContent ni = (HomeContent) items.get(i);
        title.setText(ni.title);
        source.setText(ni.source);
        time.setText(ni.timestamp);
        
        // New listeners are attached on every bind, replacing those a recycled row carried, so
        // taps act on the item now at this position.
        title.setOnClickListener(new NewsHomeTitleClickListener(this, title, ni));
        // The tap target is the option line view, while the option TextView is handed to the
        // listener.
        optionLine.setOnClickListener(new NewsHomeOptionClickListener(this, option, ni));

        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public final boolean isEnabled(int i) {
        // With every row disabled the ListView fires no item clicks for them; taps are handled by
        // the title and option listeners.
        return false;
    }

    /**
     * Observers are not kept, so calls to this method have no lasting effect.
     */
    @Override
    public final void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

}
