/*
 * Opens the detail screen for a tapped search result. It passes the book's contentId and bookType,
 * plus fixed values for the other extras.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.welrerio.panguso.view.BookDetailActivity;
import com.welrerio.panguso.view.mainactivity.MainContentViewBookSearchResult;

public final class BookSearchItemClickListener implements AdapterView.OnItemClickListener {
	private MainContentViewBookSearchResult resultView;

	public BookSearchItemClickListener(MainContentViewBookSearchResult result) {
		this.resultView = result;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(resultView.activity, BookDetailActivity.class);
		// position indexes resultView.books directly, so each list row must match the list entry
		// at the same index.
		intent.putExtra("contentId", ((SearchBook) resultView.books.get(position)).contentId);
		intent.putExtra("sourceType", "sousuo");
		intent.putExtra("itemTypeId", "");
		intent.putExtra("transactionId", "");
		intent.putExtra("rank", "-1");
		intent.putExtra("bookType", ((SearchBook) resultView.books.get(position)).bookType);
		intent.putExtra("bk", "mmain_bresult");
		resultView.activity.startActivity(intent);
	}
}
