/*
 * Follows longer paths through MainActivity: a voice result turned into a search, Back stepping
 * out of an opened result, launches whose "st" and "kw" extras pick a tab and a keyword, the topic
 * page, picture and book search, and a book search from a picked photo. Each test starts
 * MainActivity through Host, acts on views held by main.viewManager, and waits for the servers'
 * data with Host.idleUntil. Picture views only fill after the main looper's clock moves on, so
 * those waits call advance on every check. Views are read either as rows of a ListView, through
 * Host.rows, or as the text from Host.dump.
 */
package com.welrerio.panguso.view.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.iflytek.ui.RecognizerDialog;
import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandIns;
import unnamed.PanguPrefs;

/**
 * Voice search, back navigation, launch by intent extras, opening a
 * result, the topic page, picture and book search, book search by photo.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFlowsTest {

    @BeforeClass
    public static void servers() {
        // Sends Robolectric's log output to standard out so that app logging shows in the test
        // run.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StandIns.start();
    }

    private static void advance() {
        // Moves the main looper's clock 600 ms, enough to pass the 500 ms the picture scrollers
        // wait before adding pictures.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
    }

    @Test
    public void voiceResultIsSearchedAndCounted() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.searchbar_left_btn).performClick();
        RecognizerDialog dialog = RecognizerDialog.getShownDialog();
        assertNotNull(dialog);
        // The recognizer's text is delivered as if spoken; the next assertions show the app drops
        // the trailing full-width stop, "天气。" becoming the query "天气", and opens the main view.
        dialog.deliverResult("天气。"); // the recognizer ends with a full-width stop
        assertTrue(main.mainViewShown);
        assertEquals("天气", main.viewManager.searchBar.getQuery());
        // The counter is kept as a string in PanguPrefs, defaulting to "0", so a single recognized
        // result reads "1".
        assertEquals("1", PanguPrefs.getPrefString(main.getContentResolver(), "pangu_stat", "voice_recognized_cnt", "0"));
        // More than one row is required, so the list has to hold actual results and not just one
        // row.
        assertTrue(Host.idleUntil(() -> Host.rows(main.viewManager.webSearchResult, R.id.listview) > 1, 8000));
    }

    @Test
    public void resultOpensInWebViewAndBackReturns() throws Exception {
        // With "st" set to "0" and a keyword, launching goes straight to the web search results
        // without a typed query.
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "0").putExtra("kw", "panguso"));
        MainContentViewSearchResultAdvise results = main.viewManager.webSearchResult;
        assertTrue(Host.idleUntil(() -> Host.rows(results, R.id.listview) > 1, 8000));
        ListView list = (ListView) results.findViewById(R.id.listview);
        // Position 1 is inflated directly from the adapter, which needs no layout pass, and its
        // title line is clicked to open the result.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.title_text_line).performClick();
        assertEquals(View.VISIBLE, main.viewManager.webView.getVisibility());
        assertEquals(View.GONE, results.getVisibility());

        // Each Back steps out one level: from the web view to the results, from the results to the
        // web tab's home, and from there to the home screen, where mainViewShown is false and
        // home_city_line is shown again.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, results.getVisibility());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, main.viewManager.webHome.getVisibility());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!main.mainViewShown);
        assertNotNull(main.findViewById(R.id.home_city_line));
    }

    @Test
    public void bookSearchByIntent() throws Exception {
        // "st" "8" selects the book tab, and the book search result view is visible before any
        // data arrives.
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "8").putExtra("kw", "红楼梦"));
        assertEquals(R.id.tab_book, main.viewManager.tabState.selectedTab);
        MainContentViewBookSearchResult books = main.viewManager.bookSearchResult;
        assertEquals(View.VISIBLE, books.getVisibility());
        assertTrue(Host.idleUntil(() -> Host.rows(books, R.id.book_search_result_list) > 1, 8000));
    }

    @Test
    public void pictureSearchByIntent() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "7").putExtra("kw", "风景"));
        MainContentViewPicSearchResult pics = main.viewManager.picSearchResult;
        assertEquals(View.VISIBLE, pics.getVisibility());
        // Pictures are only added after the looper's clock moves on, so every check calls advance
        // before it looks for an ImageView line in the dump.
        assertTrue(Host.idleUntil(() -> {
            advance();
            return Host.dump(pics).contains("ImageView\n");
        }, 8000));
    }

    @Test
    public void topicOpensTopicPage() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN).putExtra("st", "1"));
        MainContentViewNewsHome news = main.viewManager.newsHome;
        // Waiting for more than four categories makes sure the full category list has arrived
        // before it is scanned.
        assertTrue(Host.idleUntil(() -> news.categories != null && news.categories.size() > 4, 8000));
        int topic = -1;
        // A category of type "1" is the topic one; the loop keeps the last match, and topic stays
        // -1 if none is found, which the next assertion rejects.
        for (int i = 0; i < news.categories.size(); i++) {
            if ("1".equals(((unnamed.HomeCategory) news.categories.get(i)).type)) topic = i;
        }
        assertTrue(topic >= 0);
        news.selectCategory(topic);
        ListView list = (ListView) news.findViewById(R.id.listview);
        // The topic list must hold a row past its headers, and categoryTab must be true, before
        // the first real row is taken at getHeaderViewsCount.
        assertTrue(Host.idleUntil(() -> list.getCount() > list.getHeaderViewsCount() && news.categoryTab, 8000));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.subject_txt).performClick();
        MainContentViewSubjectHome subject = main.viewManager.subjectHome;
        assertEquals(View.VISIBLE, subject.getVisibility());
        assertTrue(Host.idleUntil(() -> Host.rows(subject, R.id.subject_content_list) > 0, 8000));
    }

    @Test
    public void musicTabHidesTheTopicPage() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.tab_news).performClick();
        MainContentViewNewsHome news = main.viewManager.newsHome;
        assertTrue(Host.idleUntil(() -> news.categories != null && news.categories.size() > 4, 8000));
        for (int i = 0; i < news.categories.size(); i++) {
            // Unlike the previous test, selectCategory is called for every type "1" match rather
            // than only the last one.
            if ("1".equals(((unnamed.HomeCategory) news.categories.get(i)).type)) news.selectCategory(i);
        }
        ListView list = (ListView) news.findViewById(R.id.listview);
        assertTrue(Host.idleUntil(() -> list.getCount() > list.getHeaderViewsCount() && news.categoryTab, 8000));
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.subject_txt).performClick();
        assertEquals(View.VISIBLE, main.viewManager.subjectHome.getVisibility());
        // Another tab while the topic page is up must hide that page; the music tab shows the web
        // view.
        main.findViewById(R.id.tab_music).performClick();
        assertEquals(View.GONE, main.viewManager.subjectHome.getVisibility());
        assertEquals(View.VISIBLE, main.viewManager.webView.getVisibility());
    }

    @Test
    public void bookImageSearchPostsThePickedPhoto() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);  // a phone with an SD card
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.tab_book).performClick();
        // the camera icon in the search box (book tab only) opens the camera popup
        EditText box = (EditText) main.findViewById(R.id.searchbar_inputbox);
        // The book tab puts a drawable at the left of the search box, and a touch at the centre of
        // its bounds counts as a tap on that icon.
        android.graphics.Rect icon = box.getCompoundDrawables()[0].getBounds();
        box.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN,
                icon.centerX(), icon.centerY(), 0));
        main.findViewById(R.id.book_photo_item).performClick();
        // The popup's photo item has to start a pick for result; its intent is taken here, and the
        // app's own handler is then fed the answer directly.
        Intent pick = org.robolectric.Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        java.io.File photo = new java.io.File(main.getCacheDir(), "photo.jpg");
        // An 800 x 600 JPEG at quality 80 is written to the cache dir so the picked Uri points at
        // a real, decodable file.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The result is delivered with request code 1001, RESULT_OK and the file's Uri as data, as
        // a picker would return it; the book results must then come back for that photo.
        main.onActivityResult(1001, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        MainContentViewBookSearchResult books = main.viewManager.bookSearchResult;
        assertEquals(View.VISIBLE, books.getVisibility());
        assertTrue(Host.idleUntil(() -> Host.rows(books, R.id.book_search_result_list) > 1, 8000));
    }
}
