/*
 * Holds a grid cell's icon and label views, stored as the cell's tag; the constructor ignores its
 * adapter argument.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

final class GridViewHolder {
	ImageView icon;
	TextView label;

	GridViewHolder(WebHomeGridAdapter adapter) {
	}
}
