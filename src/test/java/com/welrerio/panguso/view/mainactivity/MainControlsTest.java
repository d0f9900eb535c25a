/*
 * Covers the main screen's controls: related words under the search box while typing, the font
 * size chosen from the bottom toolbar, the menu key and Back, and More → Help opening the help
 * page. Each test starts its own MainActivity through Host.main with a plain ACTION_MAIN intent
 * and drives it by clicks and key events. Results are read from Robolectric shadows, meaning the
 * latest dialog, the latest toast and the next started activity. One piece of state outlives a
 * test, the exit flag on MainActivity, and the Back test clears it before it ends.
 */
package com.welrerio.panguso.view.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandIns;
import unnamed.AppConfig;

/**
 * Suggestions while typing, the bottom toolbar's font size, the menu key, the
 * first Back on the home screen arming the exit; More → Help opens the help page in the in-app web view.
 */
@RunWith(RobolectricTestRunner.class)
public class MainControlsTest {

    @BeforeClass
    public static void servers() {
        // Runs once before any test in the class, so every activity started below talks to the
        // same StandIns servers.
        StandIns.start();
    }

    @Test
    public void typingShowsRelatedWords() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.tab_webpage).performClick();
        EditText box = (EditText) main.findViewById(R.id.searchbar_inputbox);
        box.performClick();
        box.setText("天");
        // The pop list may not exist until suggestions for the typed character come back, so null
        // is checked before the cast; the condition only needs at least one child within the 8000
        // budget.
        assertTrue(Host.idleUntil(() -> {
            View list = main.findViewById(R.id.input_pop_list);
            return list != null && ((ViewGroup) list).getChildCount() > 0;
        }, 8000));
    }

    @Test
    public void fontSizeIsSavedAndApplied() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.tab_news).performClick();
        // toolbar_shrink is clicked before the bottom toolbar's font button; the refresh test in
        // PicturesBooksTest opens a bottom button in the same order.
        main.findViewById(R.id.toolbar_shrink).performClick();
        main.findViewById(R.id.bottom_nav_btn_font).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The clicked position is the size itself: item 4 gives textSize 4, both in the stored
        // AppConfig and in the news home that applies it.
        org.robolectric.Shadows.shadowOf(dialog).clickOnItem(4);
        assertEquals(4, AppConfig.getInstance(main).textSize);
        assertEquals(4, main.viewManager.newsHome.textSize);
    }

    @Test
    public void menuKeyOpensMenuAndBackClosesItThenArmsExit() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertNotNull(main.findViewById(R.id.item4));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The menu is checked by whether item4 can be found at all, so Back has to take the menu
        // view out, not only hide it.
        assertTrue(main.findViewById(R.id.item4) == null);
        // on the home screen a first Back only asks for a second one (which would end the app)
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        assertEquals(main.getString(R.string.click_again_to_exit),
                ((android.widget.TextView) toast.getView().findViewById(R.id.text)).getText().toString());
        // The flag is set through a static setter, so it is cleared here to keep a later test's
        // first Back from counting as the second one.
        MainActivity.setExitPending(false);
    }
    @Test
    public void moreHelpOpensTheHelpPageInAppWebView() throws Exception {
        MainActivity main = Host.main(new Intent(Intent.ACTION_MAIN));
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.findViewById(R.id.item4).performClick();
        // Item 1 of the More dialog is Help; the dialog is taken as the latest one shown after
        // item4 was clicked.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent help = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("file:///android_asset/help.html", help.getStringExtra("url"));
        // The intent captured from MainActivity is replayed into a real WebviewActivity, so both
        // the title it shows and the URL it loads come from that intent's extras.
        com.welrerio.panguso.view.common.WebviewActivity page = org.robolectric.Robolectric
                .buildActivity(com.welrerio.panguso.view.common.WebviewActivity.class, help).setup().get();
        assertEquals(main.getString(R.string.title_help),
                ((android.widget.TextView) page.findViewById(R.id.nav_title)).getText().toString());
        android.webkit.WebView web = findWebView(page.findViewById(R.id.content));
        assertNotNull(web);
        assertEquals("file:///android_asset/help.html", org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Searches depth-first in child order and returns the first WebView it meets, or null when the
     * subtree holds none.
     */
    private static android.webkit.WebView findWebView(View v) {
        if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
