/*
 * Gallery adapter for a single image url: it shows one 88 by 88 thumbnail when the url is set and
 * nothing when it is null. The row decodes cached bytes at reduced size when they exist. Otherwise
 * it asks the activity's image loader to download the url while the placeholder background shows.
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

public final class SingleImageAdapter extends BaseAdapter {
	public String imageUrl;
	private MyPanguPictureActivity activity = null;
	private Context context = null;

	private static int IMAGE_SIZE = 88;

	public SingleImageAdapter(MyPanguPictureActivity activity, Context context, String imageUrl) {
		this.activity = activity;
		this.context = context;
		this.imageUrl = imageUrl;
	}
	
	@Override
	public final int getCount() {
		// imageUrl is public, so setting it to null empties the gallery; notifyDataSetChanged is
		// then needed for the gallery to count again.
		return (this.imageUrl != null) ? 1 : 0;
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
		view.setLayoutParams(new Gallery.LayoutParams(IMAGE_SIZE, IMAGE_SIZE));

		byte[] bytes = MyPanguPictureActivity.readCachedBytes(activity, imageUrl);
		if (bytes == null) {
			activity.imageLoader.download(
					activity.requestQueue, 
					MyPanguPictureActivity.getConvertUrl(activity), 
					imageUrl, 
					activity.imageLoadListener);
		} else {
			MyPanguPictureActivity.trimMemoryFor(activity);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 keeps every fourth pixel per axis, so a 352x352 image decodes to
			// 88x88, the row's size.
			options.inSampleSize = 4;
			view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
		}
		return view;
	}

}
