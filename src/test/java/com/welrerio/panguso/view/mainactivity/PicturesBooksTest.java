/*
 * Checks the picture and book screens in detail: the picture home's tabs, paging, thumbnails and
 * viewer intents, picture search paging and its last page, the book home's recommendation paging
 * and detail intents, the login gate on "my books", and book search filters and paging. Pictures
 * live in an ImageScrollerView that is the first child of a container. The helpers find it, wait
 * for an exact picture count while moving the looper's clock, and drag it to its end to ask for
 * the next page. Book lists page when flingAtEnd shows the footer and flings; toast reads back the
 * "already last page" message that both kinds of paging show.
 */
package com.welrerio.panguso.view.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.customview.ImageScrollerView;
import com.welrerio.panguso.view.BookDetailActivity;
import com.welrerio.panguso.view.MyPanguBookActivity;
import com.welrerio.panguso.view.MyPanguPictureActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIns;
import unnamed.AppConfig;
import unnamed.PicCategory;
import unnamed.SearchBook;

/**
 * The picture home (category tabs, hot groups and singles, paging by scrolling,
 * thumbnails through the converter, a tap opens the viewer), picture search paging, the book home
 * (paged recommendations, a tap opens the detail, "my books" after login) and book search
 * (filters and paging); and the rules under them: the last book page, a one-character picture
 * keyword searched again on refresh, the photo picker without storage.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturesBooksTest {

    @BeforeClass
    public static void servers() {
        // Runs once before the tests, so all of them use the same StandIns servers.
        StandIns.start();
    }

    /** The scroller adds its pictures 500 ms (of the looper's clock) after a page arrives. */
    private static void advance() {
        // 600 ms clears the scroller's 500 ms delay in one step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static ImageScrollerView scroller(View root, int containerId) {
        ViewGroup box = (ViewGroup) root.findViewById(containerId);
        // Null while the container is still empty, meaning the first page has not arrived;
        // otherwise its first child is taken as the scroller.
        return box.getChildCount() == 0 ? null : (ImageScrollerView) box.getChildAt(0);
    }

    private static boolean pictures(View root, int containerId, int n) {
        // Waits for an exactly equal count, so a page that has not fully arrived does not pass;
        // for example n 40 needs two pages of 20.
        return Host.idleUntil(() -> {
            advance();
            ImageScrollerView s = scroller(root, containerId);
            return s != null && s.getChildCount() == n;
        }, 8000);
    }

    /** A finger dragging the pictures up until the scroller reaches its end. */
    private static void dragToBottom(ImageScrollerView s) {
        // Starts at y 100 and moves 60 times by 150 px, 100 ms apart, ending 9000 px higher at
        // -8900; the up comes 6200 ms after the down, 200 ms after the last move.
        long t = SystemClock.uptimeMillis();
        float y = 100;
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, y, 0));
        for (int i = 1; i <= 60; i++) {
            y -= 150;
            s.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 60, y, 0));
        }
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 6200, MotionEvent.ACTION_UP, 60, y, 0));
    }

    private static int rows(ListView list) {
        // Zero when the adapter is not set yet; otherwise the count includes any header and footer
        // rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The list shows its last book (and the footer), then a fling reports the scroll state the app pages on. */
    private static void flingAtEnd(ListView list) {
        // rows - 2 is the last book, since the final row is the footer; for 12 rows that is
        // position 10.
        list.setSelection(rows(list) - 2);
        Host.idle(100);
        list.fling(2000);
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown; the text is read from the R.id.text view inside the
        // toast's view.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void picHomeTabsSwitchBetweenHotGroupsAndSingles() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.tab_pic).performClick();
        MainContentViewPicHome pic = main.viewManager.picHome;
        // the first category (mode 1) shows hot groups, a page of 20
        assertTrue(pictures(pic, R.id.image_scroll_view, 20));
        // Five category tabs are shown, and the first one puts the home in hot-group mode.
        assertEquals(5, ((ViewGroup) pic.findViewById(R.id.tabs_ll)).getChildCount());
        assertTrue(MainContentViewPicHome.isHotGroupMode(pic));
        // group thumbnails come through pic_convert_size (220 x 220, shown sampled to 110 x 110),
        // not from their own address (the first group's picture is 200 x 150)
        ImageView first = (ImageView) scroller(pic, R.id.image_scroll_view).getChildAt(0);
        // Waits until the first group's drawable is a 110 x 110 bitmap, the converted size sampled
        // down, rather than its own 200 x 150 picture.
        assertTrue(Host.idleUntil(() -> {
            Drawable d = first.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 110
                    && ((BitmapDrawable) d).getBitmap().getHeight() == 110;
        }, 8000));

        // the second category (mode 0) shows single pictures
        ((ViewGroup) pic.findViewById(R.id.tabs_ll)).getChildAt(1).performClick();
        assertEquals(1, pic.selectedTab);
        assertTrue(pictures(pic, R.id.image_scroll_view, 20));
        assertTrue(!MainContentViewPicHome.isHotGroupMode(pic));
        assertEquals("fengjing", ((PicCategory) pic.tabList.get(1)).type);
    }

    @Test
    public void picHomeScrollLoadsNextPageAndTapOpensViewer() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.tab_pic).performClick();
        MainContentViewPicHome pic = main.viewManager.picHome;
        assertTrue(pictures(pic, R.id.image_scroll_view, 20));
        ImageScrollerView s = scroller(pic, R.id.image_scroll_view);
        dragToBottom(s);
        // After one drag the scroller holds 40 pictures and the home's page counts from 1, so it
        // reads 2.
        assertTrue(pictures(pic, R.id.image_scroll_view, 40));
        assertEquals(2, MainContentViewPicHome.getPage(pic));

        // the 22nd group: page 2, entry 1 of it
        s.getChildAt(21).performClick();
        Intent viewer = Host.started(main, MyPanguPictureActivity.class);
        assertEquals(1, viewer.getIntExtra("pic_style", -1));
        assertTrue(viewer.getBooleanExtra("group_mode", false));
        assertEquals("g21", viewer.getStringExtra("para_content"));
        assertEquals(2, viewer.getIntExtra("page_index", -1));
        assertEquals(1, viewer.getIntExtra("item_index", -1));
        assertEquals("hot", viewer.getStringExtra("page_type"));
    }

    @Test
    public void picHomeSaysLastPageAfterTheLastHotGroups() throws Exception {
        // the stand-in has 60 hot groups: three pages of 20
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.tab_pic).performClick();
        MainContentViewPicHome pic = main.viewManager.picHome;
        assertTrue(pictures(pic, R.id.image_scroll_view, 20));
        // Drags to 40 and then 60, three pages of 20; the fourth drag asks past the end.
        for (int n = 40; n <= 60; n += 20) {
            dragToBottom(scroller(pic, R.id.image_scroll_view));
            assertTrue(pictures(pic, R.id.image_scroll_view, n));
        }
        dragToBottom(scroller(pic, R.id.image_scroll_view));
        assertTrue(Host.idleUntil(() -> main.getString(R.string.already_last_page).equals(toast()), 8000));
        // After the last-page toast loadedFlag is true and the count stays at 60, so no pictures
        // were added.
        assertTrue(pic.loadedFlag);
        assertEquals(60, scroller(pic, R.id.image_scroll_view).getChildCount());
    }

    @Test
    public void singlePictureTapOpensViewerOnItsImage() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.tab_pic).performClick();
        MainContentViewPicHome pic = main.viewManager.picHome;
        assertTrue(pictures(pic, R.id.image_scroll_view, 20));
        ((ViewGroup) pic.findViewById(R.id.tabs_ll)).getChildAt(2).performClick();
        assertTrue(pictures(pic, R.id.image_scroll_view, 20));
        ImageScrollerView s = scroller(pic, R.id.image_scroll_view);
        // Tab 2 is in single mode: child 3 on page 1 gives pic_style 0, item_index 3 and the
        // image_url of singleItems entry 3.
        s.getChildAt(3).performClick();
        Intent viewer = Host.started(main, MyPanguPictureActivity.class);
        assertEquals(0, viewer.getIntExtra("pic_style", -1));
        assertEquals(((unnamed.CategoryCache) s.singleItems.get(3)).imageUrl, viewer.getStringExtra("image_url"));
        assertEquals(1, viewer.getIntExtra("page_index", -1));
        assertEquals(3, viewer.getIntExtra("item_index", -1));
        assertEquals("dongman", viewer.getStringExtra("page_type"));
    }

    @Test
    public void pictureSearchShows20AndNextPageOnScroll() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "7").putExtra("kw", "风景"));
        MainContentViewPicSearchResult pics = main.viewManager.picSearchResult;
        assertTrue(pictures(pics, R.id.image_search_scroll_view, 20));
        dragToBottom(scroller(pics, R.id.image_search_scroll_view));
        assertTrue(pictures(pics, R.id.image_search_scroll_view, 40));
        // Search pages count from 0, unlike the picture home: after two pages the page is 1.
        assertEquals(1, MainContentViewPicSearchResult.getPage(pics));

        // Child 25 is on page 25 / 20 = 1 at entry 25 % 20 = 5, which gives page_index 1 and
        // item_index 5 with 20 items per page.
        scroller(pics, R.id.image_search_scroll_view).getChildAt(25).performClick();
        Intent viewer = Host.started(main, MyPanguPictureActivity.class);
        assertEquals(2, viewer.getIntExtra("pic_style", -1));
        assertEquals(1, viewer.getIntExtra("page_index", -1));
        assertEquals(5, viewer.getIntExtra("item_index", -1));
        assertEquals("风景", viewer.getStringExtra("key_word"));
        assertEquals(20, viewer.getIntExtra("page_item_cnt", -1));
    }

    @Test
    public void pictureSearchStopsAtTheLastPage() throws Exception {
        // the stand-in has 37 pictures of 花: a page of 20, a page of 17, then none
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "7").putExtra("kw", "花"));
        MainContentViewPicSearchResult pics = main.viewManager.picSearchResult;
        assertTrue(pictures(pics, R.id.image_search_scroll_view, 20));
        dragToBottom(scroller(pics, R.id.image_search_scroll_view));
        // The second page brings only 17, for 37 in all.
        assertTrue(pictures(pics, R.id.image_search_scroll_view, 37));
        dragToBottom(scroller(pics, R.id.image_search_scroll_view));
        assertTrue(Host.idleUntil(() -> main.getString(R.string.already_last_page).equals(toast()), 8000));
        // the page steps back, so the next try asks for the missing page again
        assertEquals(1, MainContentViewPicSearchResult.getPage(pics));
        // After the empty answer the page is back at 1 and hasMore stays true, so another drag
        // asks for the same page again while the 37 stay.
        assertTrue(pics.hasMore);
        assertEquals(37, scroller(pics, R.id.image_search_scroll_view).getChildCount());
    }

    @Test
    public void oneCharacterPictureKeywordIsSearchedAgainOnRefresh() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "7").putExtra("kw", "猫"));
        MainContentViewPicSearchResult pics = main.viewManager.picSearchResult;
        assertTrue(pictures(pics, R.id.image_search_scroll_view, 20));
        ImageScrollerView before = scroller(pics, R.id.image_search_scroll_view);
        main.findViewById(R.id.toolbar_shrink).performClick();
        main.findViewById(R.id.bottom_nav_btn_refresh).performClick();
        // Refresh swaps in a new scroller, so the container's child is compared by identity before
        // the 20 pictures are awaited again.
        assertTrue(scroller(pics, R.id.image_search_scroll_view) != before);
        assertTrue(pictures(pics, R.id.image_search_scroll_view, 20));
    }

    @Test
    public void bookHomePagesRecommendationsAndOpensDetail() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.tab_book).performClick();
        MainContentViewBookHome book = main.viewManager.bookHome;
        ListView list = book.bookList;
        // header + 10 recommendations + footer
        assertTrue(Host.idleUntil(() -> rows(list) == 12 && book.coverBooks.size() > 0, 8000));
        flingAtEnd(list);
        // A fling at the end loads 10 more books, giving 22 rows and curPage 2.
        assertTrue(Host.idleUntil(() -> rows(list) == 22, 8000));
        assertEquals(2, book.curPage);

        // a recommendation (list position 1 is the first book)
        list.performItemClick(null, 1, 0);
        Intent detail = Host.started(main, BookDetailActivity.class);
        unnamed.RecommendBook first = (unnamed.RecommendBook) book.listBooks.get(0);
        assertEquals(first.contentId, detail.getStringExtra("contentId"));
        assertEquals("tuijian", detail.getStringExtra("sourceType"));
        assertEquals(first.itemTypeId, detail.getStringExtra("itemTypeId"));
        assertEquals("T" + first.contentId, detail.getStringExtra("transactionId"));
        assertEquals("1", detail.getStringExtra("rank"));
        assertEquals(first.bookType, detail.getStringExtra("bookType"));
        assertEquals("mbook_brecomm", detail.getStringExtra("bk"));

        // a hot-book cover
        book.coverFlow.performItemClick(null, 1, 0);
        detail = Host.started(main, BookDetailActivity.class);
        assertEquals("20002", detail.getStringExtra("contentId"));
        assertEquals("cms", detail.getStringExtra("sourceType"));
        assertEquals("561", detail.getStringExtra("bookType"));
        assertEquals("-1", detail.getStringExtra("rank"));
        assertEquals("mbook_bhot", detail.getStringExtra("bk"));
    }

    @Test
    public void myBooksAsksForLoginThenOpensShelf() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.tab_book).performClick();
        // Reset after the activity is up, so the click below must take the logged-out path.
        AppConfig.getInstance(main).loggedIn = false;  // a run starts logged out
        MainContentViewBookHome book = main.viewManager.bookHome;
        assertTrue(Host.idleUntil(() -> rows(book.bookList) == 12, 8000));
        book.findViewById(R.id.my_books).performClick();
        View login = null;
        // The login dialog is found among all shown dialogs as the one still showing that contains
        // btn_login.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow().getDecorView().findViewById(R.id.btn_login) != null) {
                login = d.getWindow().getDecorView();
            }
        }
        assertNotNull(login);
        // No activity may start before the login is done.
        assertNull(shadowOf(main).peekNextStartedActivity());
        ((TextView) login.findViewById(R.id.username)).setText("13800138000");
        ((TextView) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // After the login the book shelf opens with the same bk as the recommendations.
        Intent shelf = Host.started(main, MyPanguBookActivity.class);
        assertEquals("mbook_brecomm", shelf.getStringExtra("bk"));
    }

    @Test
    public void bookSearchFiltersSendTheBookType() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "8").putExtra("kw", "红楼梦"));
        MainContentViewBookSearchResult books = main.viewManager.bookSearchResult;
        assertTrue(Host.idleUntil(() -> books.books.size() > 0, 8000));
        // The unfiltered total is kept to compare with each filter's total.
        int all = books.totalCount;

        books.findViewById(R.id.book_search_ele).performClick();
        assertEquals("561", books.bookType);
        // Each filter starts a new search; it is done once books are back and searchRequestId is
        // negative again.
        assertTrue(Host.idleUntil(() -> books.books.size() > 0 && books.searchRequestId < 0, 8000));
        // The "561" filter must give fewer results than the unfiltered search.
        assertTrue(books.totalCount < all);
        for (Object b : books.books) {
            assertEquals("561", ((SearchBook) b).bookType);
        }

        books.findViewById(R.id.book_search_phy).performClick();
        assertEquals("560", books.bookType);
        assertTrue(Host.idleUntil(() -> books.books.size() > 0 && books.searchRequestId < 0, 8000));
        for (Object b : books.books) {
            assertEquals("560", ((SearchBook) b).bookType);
        }

        books.findViewById(R.id.book_search_all).performClick();
        assertEquals("0", books.bookType);
        assertTrue(Host.idleUntil(() -> books.books.size() > 0 && books.searchRequestId < 0, 8000));
        // The "0" filter brings back the unfiltered total.
        assertEquals(all, books.totalCount);
    }

    @Test
    public void bookSearchPagesByScrollingUntilTheLastPage() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "8").putExtra("kw", "三体"));
        MainContentViewBookSearchResult books = main.viewManager.bookSearchResult;
        ListView list = books.resultList;
        assertTrue(Host.idleUntil(() -> books.books.size() == 10, 8000));
        int total = books.totalCount;
        assertTrue(total > 10);
        // each fling at the end loads the next 10, until all are there
        for (int page = 2; books.hasMore; page++) {
            int want = Math.min(total, page * 10);
            flingAtEnd(list);
            assertTrue(Host.idleUntil(() -> books.books.size() == want && books.searchRequestId < 0, 8000));
        }
        assertEquals(total, books.books.size());
        // The list holds every book plus the footer row.
        assertEquals(total + 1, rows(list));  // + the footer
        // past the last page nothing more is asked for
        flingAtEnd(list);
        Host.idle(800);
        assertEquals(main.getString(R.string.already_last_page), toast());
        assertEquals(total, books.books.size());
        // The fling past the end shows the already_last_page toast without a new request, so the
        // count stays the same and searchRequestId stays negative.
        assertTrue(books.searchRequestId < 0);
    }

    @Test
    public void photoPickerNeedsStorage() throws Exception {
        // With storage removed, the photo item must give a toast instead of starting a pick.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.tab_book).performClick();
        EditText box = (EditText) main.findViewById(R.id.searchbar_inputbox);
        android.graphics.Rect icon = box.getCompoundDrawables()[0].getBounds();
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, icon.centerX(), icon.centerY(), 0));
        main.findViewById(R.id.book_photo_item).performClick();
        assertEquals(main.getString(R.string.sdcard_missing_message), toast());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // Storage is set back to mounted as the test ends.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
