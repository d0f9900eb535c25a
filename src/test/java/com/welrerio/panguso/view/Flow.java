package com.welrerio.panguso.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIns;
import unnamed.AppConfig;

/** How a user reaches the user-centre screens: launcher, menu key, dialogs, the screens they start. */
final class Flow {
    static final String USER = "13800138000";
    static final String PASSWORD = "123456";

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private Flow() {
    }

    /**
     * Every call launches a fresh MainActivity, so helpers built on it (pangu, grid, loggedInMain)
     * each start from the launcher again.
     */
    static MainActivity main() throws Exception {
        // Called on every launch, before the activity is started.
        Host.hostServices();
        MainActivity main = (MainActivity) Host.start(Host.launcher("MainActivity"), new Intent(Intent.ACTION_MAIN));
        // The launch can return before the home user line exists, so this polls for up to 5000 ms
        // and fails the test on timeout.
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.home_user_line) != null, 5000));
        return main;
    }

    /** Menu key, then item1 (My Pangu), item2 (post weibo) or item3 (Settings). */
    static void menu(MainActivity main, int item) {
        // The menu key is passed straight to onKeyDown, and the chosen item is then looked up by
        // id on the activity itself.
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        main.findViewById(item).performClick();
    }

    /** Waits for a showing dialog whose message contains {@code text}, presses its first button. */
    static void answer(String text) {
        // Polls for up to 8000 ms for a dialog whose message contains the text.
        boolean seen = Host.idleUntil(() -> Host.dialogSaying(text) != null, 8000);
        if (!seen) {
            // On timeout, every dialog shown so far is listed as showing or closed with its
            // message (or "-" when it has none), so the failure names what did appear.
            StringBuilder all = new StringBuilder();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView m = (TextView) d.getWindow().getDecorView().findViewById(R.id.message);
                all.append(d.isShowing() ? "[showing] " : "[closed] ").append(m == null ? "-" : m.getText()).append('\n');
            }
            throw new AssertionError("no dialog saying \"" + text + "\"; dialogs:\n" + all);
        }
        // The wait above does not keep the dialog it found, so it is looked up again before its
        // first button is pressed.
        Host.dialogSaying(text).findViewById(R.id.button1).performClick();
        // Lets the work posted by the click run before the caller checks its effects.
        Host.idle(50);
    }


    /** The text of the newest toast (the app's toasts carry their own view). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown; otherwise the text comes from the text view
        // inside the toast's own view.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
    }

    /**
     * The cast to TextView also covers edit fields, which the login and profile screens fill
     * through this helper.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Fills the login dialog and presses login. */
    static void login(String user, String password) {
        // The login button's id is given to Host.dialog, and the returned view is the root
        // searched for both fields and the button.
        View dlg = Host.dialog(R.id.btn_login);
        type(dlg, R.id.username, user);
        type(dlg, R.id.password, password);
        dlg.findViewById(R.id.btn_login).performClick();
    }

    /** The activity {@code from} starts next (waiting for it), started as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        // Host.started supplies the intent that from launched, and Host.start brings that activity
        // up from it.
        return Host.start(cls, Host.started(from, cls));
    }

    /** My Pangu grid entry {@code pos} from the launcher, logging in when the login dialog comes. */
    static <T extends Activity> T grid(int pos, Class<T> cls) throws Exception {
        return grid(pos, cls, USER, PASSWORD);
    }

    static <T extends Activity> T grid(int pos, Class<T> cls, String user, String password) throws Exception {
        // Always reaches the grid through a new launch of the home screen.
        return open(pangu(), pos, cls, user, password);
    }

    /** The My Pangu grid, from the launcher's menu. */
    static MyPanguActivity pangu() throws Exception {
        MainActivity main = main();
        menu(main, R.id.item1);
        MyPanguActivity pangu = follow(main, MyPanguActivity.class);
        GridView grid = (GridView) pangu.findViewById(R.id.gridview);
        // The grid's adapter can be set after the activity starts; open taps entries by position,
        // so it waits up to 5000 ms for the adapter.
        assertTrue(Host.idleUntil(() -> grid.getAdapter() != null, 5000));
        return pangu;
    }

    /** Taps grid entry {@code pos}; logs in first unless already logged in. */
    static <T extends Activity> T open(MyPanguActivity pangu, int pos, Class<T> cls, String user, String password)
            throws Exception {
        // Read before the tap because it decides whether a login dialog is expected afterwards;
        // with a login already done, user and password are never used, so callers may pass null.
        boolean loggedIn = AppConfig.getInstance(pangu).loggedIn;
        ((GridView) pangu.findViewById(R.id.gridview)).performItemClick(null, pos, pos);
        if (!loggedIn) {
            login(user, password);
        }
        return follow(pangu, cls);
    }

    /** A phone number no account has yet: the last eight digits of the clock, whatever its length. */
    static String newPhone() {
        // floorMod keeps the remainder non-negative even for a negative nanoTime, and %08d pads
        // it. For example, a remainder of 1234567 gives "13901234567", always eleven digits.
        return "139" + String.format("%08d", Math.floorMod(System.nanoTime(), 100000000L));
    }

    /** An account made straight at the stand-in (verify code, then register), as another client would. */
    static String newAccount(String password) throws Exception {
        String phone = newPhone();
        get("/panguso/client/getVeryCode.action?type=0&phone=" + phone);
        String body = "<xml><verifyCode>" + get("/stub/vcode?phone=" + phone) + "</verifyCode><usermeta><msisdn>"
                + phone + "</msisdn><password>" + password + "</password></usermeta></xml>";
        // Status 0 in the reply is taken as success; any other reply fails the test here, before
        // an unusable phone is returned.
        assertTrue(post("/panguso/client/register.action", body).contains("<status>0</status>"));
        return phone;
    }

    /** The account's user id, from the stand-in's login reply. */
    static String userId(String user, String password) throws Exception {
        String reply = get("/panguso/client/login.action?account=" + user + "&password=" + password);
        // The offset 8 is the length of "<userId>", so the substring starts just after the opening
        // tag and ends at the closing one.
        return reply.substring(reply.indexOf("<userId>") + 8, reply.indexOf("</userId>"));
    }

    /** Logs in from the home screen's user line. */
    static MainActivity loggedInMain(String user, String password) throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.home_user_line).performClick();
        login(user, password);
        assertTrue(Host.idleUntil(() -> AppConfig.getInstance(main).loggedIn, 8000));
        return main;
    }

    /** Taps a list row's child view, as the user taps it on screen. */
    static void tapRow(ListView list, int pos, int id) {
        // A null convertView makes the adapter build a fresh row. The click therefore reaches the
        // listeners the adapter set, not a row attached to the list.
        View row = list.getAdapter().getView(pos, null, list);
        row.findViewById(id).performClick();
    }

    /** The first picture tile under {@code root}: an image with its position as tag and a click listener. */
    static View tile(View root) {
        // A depth-first, pre-order search. The view itself is tested before its children, and the
        // first match wins; null means no match anywhere below root.
        if (root instanceof ImageView && root.getTag() instanceof Integer && root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = tile(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the stand-in accepts this login. */
    static boolean canLogin(String user, String password) throws Exception {
        return get("/panguso/client/login.action?account=" + user + "&password=" + password).contains("<status>0</status>");
    }

    /**
     * An incoming text as the phone delivers it: SMS_RECEIVED with a GSM SMS-DELIVER pdu (UCS-2 body),
     * sent under BROADCAST_SMS, the permission the app's receiver asks of its sender (the phone process).
     */
    static void sms(String from, String body) throws Exception {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(0x00); // no SMSC address
        p.write(0x04); // SMS-DELIVER
        // The address length is a count of digits, not of bytes.
        p.write(from.length());
        p.write(0x81);
        for (int i = 0; i < from.length(); i += 2) {
            // Digits are packed two per byte with the second digit in the high half. An odd count
            // pads the last high half with 0xF. For example, "10690000" becomes 0x01 0x96 0x00
            // 0x00, and "123" becomes 0x21 0xF3. The from string must hold only digits.
            int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            p.write(hi << 4 | (from.charAt(i) - '0'));
        }
        p.write(0x00); // protocol id
        p.write(0x08); // UCS-2
        p.write(new byte[] {0x21, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00});
        // UCS-2 text is sent as big-endian UTF-16.
        byte[] ud = body.getBytes("UTF-16BE");
        // The user-data length counts bytes here, so a 10-character body gives 20.
        p.write(ud.length);
        p.write(ud);
        // A single pdu is carried in the "pdus" extra, marked with the "3gpp" format.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {p.toByteArray()}).putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(sms, "android.permission.BROADCAST_SMS");
        // Lets the receiver and whatever it posts run before the caller checks the result.
        Host.idle(50);
    }

    /** {@link #get} for use inside a wait: an error reads as an empty reply. */
    static String get2(String path) {
        try {
            return get(path);
        } catch (Exception e) {
            return "";
        }
    }

    /** A plain text/xml POST to the stand-in service host. */
    static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIns.SERVICE_PORT + path)
                .openConnection();
        // setDoOutput makes the connection send the body as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // getInputStream throws for an HTTP error status, so a rejected request fails the test
        // rather than returning an error page.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** A plain request to the stand-in service host, as another client of the same account would send. */
    static String get(String path) throws Exception {
        // readAllBytes needs Java 9 or later; the reply is decoded as UTF-8.
        try (InputStream in = new URL("http://127.0.0.1:" + StandIns.SERVICE_PORT + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
