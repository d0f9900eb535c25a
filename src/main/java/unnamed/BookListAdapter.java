/*
 * List adapter for book search results, backed by a raw ArrayList of SearchBook. It owns one
 * BookImageLoader, built with a back reference so finished downloads can call
 * notifyDataSetChanged. getView recycles rows through a BookViewHolder kept in the view tag and
 * applies the result view's text size once per inflated row. It takes each cover from memory, then
 * disk, then the network.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewBookSearchResult;

import java.util.ArrayList;

public final class BookListAdapter extends BaseAdapter {
    private MainContentViewBookSearchResult searchResult;
    private ArrayList items;
    private Context context;
    private BookImageLoader imageLoader;

    public BookListAdapter(MainContentViewBookSearchResult result,
            Context context, ArrayList arrayList) {
        super();
        searchResult = result;
        items = arrayList;
        this.context = context;
        this.imageLoader = new BookImageLoader(result, this);
    }

    /**
     * Swaps in the given list reference without copying it and redraws. A null list would make
     * getCount throw.
     */
    public final void setItems(ArrayList arrayList) {
        items = arrayList;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        BookViewHolder holder;
        // Text sizes are converted only when a row is inflated; a recycled row keeps the sizes it
        // already received.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.book_home_list_item, null);
            holder = new BookViewHolder(this);
            holder.icon = (ImageView) view.findViewById(R.id.book_icon);
            holder.title = (TextView) view.findViewById(R.id.book_title);
            holder.author = (TextView) view.findViewById(R.id.book_author);
            holder.type = (TextView) view.findViewById(R.id.book_type);
            holder.title.setTextSize(ErrorMessages.convertTextSize(context,
                    searchResult.textSize, holder.title.getTextSize()));
            holder.author.setTextSize(ErrorMessages.convertTextSize(context,
                    searchResult.textSize, holder.author.getTextSize()));
            holder.type.setTextSize(ErrorMessages.convertTextSize(context,
                    searchResult.textSize, holder.type.getTextSize()));
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (BookViewHolder) view.getTag();
        }
        SearchBook book = (SearchBook) items.get(position);
        // 判断有没有图片进行缓存
        BookImageLoader loader = imageLoader;
        String s2 = book.icon;
        ImageView imageView = holder.icon;
        // The key must match BookImageLoader's: lowercase hex of the URL's hashCode.
        Bitmap bitmap = (Bitmap) loader.cache.get(Integer.toHexString(
                s2.hashCode()).toLowerCase());
        // A memory miss falls back to disk. If both miss, the placeholder is shown and a download
        // is queued with the loader as callback and this ImageView passed along; the loader's
        // onResult later refreshes the whole list.
        if (bitmap == null && (bitmap = loader.loadFromDisk(s2)) == null) {
            imageView.setImageBitmap(loader.placeholder);
            loader.requests.fetchWithFlag(s2, loader, imageView, null, true,
                    false);
        } else {
            imageView.setImageBitmap(bitmap);
        }
        // The title is parsed as HTML so markup in it is rendered instead of shown raw.
        holder.title.setText(Html.fromHtml(book.title));
        holder.author.setText(book.author);
        // A bookType of "560" selects the physical-book label and any other value the electronic
        // one; a null bookType would throw here.
        holder.type.setText(book.bookType.equals("560") ? searchResult.activity
                .getString(R.string.book_physical) : searchResult.activity.getString(R.string.book_electronic));
        return view;
    }

}
