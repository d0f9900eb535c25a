/*
 * Walks the screens reached from the online tab's menu. Each screen is started from the intent
 * that Store.menu returns for a menu id on store(). Results are read from Robolectric's shadows:
 * the last SMS sent, the latest alert dialog's message, the latest toast and the next started
 * activity. Replies that arrive asynchronously are awaited with MusicTests.runUntil for up to 15
 * s. Dialog buttons are clicked and then the main looper is idled, so that the click handlers run
 * before the next check.
 */
package com.welrerio.panguso.mobilemusic;

import static com.welrerio.panguso.mobilemusic.Store.menu;
import static com.welrerio.panguso.mobilemusic.Store.rows;
import static com.welrerio.panguso.mobilemusic.Store.store;
import static com.welrerio.panguso.mobilemusic.Store.tap;
import static com.welrerio.panguso.mobilemusic.Store.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIns;

/**
 * From the online tab's menu: membership by SMS, the monthly plan (the billing stand-in
 * answers unpaid), recommending the client and the club, help texts, the client update, skins.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicClubTest {

    @Before
    public void setUp() throws Exception {
        // StandIns.start() runs before the host services in every test here.
        StandIns.start();
        Host.hostServices();
    }

    /**
     * Returns only the last single-part text from the shadow default SmsManager. Multipart
     * messages are read separately, as in the club invitation below.
     */
    private static ShadowSmsManager.TextSmsParams sms() {
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /**
     * Returns true only when a dialog has been shown and its message equals the text. The null
     * check covers the case where no dialog has appeared yet, and String.valueOf keeps a null
     * message from throwing.
     */
    private static boolean dialogSays(CharSequence text) {
        return ShadowAlertDialog.getLatestAlertDialog() != null
                && text.toString().equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void membershipApplicationTextsTheInitPort() throws Exception {
        MobileMusicMemberActivity levels = Host.start(MobileMusicMemberActivity.class,
                menu(store(), MobileMusicOnlineListActivity.MENU_MEMBER_AREA));
        // Row 1 of the membership levels opens the application screen. Its APPLICATION menu item
        // sends the text whose number and body are compared exactly below.
        MobileMusicMemberApplicationActivity apply = Host.start(MobileMusicMemberApplicationActivity.class, tap(levels, 1));
        menu(apply, MobileMusicMemberApplicationActivity.APPLICATION);
        assertEquals("10658000", sms().getDestinationAddress());
        assertEquals("PT", sms().getText());
    }

    @Test
    public void monthlyPlanOrderIsAnsweredUnpaid() throws Exception {
        OnlinePurchase plan = Host.start(OnlinePurchase.class, menu(store(), MobileMusicOnlineListActivity.MENU_ORDER_ONLINE));
        tap(plan, 0);
        // Confirming the order and idling the looper runs the click handler. The reply then
        // arrives later, so the fail_to_order dialog is polled for rather than checked at once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicTests.runUntil(() -> dialogSays(plan.getText(R.string.fail_to_order)), 15000));
    }

    @Test
    public void clientRecommendationIsSentAndClubInvitationTexted() throws Exception {
        SendToFriendActivity client = Host.start(SendToFriendActivity.class, menu(store(), MobileMusicOnlineListActivity.MENU_SEND_TO_FRIEND));
        ((TextView) client.findViewById(R.id.number)).setText("13912345678");
        ((TextView) client.findViewById(R.id.name)).setText("Li");
        // The recommendation goes out only after the number and name fields are filled in. Success
        // is shown as the recommendtofriend1 dialog.
        menu(client, SendToFriendActivity.APPLICATION);
        assertTrue(MusicTests.runUntil(() -> dialogSays(client.getText(R.string.recommendtofriend1)), 15000));

        SendToFriendActivity club = Host.start(SendToFriendActivity.class, menu(store(), MobileMusicOnlineListActivity.MENU_RECOMMEND_JOIN_CLUB));
        ((TextView) club.findViewById(R.id.number)).setText("13912345678");
        menu(club, SendToFriendActivity.APPLICATION);
        // The invitation is read as a multipart message. Its parts are joined before the search,
        // so the number is found even if it spans two parts.
        ShadowSmsManager.TextMultipartParams invitation = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("13912345678", invitation.getDestinationAddress());
        assertTrue(String.join("", invitation.getParts()).contains("10658000"));
    }

    @Test
    public void helpRowShowsTheServersHelpText() throws Exception {
        HelpListActivity topics = Host.start(HelpListActivity.class, menu(store(), MobileMusicOnlineListActivity.MENU_HELP));
        // HelpListActivity.Help is used as the row index of the help topic.
        MobileMusicHelpActivity help = Host.start(MobileMusicHelpActivity.class, tap(topics, HelpListActivity.Help));
        TextView text = help.findViewById(R.id.helptext1);
        // The help view is polled until its text begins with the expected heading, which appears
        // only once the help reply has been read.
        assertTrue(MusicTests.runUntil(() -> text.getText().toString().startsWith("使用帮助"), 15000));
    }

    @Test
    public void offeredUpdateDownloadsTheClientAndOpensItsInstaller() throws Exception {
        MobileMusicOnlineListActivity online = store();
        // Starting store() is enough to bring up the offer of version 2.1. Accepting it starts
        // OnlineUpdateActivity, which is taken from the online screen's next started activity.
        assertTrue(dialogSays("新版本 2.1 可以下载"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        OnlineUpdateActivity update = Host.start(OnlineUpdateActivity.class, shadowOf(online).getNextStartedActivity());
        // Menu item 0 asks for confirmation before downloading. When the download ends, the
        // install_client_now dialog appears, and confirming it starts the installer intent checked
        // below.
        menu(update, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicTests.runUntil(() -> dialogSays(update.getText(R.string.install_client_now)), 15000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals("application/vnd.oms.package-archive", install.getType());
        // The installer intent must point to a file that exists and is not empty, which shows that
        // the download was written to disk.
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void skinPackageDownloadsAndAStyleIsSelected() throws Exception {
        SkinActivity skins = Host.start(SkinActivity.class, menu(store(), MobileMusicOnlineListActivity.MENU_SET_SKIN));
        // SkinActivity asks to download the skins as soon as it starts. After confirming, the list
        // fills to three rows.
        assertEquals(skins.getText(R.string.confirm_download_skin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(MusicTests.runUntil(() -> rows(skins) == 3, 15000));
        assertEquals("Green", title(skins, 2));
        // Tapping Green shows the set_skin_ok toast and records Green as the selected style in
        // SkinController.
        tap(skins, 2);
        assertEquals(skins.getText(R.string.set_skin_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("Green", com.welrerio.panguso.mobilemusic.skin.SkinController.getInstance(skins).getSelectedSkinStyle());
    }
}
