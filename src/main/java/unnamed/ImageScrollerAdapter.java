/*
 * Supplies image views to the scroller from one of three lists, chosen on every call by the
 * scroller's current display style, so count, item and view always read the same list. Items are
 * cast per style to category entries, hot groups or search results. Each view is a recycled or new
 * ImageView stretched to fit and filled through an ImageCache that starts with the scroller's
 * placeholder bitmap. Each view is then tagged with its position.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.welrerio.panguso.customview.ImageScrollerView;
import com.welrerio.panguso.view.common.BasicActivity;

import java.util.ArrayList;

public final class ImageScrollerAdapter extends ArrayAdapter {
	private ImageScrollerView scrollerView;
	private BasicActivity activity;
	private ArrayList singleItems;
	private ArrayList groupItems;
	private ArrayList searchItems;	
	private ImageCache imageLoader;

	public ImageScrollerAdapter(ImageScrollerView imageScrollerView, BasicActivity activity, ArrayList singleItems, ArrayList groupItems,
			ArrayList searchItems) {
		// The resource id is 0 because getView builds its ImageView directly; the base adapter's
		// own list stays empty and is never read here.
		super(activity, 0);
		this.scrollerView = imageScrollerView;
		this.activity = activity;
		this.singleItems = singleItems;
		this.groupItems = groupItems;
		this.searchItems = searchItems;
		imageLoader = new ImageCache(activity, this.scrollerView.placeholderBitmap, ImageScrollerView.getClickListener(this.scrollerView));
	}

	/**
	 * A style outside the three cases yields 0, so the scroller shows no items.
	 */
	public final int getCount() {
		switch (ImageScrollerView.getDisplayStyle(this.scrollerView)) {
		case SingleStyle:
			return this.singleItems.size();
		case GroupStyle:
			return this.groupItems.size();
		case SearchStyle:
			return this.searchItems.size();
		}
		return 0;
	}

	public final Object getItem(int index) {
		switch (ImageScrollerView.getDisplayStyle(this.scrollerView)) {
		case SingleStyle:
			return this.singleItems.get(index);
		case GroupStyle:
			return this.groupItems.get(index);
		case SearchStyle:
			return this.searchItems.get(index);
		}
		return index;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new ImageView(this.activity);
		}
		ImageView imageView = (ImageView) convertView;
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// For GroupStyle the item's URL is not loaded directly but is passed as the "url"
		// parameter of the scroller's convert URL; the other two styles load their own URL field.
		String imagePath = "";
		switch (ImageScrollerView.getDisplayStyle(this.scrollerView)) {
		case SingleStyle:
			imagePath = ((CategoryCache) this.singleItems.get(position)).imageUrl;
			break;
		case GroupStyle:
			String imageUrl = ((PicHotGroup) this.groupItems.get(position)).imageUrl;
			imagePath = StringUtil.setUrlParam(ImageScrollerView.getConvertUrl(this.scrollerView), "url", imageUrl);
			break;
		case SearchStyle:
			imagePath = ((PicSearchResult) this.searchItems.get(position)).bigUrl;
			break;
		}
		imageLoader.display(imagePath, imageView);
		// The position tag travels with the view to the scroller's click listener set below, the
		// same listener that was handed to the image cache.
		imageView.setTag(new Integer(position));
		imageView.setOnClickListener(ImageScrollerView.getClickListener(this.scrollerView));
		return convertView;
	}

	/**
	 * Refresh only asks the scroller to lay itself out again; this override does not call the base
	 * implementation.
	 */
	public final void notifyDataSetChanged() {
		this.scrollerView.requestLayout();
	}
}
