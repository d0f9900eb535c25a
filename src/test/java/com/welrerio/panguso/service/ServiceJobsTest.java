/*
 * Each test launches MainActivity with the services hosted, keeps the BkService in a static field
 * so @After can destroy it, and polls preferences, dialogs or result bundles with idleUntil. The
 * StandIns server, started once for the class, answers the service's requests. The
 * stubs.server.versioncode system property sets the version it offers. AppConfig fields decide
 * between the plain network path and the OMS cmwap path with its connecting dialog.
 */
package com.welrerio.panguso.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandIns;
import unnamed.AppConfig;
import unnamed.Base64Codec;
import unnamed.BkServiceHelper;
import unnamed.PanguPrefs;

/**
 * The service's background jobs as the launcher starts them: MainActivity binds BkService, and while
 * its callback is registered the service timer (first tick 10 s after the service starts) sends the
 * periodic requests; the start itself refreshes the transcoder list; screens send
 * subscription and data-connection requests through their service helper.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

    /**
     * Counts onChange calls; with a null handler the callback runs on the notifying thread, and
     * the volatile count lets a polling test see it.
     */
    static final class Seen extends ContentObserver {
        volatile int changes;

        Seen() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            changes++;
        }
    }

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /** The app ends with the test: its service stops, so its timer no longer ticks into later tests. */
    @After
    public void stopService() {
        if (service != null) {
            service.onDestroy();
            service = null;
        }
    }

    /**
     * Static so that stopService sees the instance set by launch() and also the one the OMS test
     * sets directly.
     */
    private static BkService service;

    static MainActivity launch() throws Exception {
        Host.hostServices();
        service = Host.service(BkService.class);
        // Host.launcher picks the launcher's class by name; the cast holds because the tests use
        // the result as a MainActivity.
        return (MainActivity) Host.start(Host.launcher("MainActivity"), new Intent(Intent.ACTION_MAIN));
    }

    static boolean dialogSays(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, and each one is matched by searching its dumped
            // view text.
            if (d.isShowing() && Host.dump(d.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The first tick checks ver.xml; a larger version code than the app's 20 brings the dialog. */
    @Test
    public void versionCheckOffersNewerVersion() throws Exception {
        // The value is set before launch so the first tick's ver.xml offers 23; the finally block
        // clears it so other tests get the default.
        System.setProperty("stubs.server.versioncode", "23");
        try {
            MainActivity main = launch();
            // The wait is up to 40 s because the first tick comes 10 s after the service starts.
            assertTrue(Host.idleUntil(() -> main.infoDialog != null && main.infoDialog.isShowing()
                    && Host.dump(main.infoDialog.getWindow().getDecorView())
                            .contains("Version 2.3 (23) is available"), 40000));
        } finally {
            System.clearProperty("stubs.server.versioncode");
        }
    }

    /**
     * The first tick reports the channel (status 0 sets the posted flag) and, as voice searches
     * were counted, posts the voice stat as text/xml (success resets the count).
     */
    @Test
    public void reportsAreSentAndRecorded() throws Exception {
        MainActivity main = launch();
        ContentResolver cr = main.getContentResolver();
        // The count of 3 is stored right after launch, ahead of the first tick, so the tick finds
        // voice searches to post.
        PanguPrefs.putPrefString(cr, "pangu_stat", "voice_recognized_cnt", "3");

        assertTrue(Host.idleUntil(() -> "1".equals(
                PanguPrefs.getPrefString(cr, "pangu_stat", "posted_market_info_to_server", "")), 40000));
        // After the posted flag is set, the count is polled again until a successful post resets
        // it to "0".
        assertTrue(Host.idleUntil(() -> "0".equals(
                PanguPrefs.getPrefString(cr, "pangu_stat", "voice_recognized_cnt", "")), 5000));
    }

    /**
     * With a token kept from an earlier run and a transcoder list a day old, the start fetches
     * get_transcode_server again and keeps the new addresses with a new update time.
     */
    @Test
    public void dayOldTranscoderListIsRefreshedAtStart() throws Exception {
        // 25 hours back, formatted the way update_time is stored, makes the list more than a day
        // old.
        String dayAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L));
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("TranscodeServer", 0);
        // The stored token and bFirstLoad set to false make this start count as a later run; "old"
        // marks the URL that must be replaced.
        prefs.edit().putString("2.1.10085", Base64Codec.encode("t0")).putBoolean("bFirstLoad2.1.10085", false)
                .putString("update_time", dayAgo).putString("new_convert_url", "old").commit();

        launch();

        assertTrue(Host.idleUntil(() -> !"old".equals(prefs.getString("new_convert_url", "old")), 30000));
        // new_convert_url is kept without a scheme, while other_convert_url keeps its http prefix.
        assertEquals("127.0.0.1:" + StandIns.SERVICE_PORT + "/news?fr=client&ptn=partner&url=",
                prefs.getString("new_convert_url", ""));
        assertEquals("http://127.0.0.1:" + StandIns.SERVICE_PORT + "/web/ct?fr=client&ptn=partner&url=",
                prefs.getString("other_convert_url", ""));
        assertFalse(dayAgo.equals(prefs.getString("update_time", dayAgo)));
    }

    /** A keyword subscription request comes back with the server's status and message. */
    @Test
    public void keywordSubscriptionReportsServerStatus() throws Exception {
        BkServiceHelper helper = launch().getServiceHelper();
        Bundle request = new Bundle();
        request.putString("__obj", "network");
        request.putString("__action", "subscribe");
        request.putString("type", "1");
        request.putString("keyword", "油价");
        request.putString("email", "a@example.com");
        Result result = new Result();
        assertTrue(helper.sendTask(request, result) > 0);

        assertTrue(Host.idleUntil(() -> result.bundle != null, 15000));
        assertEquals(0, result.bundle.getInt("errcode"));
        assertEquals("0", result.bundle.getString("result.status"));
        // The server's message repeats the keyword and the email address from the request.
        assertEquals("已订阅“油价”，更新将发送到 a@example.com", result.bundle.getString("result.msg"));
    }

    /**
     * The "force cmwap" setting is stored, but on a phone that is not OMS the app takes the plain network
     * path: no connecting dialog, no proxy, and the data connection opens for the service's requests
     * (connect time kept, first-connect watchers told).
     */
    @Test
    public void plainNetworkPathOpensDataConnectionWithoutApnDialog() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // The key is written exactly as the app stores it.
        PanguPrefs.putPrefString(cr, "panguso_framework_cfg", "foce_use_cmwap", "1");
        Seen firstConnect = new Seen();
        // The observer is registered before launch, so the first-connect notification cannot be
        // missed.
        cr.registerContentObserver(PanguPrefs.firstConnectUri, false, firstConnect);

        MainActivity main = launch();
        AppConfig config = AppConfig.getInstance(main);
        // Not an OMS phone, so the stored setting does not turn on cmwap and the APN stays
        // "internet".
        assertFalse(config.useCmwap);
        assertEquals("internet", config.apn);
        assertFalse(dialogSays(main.getString(R.string.network_connecting)));

        Bundle request = new Bundle();
        request.putString("__obj", "network");
        request.putString("__action", "open_data_connection");
        Result result = new Result();
        assertTrue(main.getServiceHelper().sendTask(request, result) > 0);
        assertTrue(Host.idleUntil(() -> result.bundle != null, 10000));
        assertEquals(0, result.bundle.getInt("errcode"));

        // After the open_data_connection result arrives, the service reports network.connected as
        // true.
        assertTrue(main.getServiceHelper().getInfo("network.connected").getBoolean("network.connected"));
        assertTrue(Long.parseLong(PanguPrefs.getPrefString(cr, "panguso_framework_cfg",
                "last_network_connect_ts", "0")) > 0);
        assertTrue(Host.idleUntil(() -> firstConnect.changes > 0, 2000));
        // The plain path sets no proxy on the service's statMgr.
        assertNull(Host.service(BkService.class).statMgr.proxy);
    }

    /**
     * On an OPhone (AppConfig finds the OMS platform; here its result is set) with "force cmwap":
     * each screen first shows the connecting dialog while the wap APN is brought up; Cancel ends the
     * attempt and the screen says it could not connect.
     */
    @Test
    public void omsPhoneWithForcedCmwapShowsConnectingDialog() throws Exception {
        Host.hostServices();
        service = Host.service(BkService.class);
        AppConfig config = AppConfig.getInstance(RuntimeEnvironment.getApplication());
        // The fields are set on the shared AppConfig before MainActivity starts, so the screen's
        // startup sees an OMS phone with cmwap forced.
        config.isOms = true;
        config.useCmwap = true;
        config.apn = "wap";
        try {
            // Started directly rather than through launch(), since the services are already hosted
            // and the config must stay as set here.
            MainActivity main = (MainActivity) Host.start(Host.launcher("MainActivity"), new Intent(Intent.ACTION_MAIN));
            AlertDialog connecting = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(connecting.isShowing());
            assertTrue(dialogSays(main.getString(R.string.network_connecting)));

            // The negative button is the dialog's Cancel.
            connecting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Host.idle(200);
            assertFalse(connecting.isShowing());
            assertTrue(main.infoDialog.isShowing());
            assertTrue(Host.dump(main.infoDialog.getWindow().getDecorView())
                    .contains(main.getString(R.string.connectfailtolocal)));
        } finally {
            // reload rebuilds AppConfig for the application, so later tests do not inherit the OMS
            // settings.
            AppConfig.reload(RuntimeEnvironment.getApplication());
        }
    }
}
