/*
 * Builds the rows of the recommended books list on the book home view: each row shows an icon,
 * cName, the author and a physical or electronic label. getView reuses a holder kept in the row's
 * tag and looks the icon up in BookIconLoader's memory cache, then on disk. Otherwise it shows a
 * placeholder and starts a fetch with the loader as the callback. Row count and items come
 * straight from the books list, which setBooks replaces.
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
import com.welrerio.panguso.view.mainactivity.MainContentViewBookHome;

import java.util.ArrayList;

/**
 * Rows come from the books list, not from ArrayAdapter's own storage, which is left empty.
 */
public final class RecommendBookListAdapter extends ArrayAdapter {
	private MainContentViewBookHome homeView;
	private ArrayList books;
	private Context context;
	private BookIconLoader iconLoader;

	public RecommendBookListAdapter(MainContentViewBookHome home, Context context, ArrayList books) {
		// Resource id 0 is passed to the base class, because getView inflates its own layout and
		// getCount reads books.
		super(context, 0);
		this.homeView = home;
		this.books = books;
		this.context = context;
		this.iconLoader = new BookIconLoader(home, this);
	}

	/**
	 * Keeps the caller's list reference and redraws with it.
	 */
	public final void setBooks(ArrayList books) {
		this.books = books;
		this.notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// books must not be null here.
		return books.size();
	}

	@Override
	public final Object getItem(int position) {
		return (RecommendBook) books.get(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		RecommendBookViewHolder holder;
		View layout;
		// Text sizes are converted only when a row is inflated; recycled rows keep the sizes
		// already set.
		if (convertView == null) {	
			layout = LayoutInflater.from(context).inflate(R.layout.book_home_list_item, null);

			holder = new RecommendBookViewHolder(this);
			holder.icon = (ImageView) layout.findViewById(R.id.book_icon);
			holder.title = (TextView) layout.findViewById(R.id.book_title);
			holder.author = (TextView) layout.findViewById(R.id.book_author);
			holder.type = (TextView) layout.findViewById(R.id.book_type);

			// convertTextSize gets the home view's textSize setting and the size the layout gave
			// the view, and its result replaces that size.
			holder.title.setTextSize(ErrorMessages.convertTextSize(context, homeView.textSize,
					holder.title.getTextSize()));
			holder.author.setTextSize(ErrorMessages.convertTextSize(context, homeView.textSize,
					holder.author.getTextSize()));

			holder.type.setTextSize(ErrorMessages.convertTextSize(context, homeView.textSize,
					holder.type.getTextSize()));

			// The holder in the tag lets recycled rows skip findViewById.
			layout.setTag(holder);

		} else {			
			holder = (RecommendBookViewHolder) convertView.getTag();
			layout = convertView;
		}

		RecommendBook book = (RecommendBook) books.get(position);

		// icon
		BookIconLoader loader = iconLoader;
		// book.icon must be non-null, since its hashCode is taken below.
		String key = book.icon;
		ImageView view = holder.icon;

		// Must build the key exactly as BookIconLoader does, or memory hits are missed.
		String urlKey = Integer.toHexString(key.hashCode()).toLowerCase();
		// The lookup order is memory, then disk, then network, all keyed by the same icon address.
		Bitmap result = (Bitmap) loader.memoryCache.get(urlKey);
		if (result == null) {
			result = loader.loadFromDisk(key);
			if (result == null) {
				view.setImageBitmap(loader.placeholder);
				// Shows the placeholder now; BookIconLoader.onResult later caches the bitmap and
				// calls notifyDataSetChanged, which makes this row hit memory.
				loader.diskCache.fetchWithFlag(key, loader, view, null, true, false);

			} else {
				view.setImageBitmap(result);
			}

		} else {
			view.setImageBitmap(result);
		}

		// title
		holder.title.setText(book.cName);

		// author
		holder.author.setText(book.author);

		// type
		holder.type.setText(book.bookType.equals("560") ? homeView.activity
				.getString(R.string.book_physical) : homeView.activity
				.getString(R.string.book_electronic));

		// Type "560" is shown as physical and any other value as electronic; bookType must be
		// non-null.
		return layout;
	}

}
