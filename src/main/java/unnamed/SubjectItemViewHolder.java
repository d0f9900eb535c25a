/*
 * Caches a subject row's five child views, found once per inflated layout; the adapter argument is
 * ignored.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import com.welrerio.panguso.customview.SubjectContentTextView;

final class SubjectItemViewHolder {
	TextView title;
	SubjectContentTextView summary;
	TextView source;
	TextView time;
	ViewGroup optionLine;

	SubjectItemViewHolder(SubjectListAdapter adapter) {
	}
}
