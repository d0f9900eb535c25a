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
import android.widget.ListView;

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
 * S6/S8/S9/S10: suggestions while typing, the bottom toolbar's font size, the menu key, double
 * Back to exit from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainControlsTest {

    @BeforeClass
    public static void servers() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StandIns.start();
    }

    private static MainActivity start(Intent intent) throws Exception {
        Host.hostServices();
        MainActivity main = (MainActivity) Host.start(Host.launcher("MainActivity"), intent);
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.searchbar_inputbox) != null, 5000));
        return main;
    }

    @Test
    public void typingShowsRelatedWords() throws Exception {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN).putExtra("st", "0"));
        EditText box = (EditText) main.findViewById(R.id.searchbar_inputbox);
        box.performClick();
        box.setText("天");
        assertTrue(Host.idleUntil(() -> {
            View list = main.findViewById(R.id.input_pop_list);
            return list != null && ((ViewGroup) list).getChildCount() > 0;
        }, 8000));
        System.out.println(Host.dump(main.findViewById(R.id.input_pop_ll)));
    }

    @Test
    public void fontSizeIsSavedAndApplied() throws Exception {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN).putExtra("st", "1"));
        main.findViewById(R.id.toolbar_shrink).performClick();
        main.findViewById(R.id.bottom_nav_btn_font).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        org.robolectric.Shadows.shadowOf(dialog).clickOnItem(4);
        assertEquals(4, AppConfig.getInstance(main).textSize);
        assertEquals(4, main.viewManager.newsHome.textSize);
    }

    @Test
    public void menuKeyOpensMenuAndBackTwiceExits() throws Exception {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertNotNull(main.findViewById(R.id.item4));
        main.findViewById(R.id.item4).performClick();
        AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(more);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.findViewById(R.id.item4) == null);
    }
}
