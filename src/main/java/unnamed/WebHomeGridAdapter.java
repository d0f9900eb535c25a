/*
 * Fills the web home grid from a list of HomeEntry items, one icon and title per cell, and uses
 * GridViewHolder to avoid repeated view lookups on recycled cells. Each icon gets a listener that
 * opens the entry's URL. Images come from a WebHomeImageLoader bound to this adapter, which calls
 * notifyDataSetChanged after each download so cells redraw.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewWebHome;

import java.util.ArrayList;

public final class WebHomeGridAdapter extends BaseAdapter
{
	final MainContentViewWebHome homeView;
	private ArrayList entries;
	private Context context;
	private WebHomeImageLoader imageLoader;

	public WebHomeGridAdapter(MainContentViewWebHome homeView, Context context, ArrayList entries)
	{
		this.homeView = homeView;
		this.entries = entries;
		this.context = context;
		imageLoader = new WebHomeImageLoader(homeView, this);
	}

	public final int getCount()
	{
		// A null entry list gives an empty grid.
		return entries != null ? entries.size() : 0;
	}

	public final Object getItem(int position)
	{
		// Items are not exposed through this method; getView reads entries directly.
		return null;
	}

	public final long getItemId(int position)
	{
		return 0L;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		GridViewHolder holder;

		if (convertView == null)
		{
			view = View.inflate(context, R.layout.my_grid_view_item, null);
			holder = new GridViewHolder(this);
			holder.label = (TextView) view.findViewById(R.id.grid_text);
			holder.icon = (ImageView) view.findViewById(R.id.grid_icon);
			view.setTag(holder);
		} else
		{
			view = convertView;
			// A recycled view carries its holder as tag, so views are looked up only on inflation.
			holder = (GridViewHolder) convertView.getTag();
		}
		HomeEntry entry = (HomeEntry) entries.get(position);
		String iconUrl = entry.iconUrl;
		holder.label.setText(entry.title);
		// A non-empty icon URL is used as is; an empty one is replaced by StringUtil.buildHttpUrl
		// applied to ErrorMessages.appendPanguUrlParam of it and the configured service host.
		iconUrl = TextUtils.isEmpty(iconUrl) ? StringUtil.buildHttpUrl(ErrorMessages.appendPanguUrlParam(homeView.activity, iconUrl), AppConfig.getInstance(homeView.activity).serviceHost) : iconUrl;
		// Rebuilt on every call so a recycled cell opens its current entry.
		holder.icon.setOnClickListener(new GridItemClickListener(this, entry));
		imageLoader.display(iconUrl, holder.icon);
		return view;
	}
}
