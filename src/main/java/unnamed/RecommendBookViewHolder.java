/*
 * Plain holder of four child view references; the constructor's adapter argument is not kept.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the row's child views, kept in the row tag so recycled rows skip findViewById.
 */
final class RecommendBookViewHolder {
	ImageView icon;
	TextView title;
	TextView author;
	TextView type;

	RecommendBookViewHolder(RecommendBookListAdapter adapter) {
	}
}
