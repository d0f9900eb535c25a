package com.welrerio.panguso.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.welrerio.panguso.Host;
import com.welrerio.panguso.R;
import com.welrerio.panguso.view.mainactivity.MainActivity;

import kankan.wheel.widget.WheelView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StandIns;
import unnamed.AppConfig;
import unnamed.UserInfo;

/** Register (code filled in from the SMS), reset password, change password, profile edit. */
@RunWith(RobolectricTestRunner.class)
public class MyPanguAccountTest {

    @BeforeClass
    public static void servers() {
        StandIns.start();
    }

    @Test
    public void registerWithCodeFromSms() throws Exception {
        MainActivity main = Flow.main();
        main.findViewById(R.id.home_user_line).performClick();
        // The login dialog is found through its forgot-password button, and its register button
        // opens the registration dialog.
        Host.dialog(R.id.btn_forget_password).findViewById(R.id.btn_register).performClick();
        View reg = Host.dialog(R.id.vocde_req_btn);
        String phone = Flow.newPhone();
        Flow.type(reg, R.id.username, phone);
        Flow.type(reg, R.id.password1, "abc123");
        Flow.type(reg, R.id.password2, "abc123");
        reg.findViewById(R.id.vocde_req_btn).performClick();
        // The dialog the test answers is the one whose message contains the phone number.
        Flow.answer(phone);
        String code = Flow.get("/stub/vcode?phone=" + phone);
        // The code is delivered only through the SMS broadcast, and the next assertion expects the
        // app to have copied it into the vcode field itself.
        Flow.sms("10690000", "Pangu verify code <" + code + "> for registration");
        assertEquals(code, Flow.text(reg, R.id.vcode));
        // The terms box is ticked before register is pressed.
        reg.findViewById(R.id.checkbox_accept_terms).performClick();
        reg.findViewById(R.id.btn_register).performClick();
        assertTrue(Host.idleUntil(() -> AppConfig.getInstance(main).loggedIn, 8000));
        assertEquals(phone, UserInfo.loadUser(main.getContentResolver()).msisdn);
        assertTrue(Flow.canLogin(phone, "abc123"));
    }

    @Test
    public void resetPasswordWithCode() throws Exception {
        String phone = Flow.newAccount("abc123");
        MainActivity main = Flow.main();
        main.findViewById(R.id.home_user_line).performClick();
        // In the login dialog, the forgot-password button opens the reset dialog, which is found
        // through its vcode line.
        Host.dialog(R.id.btn_forget_password).findViewById(R.id.btn_forget_password).performClick();
        View reset = Host.dialog(R.id.vcode_line);
        Flow.type(reset, R.id.username, phone);
        reset.findViewById(R.id.vocde_req_btn).performClick();
        Flow.answer(phone);
        Flow.type(reset, R.id.vcode, Flow.get("/stub/vcode?phone=" + phone));
        reset.findViewById(R.id.btn_ok).performClick();
        Flow.answer("新密码");
        // Only the loss of the old password is checked; the new one is not read back.
        assertFalse(Flow.canLogin(phone, "abc123"));
    }

    @Test
    public void changePasswordInUserCentre() throws Exception {
        String phone = Flow.newAccount("abc123");
        // Entry 0 of the grid is the user centre; the login uses the new account, not the default
        // user.
        MyPanguUserCenterActivity centre = Flow.grid(0, MyPanguUserCenterActivity.class, phone, "abc123");
        centre.findViewById(R.id.btn_changepassword).performClick();
        View dlg = Host.dialog(R.id.old_password);
        Flow.type(dlg, R.id.old_password, "abc123");
        Flow.type(dlg, R.id.password1, "xyz789");
        Flow.type(dlg, R.id.password2, "xyz789");
        dlg.findViewById(R.id.btn_ok).performClick();
        Flow.answer(centre.getString(R.string.account_common_user_change_password_success));
        assertTrue(Flow.canLogin(phone, "xyz789"));
        assertEquals("xyz789", UserInfo.loadUser(centre.getContentResolver()).password);
    }

    @Test
    public void profileEditIsSaved() throws Exception {
        String phone = Flow.newAccount("abc123");
        MyPanguUserCenterActivity centre = Flow.grid(0, MyPanguUserCenterActivity.class, phone, "abc123");
        // Lets the screen's pending work run before its fields are typed.
        Host.idle(500);
        Flow.type(centre.getWindow().getDecorView(), R.id.nick_name_value, "Reader");
        Flow.type(centre.getWindow().getDecorView(), R.id.email_value, "reader@example.com");
        centre.findViewById(R.id.sex_value).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        centre.findViewById(R.id.birthday_value).performClick();
        // Month item 1 is February and day item 30 is the 31st. The assertion expects "-02-29", so
        // the day is clamped, and the year the wheel starts on must allow a 29th.
        View wheels = Host.dialog(R.id.year);
        ((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(1);
        ((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(30); // February has no 31st: kept to the 29th
        wheels.findViewById(R.id.button1).performClick();
        Host.idle(50);
        centre.findViewById(R.id.btn_ok).performClick();
        assertTrue(Host.idleUntil(() -> "reader@example.com".equals(UserInfo.loadUser(centre.getContentResolver()).email), 8000));
        String reply = Flow.get("/panguso/client/login.action?account=" + phone + "&password=abc123");
        assertTrue(reply, reply.contains("Reader") && reply.contains("<sex>0</sex>") && reply.contains("-02-29"));
    }

    @Test
    public void profileRefusesMalformedEmail() throws Exception {
        String phone = Flow.newAccount("abc123");
        MyPanguUserCenterActivity centre = Flow.grid(0, MyPanguUserCenterActivity.class, phone, "abc123");
        Host.idle(500);
        Flow.type(centre.getWindow().getDecorView(), R.id.email_value, "reader@example");
        centre.findViewById(R.id.btn_ok).performClick();
        // A malformed email is refused with a toast before any request is made.
        assertEquals(centre.getString(R.string.email_format_wrong), Flow.toast());
        // pendingRequestId must still be -1 after the refusal.
        assertEquals(-1, centre.pendingRequestId);
    }
}
