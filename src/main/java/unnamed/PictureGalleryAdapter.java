/*
 * Feeds a gallery with 88 by 88 thumbnails for a list of image entries. For each row it reads
 * cached bytes for the entry's image url and decodes them at reduced size. On a cache miss it asks
 * the activity's image loader to download the url and leaves the placeholder background showing.
 * The constructor creates the activity's load callback with this adapter if there is none, so
 * finished downloads can call notifyDataSetChanged here.
 */
package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.MyPanguPictureActivity;

import java.util.ArrayList;

public final class PictureGalleryAdapter extends BaseAdapter {
	private ArrayList items;
	private MyPanguPictureActivity activity = null;
	private Context context = null;

	public PictureGalleryAdapter(MyPanguPictureActivity activity, Context context, ArrayList items) {
		this.activity = activity;
		this.context = context;
		this.items = items;
		// Only the first adapter built for an activity is linked to the callback; later adapters
		// find picAdapter already set.
		if (activity.picAdapter == null) {
			activity.picAdapter = new PictureLoadCallback(activity, this);
		}
	}

	// replaces the list shown by the adapter
	public static ArrayList setItems(PictureGalleryAdapter adapter, ArrayList items) {
		adapter.items = items;
		return items;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView view;
		if (convertView == null) {
			view = new ImageView(context);
		} else {
			view = (ImageView)convertView;
		}
		view.setBackgroundResource(R.drawable.imageplaceholder);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		view.setLayoutParams(new Gallery.LayoutParams(88, 88));
		PicHotGroupContent item = (PicHotGroupContent) items.get(position);

		String location = item.imageUrl;
		byte[] bytes = MyPanguPictureActivity.readCachedBytes(activity, location);
		if (bytes == null) {
			// With no image loader on the activity, no download is requested and the row keeps
			// only the placeholder.
			if (activity.imageLoader != null) {
				activity.imageLoader.download(
						activity.requestQueue, 
						MyPanguPictureActivity.getConvertUrl(activity), 
						location, 
						activity.imageLoadListener);
			}
		} else {
			MyPanguPictureActivity.trimMemoryFor(activity);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 keeps one pixel in four per axis, so a 400x400 image decodes to
			// 100x100, about a sixteenth of the memory.
			options.inSampleSize = 4;
			view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
		}
		return view;
	}
}
