package com.welrerio.panguso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.WebviewActivity;
import com.welrerio.panguso.view.mainactivity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.server.StandIns;
import unnamed.PanguPrefs;

/** Weibo accounts, post weibo, add a weibo account by password, SMS share. */
@RunWith(RobolectricTestRunner.class)
public class MyPanguWeiboSmsTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void bindThroughWebPageThenUnbind() throws Exception {
        String phone = Flow.newAccount("abc123");
        MyPanguWeiboAccountActivity accounts = Flow.grid(2, MyPanguWeiboAccountActivity.class, phone, "abc123");
        ViewGroup added = (ViewGroup) accounts.findViewById(R.id.ll_added_account);
        ViewGroup other = (ViewGroup) accounts.findViewById(R.id.ll_notadded_account);
        // A new account has no bound site, so the not-added list fills from the server while the
        // added list stays empty.
        assertTrue(Host.idleUntil(() -> other.getChildCount() > 0, 8000));
        assertEquals(0, added.getChildCount());
        other.getChildAt(0).findViewById(R.id.button).performClick();
        // Binding is started for a result in WebviewActivity. The test plays the web page's part
        // by fetching the bind url itself, then returns RESULT_OK, after which the screen must
        // show one added account.
        ShadowActivity.IntentForResult bind = shadowOf(accounts).getNextStartedActivityForResult();
        assertEquals(WebviewActivity.class.getName(), bind.intent.getComponent().getClassName());
        Flow.get(bind.intent.getStringExtra("url").replace("http://127.0.0.1:" + StandIns.SERVICE_PORT, "")); // the page binds
        shadowOf(accounts).receiveResult(bind.intent, Activity.RESULT_OK, null);
        assertTrue(Host.idleUntil(() -> added.getChildCount() == 1, 8000));

