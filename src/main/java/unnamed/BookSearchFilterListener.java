/*
 * Handles taps on the three book search filter tabs. A tap shows only the tapped tab's arrow,
 * clears the result list and resets paging. It then sets bookType to that tab's code and reruns
 * the last search. When there is no keyword but an image URI is set, the image is uploaded again;
 * otherwise the keyword search is reissued.
 */
package unnamed;

import android.view.View;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewBookSearchResult;

public final class BookSearchFilterListener implements View.OnClickListener {
	private MainContentViewBookSearchResult resultView;

	public BookSearchFilterListener(MainContentViewBookSearchResult result) {
		this.resultView = result;
	}

	@Override
	public final void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.book_search_all) {
			resultView.firstArrow.setVisibility(View.VISIBLE);
			resultView.secondArrow.setVisibility(View.INVISIBLE);
			resultView.thirdArrow.setVisibility(View.INVISIBLE);

			// The list is emptied and the adapter refreshed before the new request, so old results
			// don't mix with the filtered ones.
			resultView.books.clear();
			resultView.refreshAdapter();

			// Paging restarts from page 0 with more pages assumed, so the new query loads from its
			// first page.
			resultView.hasMore = true;
			resultView.curPage = 0;
			resultView.bookType = "0";

			// An empty keyword with an image URI marks an image search, so the filter reapplies to
			// the image rather than to an empty keyword.
			if (resultView.keyword.equals("") && resultView.imageUri != null) {
				resultView.uploadImage(resultView.imageUri);

			} else {
				resultView.searchByKeyword(resultView.keyword);
			}

		} else if (id == R.id.book_search_phy) {
			resultView.secondArrow.setVisibility(View.VISIBLE);
			resultView.firstArrow.setVisibility(View.INVISIBLE);
			resultView.thirdArrow.setVisibility(View.INVISIBLE);

			resultView.books.clear();
			resultView.refreshAdapter();

			resultView.hasMore = true;
			resultView.curPage = 0;
			resultView.bookType = "560";

			if (resultView.keyword.equals("") && resultView.imageUri != null) {
				resultView.uploadImage(resultView.imageUri);

			} else {
				resultView.searchByKeyword(resultView.keyword);
			}

		} else if (id == R.id.book_search_ele) {
			resultView.thirdArrow.setVisibility(View.VISIBLE);
			resultView.firstArrow.setVisibility(View.INVISIBLE);
			resultView.secondArrow.setVisibility(View.INVISIBLE);

			resultView.books.clear();
			resultView.refreshAdapter();

			resultView.hasMore = true;
			resultView.curPage = 0;
			resultView.bookType = "561";

			if (resultView.keyword.equals("") && resultView.imageUri != null) {
				resultView.uploadImage(resultView.imageUri);

			} else {
				resultView.searchByKeyword(resultView.keyword);
			}
		}
	}
}
