/*
 * Checks which tab the launcher opens on and what each tab's first list shows. The launcher class
 * is looked up by name through Host.launcher and started with an intent. Its current tab tag is
 * then compared with the constants of MobileMusicTabHostActivity, and the tab's own list activity
 * is started directly.
 */
package com.welrerio.panguso.mobilemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandIns;

/**
 * The music launcher opens on the online tab, whose list sends the init request and then shows
 * six entry rows; launchType=local opens on the local tab. (Robolectric can not run a TabActivity's
 * embedded activities, so each tab's activity is started as the tab starts it.)
 */
@RunWith(RobolectricTestRunner.class)
public class MusicStartTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        Host.hostServices();
    }

    @Test
    public void launcherOpensOnlineTabAndInitFillsSixEntries() throws Exception {
        Class<? extends Activity> launcher = Host.launcher("MobileMusicTabHost");
        TabActivity tabs = (TabActivity) Host.start(launcher, new Intent());
        assertEquals(MobileMusicTabHostActivity.ONLINE_TAB_TAG, tabs.getTabHost().getCurrentTabTag());

        MobileMusicOnlineListActivity online = Host.start(MobileMusicOnlineListActivity.class, new Intent());
        // The online list fills only after the init reply arrives, so the test polls until an
        // adapter exists and holds six rows.
        assertTrue(Host.idleUntil(() -> online.getListAdapter() != null
                && online.getListAdapter().getCount() == 6, 15000));
        Cursor rows = (Cursor) online.getListAdapter().getItem(0);
        // The rows are backed by a cursor. Column 2 of the first row holds the first_listen label.
        assertEquals(online.getText(R.string.first_listen).toString(), rows.getString(2));
    }

    @Test
    public void launchTypeLocalOpensTheLocalTab() throws Exception {
        Class<? extends Activity> launcher = Host.launcher("MobileMusicTabHost");
        // Setting the LAUNCH_TYPE extra to LAUNCH_LOCAL picks the local tab instead of the online
        // one.
        Intent intent = new Intent().putExtra(MobileMusicTabHostActivity.LAUNCH_TYPE,
                MobileMusicTabHostActivity.LAUNCH_LOCAL);
        TabActivity tabs = (TabActivity) Host.start(launcher, intent);
        assertEquals(MobileMusicTabHostActivity.LOCAL_TAB_TAG, tabs.getTabHost().getCurrentTabTag());

        MobileMusicLocalListActivity local = Host.start(MobileMusicLocalListActivity.class, new Intent());
        // The local list shows five rows even though no scan has run in this test.
        assertEquals(5, local.getListAdapter().getCount());
    }
}
