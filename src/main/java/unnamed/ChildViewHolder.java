/*
 * Holds the views of one content row, so getChildView can take them back from the row's tag
 * without calling findViewById again.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import com.welrerio.panguso.customview.SubjectContentTextView;

final class ChildViewHolder {
    TextView source;
    TextView time;
    TextView title;
    ViewGroup optionLine;
    SubjectContentTextView summary;

    ChildViewHolder(SubListAdapter subListAdapter) {
    }
}
