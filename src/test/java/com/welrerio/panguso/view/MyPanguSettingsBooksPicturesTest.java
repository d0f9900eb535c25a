package com.welrerio.panguso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.WebviewActivity;
import com.welrerio.panguso.view.mainactivity.MainActivity;

import java.io.File;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StandIns;
import unnamed.AppConfig;
import unnamed.SearchRecommendHelper;
import unnamed.UserInfo;

/** Settings, picture viewer, book detail, book shelf. */
@RunWith(RobolectricTestRunner.class)
public class MyPanguSettingsBooksPicturesTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * Reads, through Robolectric's shadow, which drawable resource the ImageView's image was made
     * from. This lets the test tell the checked image from the unchecked one without comparing
     * bitmaps.
     */
    private static int image(SettingActivity s, int id) {
        return shadowOf(((ImageView) s.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The related-recommend switch is read before the click and compared after it, so that check
     * holds whatever value was stored before. The auto-login and auto-rotate checks expect true
     * after one click, so they need both to start off.
     */
    @Test
    public void settingsTogglesAreStored() throws Exception {
        MainActivity main = Flow.main();
        Flow.menu(main, R.id.item3);
        SettingActivity settings = Flow.follow(main, SettingActivity.class);
        boolean related = SearchRecommendHelper.isRelatedRecommendEnabled(settings);
        settings.findViewById(R.id.recommend_related).performClick();
        assertEquals(!related, SearchRecommendHelper.isRelatedRecommendEnabled(settings));
        settings.findViewById(R.id.autologin_enable).performClick();
        assertTrue(UserInfo.isAutoLogin(settings.getContentResolver()));
        assertEquals(R.drawable.account_checkbox_on, image(settings, R.id.autologin_enable_checkbox));
        settings.findViewById(R.id.autolandscape_enable).performClick();
        assertTrue(AppConfig.getInstance(settings).autoRotate);
        // Reloading the config before the second check shows that auto-rotate was written to
        // storage, not only set on the cached AppConfig instance.
        AppConfig.reload(settings);
        assertTrue(AppConfig.getInstance(settings).autoRotate);
        assertEquals(View.GONE, settings.findViewById(R.id.force_cmwap_enable).getVisibility()); // not an OMS phone
    }

    @Test
    public void pictureViewerBrowsesSavesSharesOpensSource() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // no SD card: saved in the app's cache
        MainActivity main = Flow.main();
        main.findViewById(R.id.tab_pic).performClick();
        View pic = main.viewManager.picHome.findViewById(R.id.image_scroll_view);
        // Each poll advances the main looper by 600 ms so that delayed posts, such as tile
        // loading, run. It gives up after 8000 ms, and a picture tile must then exist.
        assertTrue(Host.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return Flow.tile(pic) != null;
        }, 8000));
        Flow.tile(pic).performClick();
        MyPanguPictureActivity viewer = Flow.follow(main, MyPanguPictureActivity.class);
        assertTrue(Host.idleUntil(() -> viewer.groupPics != null && !viewer.isLoading, 8000));
        // The key press is repeated on each poll because the viewer ignores it until the first
        // picture has loaded. itemIndex 1 means it moved to the second picture.
        assertTrue(Host.idleUntil(() -> { // the key is ignored while the first picture still loads
            viewer.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            return viewer.itemIndex == 1;
        }, 8000));
        Host.idle(1000);
        assertTrue(((TextView) viewer.findViewById(R.id.size)).getText().toString().contains(" | PNG | ")); // the picture's type

        // Pressing download and confirming the save prompt should write the second picture, the
        // one the key press selected.
        viewer.findViewById(R.id.download).performClick();
        Flow.answer(viewer.getString(R.string.image_save));
        String url = viewer.groupPics.get(1).imageUrl;
        File saved = new File(viewer.getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
        assertTrue(Flow.toast(), saved.length() > 0);
        // converted from the whole address, query and all: the picture keeps its 4:3
        android.graphics.Bitmap shown = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        // Integer arithmetic: a 40-pixel-wide picture must be 40 * 3 / 4 = 30 pixels high.
        assertEquals(shown.getWidth() * 3 / 4, shown.getHeight());

        viewer.findViewById(R.id.share).performClick();
        // Share offers exactly three choices. The dialog is dismissed so later lookups of the
        // latest dialog don't find it.
        assertEquals(3, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Selecting index 1 keeps the gallery on the picture the key press reached, so the source
        // link belongs to that picture.
        viewer.gallery.setSelection(1);
        viewer.findViewById(R.id.src_link).performClick();
        WebviewActivity web = Flow.follow(viewer, WebviewActivity.class);
        // The local service origin is stripped so that Flow.get gets a path. A non-empty body
        // shows the source page the viewer opened can be fetched.
        assertTrue(Flow.get(web.getIntent().getStringExtra("url").replace("http://127.0.0.1:" + StandIns.SERVICE_PORT, ""))
                .length() > 0);
        View image = MyPanguPictureActivity.getCurrentImage(viewer, true); // a double tap on the picture closes the viewer
        // i % 2 gives the actions 0, 1, 0 (ACTION_DOWN, ACTION_UP, ACTION_DOWN) at times 0, 100
        // and 200 ms, all at point (10, 10). The second down counts as a double tap.
        for (int i = 0; i < 3; i++) { // down, up, down
            image.dispatchTouchEvent(MotionEvent.obtain(i * 100, i * 100, i % 2, 10, 10, 0));
        }
        assertTrue(viewer.isFinishing());
    }

    /**
     * Waits until the book list has more than two entries, then clicks position 1, the second row,
     * and returns the detail activity that click starts.
     */
    private static BookDetailActivity openFirstRecommendedBook(MainActivity main) throws Exception {
        main.findViewById(R.id.tab_book).performClick();
        ListView books = (ListView) main.viewManager.bookHome.findViewById(R.id.book_list);
        assertTrue(Host.idleUntil(() -> books.getAdapter() != null && books.getAdapter().getCount() > 2, 8000));
        books.performItemClick(null, 1, 1);
        return Flow.follow(main, BookDetailActivity.class);
    }

    @Test
    public void bookDetailSitesShareExpandTrack() throws Exception {
        // The account is created but not logged in, so tracking later makes the app ask for a
        // login with these credentials.
        String phone = Flow.newAccount("abc123");
        MainActivity main = Flow.main();
        BookDetailActivity book = openFirstRecommendedBook(main);
        ViewGroup sites = (ViewGroup) book.findViewById(R.id.book_detail_website_parent);
        // The list of sites selling the book fills in from the server. Tapping the first site must
        // open WebviewActivity with a url extra.
        assertTrue(Host.idleUntil(() -> sites.getChildCount() > 0, 8000));
        sites.getChildAt(0).performClick();
        assertNotNull(Flow.follow(book, WebviewActivity.class).getIntent().getStringExtra("url"));

        book.findViewById(R.id.book_detail_share).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(3, share.getListView().getAdapter().getCount());
        share.dismiss();
        // The drop-down control shows the second block of the description.
        book.findViewById(R.id.book_detail_drop_down).performClick();
        assertEquals(View.VISIBLE, book.findViewById(R.id.book_detail_content_2).getVisibility());

        // Track asks for a login first, then a confirmation. Only after both should the server's
        // tracked list contain this book's contentId.
        book.findViewById(R.id.book_detail_track).performClick();
        Flow.login(phone, "abc123");
        Flow.answer(book.getString(R.string.book_track_confirm));
        String uid = Flow.userId(phone, "abc123");
        String id = book.getIntent().getStringExtra("contentId");
        assertTrue(Host.idleUntil(() -> Flow.get2("/panguso/client/myTrackBook.action?pguid=" + uid).contains(id), 8000));
    }

    @Test
    public void shelfRowOpensDetailThenSelectAllDeletes() throws Exception {
        // Two books are tracked directly at the server before the shelf opens, so the shelf must
        // list exactly those two.
        String phone = Flow.newAccount("abc123");
        String uid = Flow.userId(phone, "abc123");
        Flow.get("/panguso/client/trackBook.action?pguid=" + uid + "&contentId=B1001");
        Flow.get("/panguso/client/trackBook.action?pguid=" + uid + "&contentId=B1002");
        MyPanguBookActivity shelf = Flow.grid(5, MyPanguBookActivity.class, phone, "abc123");
        assertTrue(Host.idleUntil(() -> shelf.trackList.size() == 2, 8000));
        ListView list = (ListView) shelf.findViewById(R.id.book_track_list);
        String rows = "";
        // Each row is built through adapter.getView with no view to reuse, so its text can be read
        // whether or not the ListView has laid the rows out.
        for (int i = 0; i < 2; i++) {
            rows += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.book_track_cur_state)).getText();
        }
        // The state text of the two rows is joined and must contain, for example, "12.50 8": one
        // digit, a point, two digits, spaces, then a digit.
        assertTrue(rows, rows.matches(".*\\d\\.\\d\\d +\\d.*")); // a lowest price, then a discount
        Flow.tapRow(list, 0, R.id.book_track_content);
        BookDetailActivity detail = Flow.follow(shelf, BookDetailActivity.class);
        assertTrue(detail.getIntent().getStringExtra("contentId").startsWith("B100"));

        // Select-all, then delete, then confirm. The local list must empty and the server must no
        // longer list any B100 book.
        shelf.findViewById(R.id.book_track_all).performClick();
        shelf.findViewById(R.id.book_track_delete).performClick();
        Flow.answer(shelf.getString(R.string.mypangu_fav_delete_item_confirm));
        assertTrue(Host.idleUntil(() -> shelf.trackList.isEmpty(), 8000));
        assertTrue(!Flow.get("/panguso/client/myTrackBook.action?pguid=" + uid).contains("B100"));
    }
}
