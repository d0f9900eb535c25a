/*
 * Checks popups and tab changes on the main screen: a news item's option popup leading to the
 * share dialog, the top tabs switching which home is visible, tab_home going back to the home
 * screen, and the city line opening the city chooser. Every test starts a new MainActivity through
 * start and reads the dialogs through ShadowAlertDialog.
 */
package com.welrerio.panguso.view.mainactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandIns;

/**
 * A news item's option popup leads to the share choices; the top tabs switch
 * tabs and tab_home returns home; the city line opens the city chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPopupsTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    private static MainActivity start() throws Exception {
        // Each test gets its own activity from a plain ACTION_MAIN launch, with no extras, so it
        // opens on the home screen.
        return Host.main(new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void newsItemShareOffersThreeWays() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.tab_news).performClick();
        MainContentViewNewsHome news = main.viewManager.newsHome;
        // The news list is ready once its adapter exists and has more than two entries, which
        // leaves room for headers and at least one news row.
        assertTrue(Host.idleUntil(() -> {
            ListView l = (ListView) news.findViewById(R.id.listview);
            return l.getAdapter() != null && l.getAdapter().getCount() > 2;
        }, 8000));
        ListView list = (ListView) news.findViewById(R.id.listview);
        // The first row past the headers is inflated from the adapter and attached to news before
        // its option line is clicked.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        news.addView(row);
        row.findViewById(R.id.option_line).performClick();
        assertNotNull(news.optionPopup);
        news.optionPopup.findViewById(R.id.share_line).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(share);
        // The share dialog is the latest alert dialog after share_line is clicked, and its list
        // must offer exactly three choices.
        assertEquals(3, share.getListView().getAdapter().getCount());
    }

    @Test
    public void topTabsSwitchAndHomeReturns() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.tab_book).performClick();
        assertEquals(View.VISIBLE, main.viewManager.bookHome.getVisibility());
        main.findViewById(R.id.tab_pic).performClick();
        assertEquals(R.id.tab_pic, main.viewManager.tabState.selectedTab);
        assertEquals(View.VISIBLE, main.viewManager.picHome.getVisibility());
        // Only one tab home is visible at a time: picking the picture tab hides the book home that
        // was shown before.
        assertEquals(View.GONE, main.viewManager.bookHome.getVisibility());
        main.findViewById(R.id.tab_home).performClick();
        assertTrue(!main.mainViewShown);
        assertNotNull(main.findViewById(R.id.home_city_line));
    }

    @Test
    public void cityLineOpensCityChooser() throws Exception {
        MainActivity main = start();
        // Lets the home screen's startup requests settle for 1500 ms before home_city_line is
        // clicked.
        Host.idle(1500);
        main.findViewById(R.id.home_city_line).performClick();
        AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(cities);
        // At least ten cities must be offered, which shows the chooser is filled from a list and
        // not just the current city.
        assertTrue(cities.getListView().getAdapter().getCount() >= 10);
    }
}
