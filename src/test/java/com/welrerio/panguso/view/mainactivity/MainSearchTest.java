/*
 * Checks how a search starts from the home screen and how the category icons open their tabs. A
 * keyword in searchbar_inputbox followed by the search button, or the keyboard's search action,
 * sets mainViewShown and shows the web search results. An empty box only gives the
 * search_keyword_null toast. The tests read that state from main.viewManager and from the toast
 * shadow.
 */
package com.welrerio.panguso.view.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIns;

/**
 * A keyword typed on the home screen opens the main view on the web tab with the
 * server's results; an empty keyword only gives a toast; a home category icon opens its tab.
 */
@RunWith(RobolectricTestRunner.class)
public class MainSearchTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    private static MainActivity home() throws Exception {
        return Host.main(new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void homeSearchShowsWebResults() throws Exception {
        MainActivity main = home();
        ((EditText) main.findViewById(R.id.searchbar_inputbox)).setText("panguso");
        // The search button is clicked on the home screen itself; the main view and content_frame
        // exist only after that.
        main.findViewById(R.id.searchbar_search_btn).performClick();

        assertTrue(main.mainViewShown);
        assertNotNull(main.findViewById(R.id.content_frame));
        assertEquals(View.VISIBLE, main.viewManager.webSearchResult.getVisibility());
        // The list may not be built, or may lack an adapter, right after the click, so both are
        // null-checked before the row count is read.
        assertTrue(Host.idleUntil(() -> {
            ListView list = (ListView) main.viewManager.webSearchResult.findViewById(R.id.listview);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
        }, 8000));
        ListView list = (ListView) main.viewManager.webSearchResult.findViewById(R.id.listview);
        // The dumped list text must contain the keyword, showing the rows came from a search for
        // it.
        assertTrue(Host.dump(list).contains("panguso"));
    }

    @Test
    public void emptyKeywordOnlyToasts() throws Exception {
        MainActivity main = home();
        // The button is clicked with the box still empty.
        main.findViewById(R.id.searchbar_search_btn).performClick();
        android.widget.Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals(main.getString(R.string.search_keyword_null),
                ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
        // mainViewShown stays false after the toast, so the app stays on the home screen.
        assertTrue(!main.mainViewShown);
    }

    @Test
    public void categoryIconOpensItsTab() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.tab_news).performClick();
        assertTrue(main.mainViewShown);
        assertEquals(R.id.tab_news, main.viewManager.tabState.selectedTab);
        assertEquals(View.VISIBLE, main.viewManager.newsHome.getVisibility());
        main.findViewById(R.id.tab_shiping).performClick();
        assertEquals(R.id.tab_shiping, main.viewManager.tabState.selectedTab);
        assertEquals(View.GONE, main.viewManager.newsHome.getVisibility());
        assertEquals(View.VISIBLE, main.viewManager.webView.getVisibility());
        // The shiping tab has no native home of its own: the news home is hidden and the web view
        // loads an address containing "shiping".
        assertTrue(shadowOf(main.viewManager.webView.webView).getLastLoadedUrl().contains("shiping"));
    }

    @Test
    public void keyboardDoneDoesNotSearch() throws Exception {
        MainActivity main = home();
        EditText box = (EditText) main.findViewById(R.id.searchbar_inputbox);
        box.setText("panguso");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);  // a soft keyboard's action comes without a key event
        assertTrue(!main.mainViewShown);
        // The same text with the search action does start the search, so the two editor actions
        // are told apart by the action code alone.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(main.mainViewShown);
    }
}
