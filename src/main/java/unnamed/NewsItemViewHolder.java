/*
 * Holds the thumbnail, title and icon views of one news list row.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

final class NewsItemViewHolder {
	ImageView thumb;
	TextView title;
	ImageView icon;

	NewsItemViewHolder(NewsHomeListAdapter parent) {
	}
}
