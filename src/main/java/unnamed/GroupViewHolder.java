/*
 * Holds the checkbox, title, arrow and status views of one subscription row for reuse.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupViewHolder {
    ImageView arrow;
    ImageView checkbox;
    TextView status;
    TextView title;

    GroupViewHolder(SubListAdapter subListAdapter) {
    }
}
