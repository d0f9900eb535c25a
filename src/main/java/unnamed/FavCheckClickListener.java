/*
 * Toggles the enabled flag of one list entry when its checkbox image is tapped and swaps the image
 * to match; the item is looked up by the stored position at click time, so that position must
 * still be valid.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import com.welrerio.panguso.R;

final class FavCheckClickListener implements View.OnClickListener {
	private ImageView imageView;
	private FavListAdapter adapter;
	private int position;

	FavCheckClickListener(FavListAdapter adapter, int position, ImageView imageView) {
		this.adapter = adapter;
		this.position = position;
		this.imageView = imageView;
	}

	@Override
	public final void onClick(View v) {
		FavoriteItem item = (FavoriteItem) adapter.items.get(position);
		item.enabled = !item.enabled;
		imageView.setImageResource(item.enabled ? R.drawable.account_checkbox_on : 
			R.drawable.account_checkbox_off);
	}
}