        // The same button on an added row unlinks it after the confirmation dialog, and the added
        // list then empties.
        added.getChildAt(0).findViewById(R.id.button).performClick();
        Flow.answer("Unlink");
        assertTrue(Host.idleUntil(() -> added.getChildCount() == 0, 8000));
    }

    @Test
    public void postWithGalleryPictureToChosenSite() throws Exception {
        String phone = Flow.newAccount("abc123");
        MainActivity main = Flow.loggedInMain(phone, "abc123");
        Host.idle(1000); // the login has loaded this user's weibo list: nothing bound yet
        // the site is bound elsewhere (on the web) after that: post weibo checks a fresh list
        Flow.get("/panguso/client/bangding.action?uid=" + Flow.userId(phone, "abc123") + "@1");
        Flow.menu(main, R.id.item2);
        MyPanguFaWeiboActivity compose = Flow.follow(main, MyPanguFaWeiboActivity.class);
        assertTrue(Host.idleUntil(() -> compose.sender != null, 5000));
        Flow.type(compose.getWindow().getDecorView(), R.id.editor, "hello weibo");
        // "hello weibo" is 11 bytes, which counts as 5.5 units rounded up to 6, leaving 120 - 6 =
        // 114.
        assertEquals("114", Flow.text(compose.getWindow().getDecorView(), R.id.textcnt));

        compose.findViewById(R.id.btn_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        // A real 40 by 30 PNG is written to the cache and returned as the picker's result, so
        // compose gets a file URI it can read.
        File png = new File(compose.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The draft keeps the picked picture as the URI's string form.
        assertEquals(Uri.fromFile(png).toString(), compose.draft.imgUri);

        Host.idle(1000);
        assertNull(Host.dialogSaying(compose.getString(R.string.mypangu_faweibo_tip_noweibo_bound)));
        compose.findViewById(R.id.btn_send).performClick();
        // the check loads this user's list (a progress dialog), then offers the bound site
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 8000));
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Checks the first bound site, confirms with the positive button, then answers the result
        // message. After that the compose screen must close.
        shadowOf(choose).clickOnItem(0);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Flow.answer("已发送到 1 个微博");
        assertTrue(compose.isFinishing());
    }

    @Test
    public void siteChoiceKeepsTheWeiboTokensOutOfTheLog() throws Exception {
        String phone = Flow.newAccount("abc123");
        String uid = Flow.userId(phone, "abc123");
        // The site is bound before the login, so the site chooser appears as soon as send is
        // pressed.
        Flow.get("/panguso/client/bangding.action?uid=" + uid + "@1");
        MainActivity main = Flow.loggedInMain(phone, "abc123");
        Flow.menu(main, R.id.item2);
        MyPanguFaWeiboActivity compose = Flow.follow(main, MyPanguFaWeiboActivity.class);
        assertTrue(Host.idleUntil(() -> compose.sender != null, 5000));
        Flow.type(compose.getWindow().getDecorView(), R.id.editor, "hello weibo");
        compose.findViewById(R.id.btn_send).performClick();
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 8000));
        // Every log line written up to the site chooser must contain neither of the two strings
        // built from the user id and "1". The test treats them as the bound site's key and secret.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("k" + uid + "1") || item.msg.contains("s" + uid + "1"));
        }
    }

    @Test
    public void backKeepsDraftThatDraftBoxRestores() throws Exception {
        MyPanguActivity pangu = Flow.pangu();
        // The first open passes credentials. The second passes null and relies on the session the
        // first one left.
        MyPanguFaWeiboActivity compose = Flow.open(pangu, 1, MyPanguFaWeiboActivity.class, Flow.USER, Flow.PASSWORD);
        Flow.type(compose.getWindow().getDecorView(), R.id.editor, "draft text");
        // Leaving through the back button must close the screen and keep the typed text as a
        // draft.
        compose.findViewById(R.id.nav_back_btn).performClick();
        assertTrue(compose.isFinishing());

        MyPanguFaWeiboActivity again = Flow.open(pangu, 1, MyPanguFaWeiboActivity.class, null, null);
        again.findViewById(R.id.btn_disk).performClick();
        AlertDialog drafts = ShadowAlertDialog.getLatestAlertDialog();
        // The draft box lists the saved text as its first item, and choosing it puts the text back
        // into the editor.
        assertEquals("draft text", drafts.getListView().getAdapter().getItem(0));
        shadowOf(drafts).clickOnItem(0);
        assertEquals("draft text", Flow.text(again.getWindow().getDecorView(), R.id.editor));
    }

    @Test
    public void counterRoundsHalfUnitsUpAndCapsAt120() throws Exception {
        // Opened without credentials. The test waits for the draft object, since typing before it
        // exists would not reach the counter.
        MyPanguFaWeiboActivity compose = Flow.grid(1, MyPanguFaWeiboActivity.class);
        assertTrue(Host.idleUntil(() -> compose.draft != null, 5000));
        // Four Chinese characters at 2 bytes each plus 'a' make 9 bytes, which is 4.5 units
        // rounded up to 5, so 120 - 5 = 115.
        Flow.type(compose.getWindow().getDecorView(), R.id.editor, "盘古搜索a"); // 9 GBK bytes: an odd half unit counts whole
        assertEquals("115", Flow.text(compose.getWindow().getDecorView(), R.id.textcnt));
        // The editor is cleared first, so the next check starts from empty text.
        Flow.type(compose.getWindow().getDecorView(), R.id.editor, "");
        // Typing 125 characters leaves only 120 in the editor. The 120 two-byte characters fill
        // all 120 units, so the counter shows 0.
        Flow.type(compose.getWindow().getDecorView(), R.id.editor, new String(new char[125]).replace('\0', '字'));
        assertEquals(120, compose.contentEditor.getText().length());
        assertEquals("0", Flow.text(compose.getWindow().getDecorView(), R.id.textcnt));
    }

    @Test
    public void addAccountFormChecksFieldsAndCloses() throws Exception {
        MainActivity main = Flow.loggedInMain(Flow.USER, Flow.PASSWORD);
        MyPanguWeiboAddAccountActivity add = Host.start(MyPanguWeiboAddAccountActivity.class,
                new Intent(main, MyPanguWeiboAddAccountActivity.class));
        // With only the password filled in, OK must move focus to the username field.
        Flow.type(add.getWindow().getDecorView(), R.id.password, "secret");
        add.findViewById(R.id.btn_ok).performClick();
        assertTrue(add.usernameEdit.hasFocus());
        Flow.type(add.getWindow().getDecorView(), R.id.username, "me@weibo");
        add.findViewById(R.id.btn_ok).performClick();
        // After the username is added, OK still leaves no pending request (-1) and no progress
        // dialog. Cancel then closes the form.
        assertEquals(-1, add.pendingRequestId);
        assertNull(add.progressDialog);
        add.findViewById(R.id.btn_cancel).performClick();
        assertTrue(add.isFinishing());
    }

    /**
     * Returns the text between <status> and </status>; the 8 is the length of "<status>". For
     * "<status>8</status>" it returns "8". A reply without the tags makes substring throw.
     */
    private static String freeCount(String uid) throws Exception {
        String r = Flow.get("/panguso/client/getShareTimes.action?userid=" + uid);
        return r.substring(r.indexOf("<status>") + 8, r.indexOf("</status>"));
    }

    /**
     * Receivers are passed as one ';'-separated string. The test waits until the bottom line shows
     * 10, a new account's free count, so OK is pressed only after that count has loaded.
     */
    private static MyPanguSMSShareActivity smsScreen(MainActivity main, String phones) throws Exception {
        Intent intent = new Intent(main, MyPanguSMSShareActivity.class).putExtra("phone", phones).putExtra("txt", "look at this");
        MyPanguSMSShareActivity sms = Host.start(MyPanguSMSShareActivity.class, intent);
        assertTrue(Host.idleUntil(() -> sms.bottomInfo.getText().toString().contains("10"), 8000));
        return sms;
    }

    @Test
    public void smsShareSendsToReceivers() throws Exception {
        String phone = Flow.newAccount("abc123");
        String uid = Flow.userId(phone, "abc123");
        MainActivity main = Flow.loggedInMain(phone, "abc123");
        // Two receivers cost two free messages, so 10 becomes 8 at the server. The local daily
        // count grows by one per send, not per receiver.
        MyPanguSMSShareActivity sms = smsScreen(main, "13700000001;13700000002");
        sms.findViewById(R.id.btn_ok).performClick();
        Flow.answer("已发送给 2 人");
        assertTrue(sms.isFinishing());
        assertEquals("8", freeCount(uid));
        assertEquals("1", PanguPrefs.getPrefString(sms.getContentResolver(), "pangu_sms", "today_sms_cnt", ""));
    }

    @Test
    public void smsShareRefusesSixteenReceivers() throws Exception {
        String phone = Flow.newAccount("abc123");
        MainActivity main = Flow.loggedInMain(phone, "abc123");
        StringBuilder many = new StringBuilder();
        // i runs from 10 to 25, giving 16 numbers of 11 digits each, each followed by ';'.
        for (int i = 10; i < 26; i++) {
            many.append("137000000").append(i).append(';');
        }
        MyPanguSMSShareActivity sms = smsScreen(main, many.toString());
        sms.findViewById(R.id.btn_ok).performClick();
        // Sixteen receivers is over the limit the toast names, 15. Nothing is sent: the screen
        // stays open and the free count stays at 10.
        assertTrue(Flow.toast().contains("15"));
        assertFalse(sms.isFinishing());
        assertEquals("10", freeCount(Flow.userId(phone, "abc123")));
    }

    @Test
    public void smsCounterStartsAgainOnANewDay() throws Exception {
        String phone = Flow.newAccount("abc123");
        MainActivity main = Flow.loggedInMain(phone, "abc123");
        // A stored day that is not today, with a count of 7, must be treated as a new day. After
        // one send the count is 1, not 8.
        PanguPrefs.putPrefString(main.getContentResolver(), "pangu_sms", "today_day_str", "2011-11-29");
        PanguPrefs.putPrefString(main.getContentResolver(), "pangu_sms", "today_sms_cnt", "7");
        MyPanguSMSShareActivity sms = smsScreen(main, "13700000001");
        sms.findViewById(R.id.btn_ok).performClick();
        Flow.answer("已发送给 1 人");
        assertEquals("1", PanguPrefs.getPrefString(sms.getContentResolver(), "pangu_sms", "today_sms_cnt", ""));
    }
}
