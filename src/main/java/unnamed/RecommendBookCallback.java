/*
 * Handles the reply to a recommended-book request and adds the returned books to the book view. It
 * first resets searchRequestId and hides progress, so the scroll listener can queue another page.
 * A 200 reply with a body is parsed for a status. Status "0" with a parsed book list updates the
 * counts, the page number and the adapter. Every other path ends in a toast: network failure,
 * search failure with the server's status, or empty text when no status could be read.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainContentViewBookSearchResult;

public final class RecommendBookCallback extends FetchCallback {

	private MainContentViewBookSearchResult bookView;

	public RecommendBookCallback(MainContentViewBookSearchResult bookView) {
		this.bookView = bookView;
	}

	@Override
	public final void onResult(int code, String url, String resPath, byte resData[],
			Object tag) {
		int errorCode = 0;
		Log.d("MainContentViewBookSearchResult",
				(new StringBuilder())
						.append("request recommend book return. http: ")
						.append(code).append(", data:").append(resData).toString());
		bookView.searchRequestId = -1;
		bookView.showProgress(false, -1);
		String errorMsg = "";
		if (200 == code && resData != null && resData.length > 0) {
			StatusInfo statusInfo = StatusInfo.parseStatus(resData);
			if (statusInfo != null && statusInfo.status != null
					&& statusInfo.status.length() > 0) {
				if ("0".equals(statusInfo.status)) {
					SearchBookResult result = SearchBook
							.parse(resData);
					if (result == null || result.books == null) {
						errorCode = 0;
					} else {
						bookView.totalCount = result.total;
						bookView.loadedCount = result.number;
						// Each earlier page is counted as 10 books. Example: curPage 2, 10 loaded,
						// 35 total gives 20 + 10 < 35, so hasMore is true.
						bookView.hasMore = bookView.curPage * 10
								+ bookView.loadedCount < bookView.totalCount;
						bookView.curPage++;
						bookView.books.addAll(result.books);
						bookView.refreshAdapter();
						errorCode = 1;
						// An empty list still counts as a success, so only the no-result toast is
						// shown, not an error.
						if (result.books.size() <= 0) {
							MessageToast.show(
									bookView.activity,
									bookView.activity.getString(R.string.error_search_no_result)).show();
						}
					}
				}
				if (errorCode == 0) {
					errorMsg = ErrorMessages.formatErrMsg(bookView.activity,
							R.string.error_search_failed,
							statusInfo.status, statusInfo.msg);
				}
			} else {
				// A missing or empty status leaves errorMsg empty, so the toast below shows no
				// text.
				errorCode = 0;
			}
		} else {
			errorMsg = ErrorMessages.formatErrMsg(bookView.activity,
						R.string.error_network_failed, null, null);
			errorCode = 0;
		}

		if (errorCode == 0) {
			MessageToast.show(bookView.activity, errorMsg).show();
		}
	}
}
