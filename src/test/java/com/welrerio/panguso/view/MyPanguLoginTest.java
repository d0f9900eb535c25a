/*
 * Tests the login dialog and what depends on it. That covers the action pending behind a login
 * (the post-weibo menu item), the auto-login and remember-password settings stored through
 * UserInfo, auto-login when the app starts again, logout from the home user line, and a failed
 * login. Every test starts from a fresh home screen and reads the login state from AppConfig.
 */
package com.welrerio.panguso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandIns;
import unnamed.AppConfig;
import unnamed.UserInfo;

/** Login dialog and its pending action, auto-login at start, logout from the home user line. */
@RunWith(RobolectricTestRunner.class)
public class MyPanguLoginTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    /**
     * AppConfig's flag is the login state every test checks.
     */
    private static boolean loggedIn(MainActivity main) {
        return AppConfig.getInstance(main).loggedIn;
    }

    @Test
    public void postWeiboMenuAsksLoginThenOpensComposer() throws Exception {
        MainActivity main = Flow.main();
        Flow.menu(main, R.id.item2);
        // The login dialog is found through its auto-login checkbox, and that box is ticked before
        // logging in.
        Host.dialog(R.id.checkbox_auto_login).findViewById(R.id.checkbox_auto_login).performClick();
        Flow.login(Flow.USER, Flow.PASSWORD);
        MyPanguFaWeiboActivity compose = Flow.follow(main, MyPanguFaWeiboActivity.class);
        // The composer is expected to be opened with "mmenu" as its "bk" extra, naming the menu as
        // its source.
        assertEquals("mmenu", compose.getIntent().getStringExtra("bk"));
        assertTrue(loggedIn(main));
        assertTrue(UserInfo.isAutoLogin(main.getContentResolver()));
        // Only auto-login was ticked, yet saving the password is expected to be on as well.
        assertTrue(UserInfo.isSavePassword(main.getContentResolver()));
    }

    @Test
    public void autoLoginAtNextStartShowsUserOnHomeLine() throws Exception {
        MainActivity first = Flow.main();
        first.findViewById(R.id.home_user_line).performClick();
        Host.dialog(R.id.checkbox_auto_login).findViewById(R.id.checkbox_auto_login).performClick();
        Flow.login(Flow.USER, Flow.PASSWORD);
        assertTrue(Host.idleUntil(() -> loggedIn(first), 8000));

        // A second launch must log in by itself and show the stored nickname on the home user
        // line.
        MainActivity main = Flow.main();
        assertTrue(Host.idleUntil(() -> loggedIn(main)
                && Flow.text(main.findViewById(android.R.id.content), R.id.home_user_name)
                .equals(UserInfo.loadUser(main.getContentResolver()).nickname), 8000));
    }

    @Test
    public void logoutFromHomeUserLine() throws Exception {
        MainActivity main = Flow.main();
        main.findViewById(R.id.home_user_line).performClick();
        Flow.login(Flow.USER, Flow.PASSWORD);
        assertTrue(Host.idleUntil(() -> loggedIn(main), 8000));
        // With a login in place, the same user line asks to log out instead of showing the login
        // dialog.
        main.findViewById(R.id.home_user_line).performClick();
        Flow.answer(main.getString(R.string.mainview_user_logout_confirm));
        // The flag is already cleared when the confirm button's click returns, without a wait.
        assertFalse(loggedIn(main));
        assertFalse(UserInfo.isAutoLogin(main.getContentResolver()));
        assertTrue(Host.idleUntil(() -> Flow.text(main.findViewById(android.R.id.content), R.id.home_user_name)
                .equals(main.getString(R.string.account_home_user_greeting_nouser)), 3000));
    }

    @Test
    public void wrongPasswordShowsFailureAndRunsNothing() throws Exception {
        MainActivity main = Flow.main();
        Flow.menu(main, R.id.item2);
        Flow.login(Flow.USER, "wrong-pw");
        // Answers the failure dialog that the wrong password brings up.
        Flow.answer("密码错误");
        assertFalse(loggedIn(main));
        // The composer behind the menu item must not be started after a failed login.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void rememberPasswordStaysOnWhileAutoLoginIsOn() throws Exception {
        MainActivity main = Flow.main();
        main.findViewById(R.id.home_user_line).performClick();
        View dlg = Host.dialog(R.id.checkbox_remember_password);
        // With auto-login on, tapping remember-password leaves saving on.
        dlg.findViewById(R.id.checkbox_auto_login).performClick();
        dlg.findViewById(R.id.checkbox_remember_password).performClick();
        assertTrue(UserInfo.isSavePassword(main.getContentResolver()));
        // Once auto-login is off, the same tap turns saving off, and both settings end up off.
        dlg.findViewById(R.id.checkbox_auto_login).performClick();
        dlg.findViewById(R.id.checkbox_remember_password).performClick();
        assertFalse(UserInfo.isSavePassword(main.getContentResolver()));
        assertFalse(UserInfo.isAutoLogin(main.getContentResolver()));
    }
}
