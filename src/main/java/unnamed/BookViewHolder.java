/*
 * Holds a book row's four child views so recycled rows skip findViewById.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

final class BookViewHolder {
    ImageView icon;
    TextView title;
    TextView author;
    TextView type;

    BookViewHolder(BookListAdapter adapter) {
    }
}
