/*
 * Opens each home category icon through the launcher path and checks that its tab home is filled
 * from the servers. openTab is shared by all four tests. It prepares Host's services, starts the
 * launcher activity, waits for the tab's view to exist and clicks it. Each test then waits for its
 * home's own data, whether categories, list rows, pictures or books.
 */
package com.welrerio.panguso.view.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandIns;

/**
 * Each home category icon opens its tab home, filled from the servers.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    private static MainActivity openTab(int tab) throws Exception {
        // Unlike Host.main, this path starts the launcher activity, so Host's services are
        // prepared before it.
        Host.hostServices();
        MainActivity main = (MainActivity) Host.start(Host.launcher("MainActivity"), new Intent(Intent.ACTION_MAIN));
        // The tab view exists only once the launcher has brought up the home screen, so the click
        // waits up to 5000 for it.
        assertTrue(Host.idleUntil(() -> main.findViewById(tab) != null, 5000));
        main.findViewById(tab).performClick();
        return main;
    }

    @Test
    public void newsHomeShowsCategoriesAndItems() throws Exception {
        MainActivity main = openTab(R.id.tab_news);
        MainContentViewNewsHome news = main.viewManager.newsHome;
        // Both the category list and more than one list row have to arrive, since the two come
        // from separate loads.
        assertTrue(Host.idleUntil(() -> news.categories != null && news.categories.size() > 0
                && Host.rows(news, R.id.listview) > 1, 8000));
    }

    @Test
    public void webHomeShowsCategories() throws Exception {
        MainActivity main = openTab(R.id.tab_webpage);
        MainContentViewWebHome web = main.viewManager.webHome;
        assertEquals(View.VISIBLE, web.getVisibility());
        // The web home counts as filled once it holds at least one category; the 1500 ms idle
        // after it asserts nothing further.
        assertTrue(Host.idleUntil(() -> web.categories != null && web.categories.size() > 0, 8000));
        Host.idle(1500);
    }

    @Test
    public void picHomeShowsPictures() throws Exception {
        MainActivity main = openTab(R.id.tab_pic);
        MainContentViewPicHome pic = main.viewManager.picHome;
        assertEquals(View.VISIBLE, pic.getVisibility());
        // the scroller adds its pictures 500 ms (of the looper's clock) after a page arrives
        assertTrue(Host.idleUntil(() -> {
            // Each check advances the looper 600 ms, past the scroller's 500 ms delay, before it
            // looks for an ImageView in the dump.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
            return pic.findViewById(R.id.image_scroll_view) != null
                    && Host.dump(pic).contains("ImageView\n");
        }, 8000));
    }

    @Test
    public void bookHomeShowsBooks() throws Exception {
        MainActivity main = openTab(R.id.tab_book);
        MainContentViewBookHome book = main.viewManager.bookHome;
        assertEquals(View.VISIBLE, book.getVisibility());
        assertTrue(Host.idleUntil(() -> Host.rows(book, R.id.book_list) > 2, 8000));
    }
}
