/*
 * Prepares an intent for MyPanguBookActivity and does not start it directly. It hands the intent,
 * wrapped in a LoginCheckCallback, to the loader's ensureLoggedIn.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.welrerio.panguso.view.MyPanguBookActivity;
import com.welrerio.panguso.view.mainactivity.MainContentViewBookHome;

public final class BookRecommendClickListener implements View.OnClickListener {
    private MainContentViewBookHome home;

    public BookRecommendClickListener(MainContentViewBookHome home) {
        this.home = home;
    }

    public void onClick(View v) {
        Intent intent = new Intent(home.activity, MyPanguBookActivity.class);
        intent.putExtra("bk", "mbook_brecomm");
        this.home.loader.ensureLoggedIn(new LoginCheckCallback(home.activity, intent));
    }
}
