package com.welrerio.panguso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.WebviewActivity;
import com.welrerio.panguso.view.mainactivity.MainActivity;

import java.io.File;
import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandIns;

/** My Pangu grid, favourites, history (explicit intent), subscriptions. */
@RunWith(RobolectricTestRunner.class)
public class MyPanguListsTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void gridAsksLoginOnceThenOpensEntries() throws Exception {
        MyPanguActivity pangu = Flow.pangu();
        // The grid is expected to offer six entries.
        assertEquals(6, ((GridView) pangu.findViewById(R.id.gridview)).getAdapter().getCount());
        // The first tap logs in with the default user; after that AppConfig reports a login.
        Flow.open(pangu, 3, MyPanguFavActivity.class, Flow.USER, Flow.PASSWORD);
        // Null credentials are safe here, because open skips the login dialog once logged in.
        MyPanguBookActivity shelf = Flow.open(pangu, 5, MyPanguBookActivity.class, null, null);
        // The bookshelf is expected to be opened with "mmypangu" as its "bk" extra.
        assertEquals("mmypangu", shelf.getIntent().getStringExtra("bk"));
    }

    /**
     * Each favourite's URL is built from its title, so the opened page can be checked by its
     * prefix.
     */
    private static void addFav(String uid, String title) throws Exception {
        Flow.post("/panguso/client/addUserFav.action", "<xml><userid>" + uid + "</userid><Favo><title>" + title
                + "</title><url>http://example.com/" + title + "</url></Favo></xml>");
    }

    @Test
    public void favouritesOpenShareDeleteClear() throws Exception {
        String phone = Flow.newAccount("abc123");
        String uid = Flow.userId(phone, "abc123");
        addFav(uid, "one");
        addFav(uid, "two");
        addFav(uid, "three");
        MyPanguFavActivity fav = Flow.grid(3, MyPanguFavActivity.class, phone, "abc123");
        // The favourites load asynchronously, so this polls until all three seeded entries are in
        // the activity's list.
        assertTrue(Host.idleUntil(() -> fav.favorites != null && fav.favorites.size() == 3, 8000));
        ListView list = (ListView) fav.findViewById(R.id.list_view);
        Flow.tapRow(list, 0, R.id.content);
        assertTrue(Flow.follow(fav, WebviewActivity.class).getIntent().getStringExtra("url").startsWith("http://example.com/"));

        // Ticks row 0, so the share and delete buttons act on that single favourite.
        Flow.tapRow(list, 0, R.id.checkbox);
        fav.findViewById(R.id.btn_share).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // The share chooser is expected to offer three targets.
        assertEquals(3, share.getListView().getAdapter().getCount());
        // Dismissed so that later lookups of the latest alert dialog do not find this one.
        share.dismiss();
        fav.findViewById(R.id.btn_delete).performClick();
        Flow.answer(fav.getString(R.string.mypangu_fav_delete_item_confirm));
        // After the confirmed delete, one of the three favourites is gone.
        assertTrue(Host.idleUntil(() -> fav.favorites != null && fav.favorites.size() == 2, 8000));

        fav.findViewById(R.id.btn_clear).performClick();
        Flow.answer(fav.getString(R.string.mypangu_fav_clear_confirm));
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 0, 8000));
        assertTrue(Host.idleUntil(() -> !Flow.get2("/panguso/client/getUserFavList.action?userid=" + uid).contains("<Favo>"), 8000));
    }

    @Test
    public void historyOfTodayDeleteShareClear() throws Exception {
        String phone = Flow.newAccount("abc123");
        String uid = Flow.userId(phone, "abc123");
        for (String t : new String[] {"a", "b", "c"}) {
            Flow.get("/panguso/client/visitProx.action?userid=" + uid + "&title=" + t + "&url="
                    + URLEncoder.encode("http://example.com/" + t, "UTF-8"));
        }
        MainActivity main = Flow.loggedInMain(phone, "abc123");
        // History is opened by an explicit intent rather than through the grid, so the login is
        // done first from the home screen.
        MyPanguHistoryActivity history = Host.start(MyPanguHistoryActivity.class, new Intent(main, MyPanguHistoryActivity.class));
        assertTrue(Host.idleUntil(() -> history.records != null && history.records.size() == 3, 8000));
        ListView list = (ListView) history.findViewById(R.id.listview);
        Flow.tapRow(list, 0, R.id.checkbox);
        history.findViewById(R.id.btn_share).performClick();
        // Only the share dialog's presence is checked; it is dismissed at once.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        history.findViewById(R.id.btn_delete).performClick();
        Flow.answer(history.getString(R.string.mypangu_history_delete_item_confirm));
        assertTrue(Host.idleUntil(() -> history.records != null && history.records.size() == 2, 8000));
        history.findViewById(R.id.btn_clear).performClick();
        Flow.answer(history.getString(R.string.mypangu_history_clear_confirm));
        assertTrue(Host.idleUntil(() -> !Flow.get2("/panguso/client/listSearchHostroy.action?userid=" + uid).contains("<history>"), 8000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics: the thumbnail rows lay their text out beside the picture
    public void subscriptionsExpandOpenDelete() throws Exception {
        String phone = Flow.newAccount("abc123");
        String uid = Flow.userId(phone, "abc123");
        // Subscribes the account to two ids in one call, which the next wait expects to show as
        // two groups.
        Flow.get("/panguso/dingyue/addDingyue.action?userid=" + uid + "&subId=101,102");
        MyPanguSubListActivity subs = Flow.grid(4, MyPanguSubListActivity.class, phone, "abc123");
        assertTrue(Host.idleUntil(() -> subs.groups != null && subs.groups.size() == 2, 8000));
        ExpandableListView groups = (ExpandableListView) subs.findViewById(R.id.expand_list_view);
        // Expands group 0; its children load later, so the next two waits poll for them.
        groups.performItemClick(null, 0, 0);
        assertTrue(Host.idleUntil(() -> groups.getExpandableListAdapter().getChildrenCount(0) > 0, 8000));
        assertTrue(Host.idleUntil(() -> groups.findViewById(R.id.subject_item_option_line) != null, 3000));
        // shown again, a thumbnail comes from memory: not fetched again though its file is gone
        File thumbs = new File(subs.getCacheDir(), "subject_home_content");
        assertTrue(Host.idleUntil(() -> thumbs.list() != null && thumbs.list().length > 0, 8000));
        // Gives pending thumbnail writes time to finish before the files are removed.
        Host.idle(1000);
        for (File f : thumbs.listFiles()) {
            f.delete();
        }
        // Building the child view again must not fetch its thumbnail: the next assertion expects
        // no file to reappear within 2000 ms.
        groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups);
        assertFalse(Host.idleUntil(() -> thumbs.list().length > 0, 2000));
        View option = groups.findViewById(R.id.subject_item_option_line);
        option.performClick();
        subs.popupView.findViewById(R.id.fav_line).performClick();
        assertTrue(Host.idleUntil(() -> Flow.get2("/panguso/client/getUserFavList.action?userid=" + uid).contains("<Favo>"), 8000));
        option.performClick();
        subs.popupView.findViewById(R.id.share_line).performClick();
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Tapping the item title must show the in-screen web view container within 3000 ms.
        groups.findViewById(R.id.subject_item_title).performClick();
        assertTrue(Host.idleUntil(() -> subs.findViewById(R.id.web_view_container).getVisibility() == View.VISIBLE, 3000));

        subs.findViewById(R.id.btn_all_select).performClick();
        subs.findViewById(R.id.btn_del_sub).performClick();
        Flow.answer(subs.getString(R.string.sub_delete_item_confirm));
        assertTrue(Host.idleUntil(() -> !Flow.get2("/panguso/dingyue/getDingyue.action?userid=" + uid).contains("<dingyue>"), 8000));
    }
}
