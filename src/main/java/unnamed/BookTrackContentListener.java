/*
 * Looks up the clicked book by a position fixed when the listener was made, then starts
 * BookDetailActivity with that book's content id and book type.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.welrerio.panguso.view.BookDetailActivity;

/**
 * A shelf row's text: opens the detail screen of that tracked book.
 */
final class BookTrackContentListener implements View.OnClickListener {
    private BookTrackAdapter adapter;
    private int position;

    BookTrackContentListener(BookTrackAdapter adapt, int pos) {
        adapter = adapt;
        position = pos;
    }

    @Override
    public final void onClick(View v) {
        // The position was captured at construction, so it points at the wrong book if the
        // adapter's items are later reordered or removed.
        TrackBook item = (TrackBook) adapter.items.get(position);
        Intent intent = new Intent(adapter.activity, BookDetailActivity.class);
        intent.putExtra("contentId", item.contentId);
        intent.putExtra("sourceType", "");
        intent.putExtra("itemTypeId", "");
        intent.putExtra("transactionId", "");
        intent.putExtra("rank", "-1");
        intent.putExtra("bookType", item.bookType);
        intent.putExtra("bk", "mtrace_blist");
        adapter.activity.startActivity(intent);
    }
}
