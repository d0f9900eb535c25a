/*
 * Click handler for a suggestion row: it copies the text of the row's edittext child into the
 * owning SearchBarHandler through setQuery.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.welrerio.panguso.R;

final class SuggestionClickListener implements View.OnClickListener {
	private SearchBarHandler owner;
	
	SuggestionClickListener(SearchBarHandler owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		// The edittext view is looked up inside the clicked view v.
		TextView searchTextView = (TextView)v.findViewById(R.id.edittext);
		// The text is turned into a String, so setQuery gets a snapshot rather than the view's
		// live text.
		owner.setQuery(searchTextView.getText().toString());
	}
}
