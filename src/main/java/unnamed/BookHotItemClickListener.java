/*
 * Opens the detail screen for a tapped hot book. It maps the row position to a coverBooks index,
 * updates the header title, and starts BookDetailActivity with the book's contentId and bookType
 * plus fixed source extras.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.welrerio.panguso.view.BookDetailActivity;
import com.welrerio.panguso.view.mainactivity.MainContentViewBookHome;

public final class BookHotItemClickListener implements AdapterView.OnItemClickListener {
    private MainContentViewBookHome home;

    public BookHotItemClickListener(MainContentViewBookHome home) {
        this.home = home;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // This guard also keeps the modulo below from dividing by zero.
        if (home.coverBooks == null || home.coverBooks.size() <= 0) {
            return;
        }
        
        // Cover-flow positions exceed the list length, so they wrap: with 4 books, position 10
        // becomes index 2.
        position = position % home.coverBooks.size();
        Log.i("MainContentViewBookHome", "------position: " + position);
        HotBook hotBook = (HotBook) home.coverBooks.get(position);
        home.headerTitle.setText(hotBook.bookName);
        Intent intent = new Intent(home.activity, BookDetailActivity.class);
        intent.putExtra("contentId", hotBook.contentId);
        intent.putExtra("sourceType", "cms");
        intent.putExtra("itemTypeId", "");
        intent.putExtra("transactionId", "");
        intent.putExtra("rank", "-1");
        intent.putExtra("bookType", hotBook.bookType);
        intent.putExtra("bk", "mbook_bhot");
        
        home.activity.startActivity(intent);
    }
}
