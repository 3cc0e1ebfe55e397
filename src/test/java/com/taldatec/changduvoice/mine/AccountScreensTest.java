/*
 * Robolectric tests of the account screens against the local server, which setUp starts before
 * each test. Static helpers type into fields, read the latest toast, fetch the SMS code the server
 * kept for a phone, and log in by phone. canLogIn checks credentials with a bare
 * AccountLoginRequest. Screens are built directly and their buttons clicked, and results are read
 * from the toast, from isFinishing, and from the user row in DbBusiness. Several tests chain
 * steps: a phone login first creates the account whose password or phone is then changed.
 */
package com.taldatec.changduvoice.mine;

import static com.taldatec.changduvoice.TestViews.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import com.solrovia.commonlib.utils.PreferenceUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.account.AccountBusiness;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.mine.request.AccountLoginRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.localserver.LocalServer;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Map;

/** Logging in (password, QQ/WeChat, SMS code), recovering, setting a password, binding a phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() {
        LocalServer.start();
    }

    /** the code the server sent to the phone (it has no SMS: it keeps the code and prints it) */
    @SuppressWarnings("unchecked")
    static String smsCode(String phone) throws Exception {
        // Reads the server's stored codes through reflection. The method is static, hence the null
        // receiver, and it answers a map from phone number to code.
        Method m = LocalServer.class.getDeclaredMethod("smsCodes");
        m.setAccessible(true);
        return ((Map<String, String>) m.invoke(null)).get(phone);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String toast() {
        // Answers an empty string when no toast has been shown, so contains() and equals() checks
        // never meet null.
        return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().toString();
    }

    /** asks for a code on the screen and types the one the server sent */
    static void sendAndTypeCode(final Activity a, String phone) throws Exception {
        type(a, R.id.edit_input_phone, phone);
        a.findViewById(R.id.tv_send_code).performClick();
        final TextView hint = a.findViewById(R.id.tv_hint);
        // The hint turning visible is taken as the sign that the code request was answered, so the
        // code is already in the server's map when it is read.
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        type(a, R.id.edit_code, smsCode(phone));
    }

    static PhoneLoginActivity loginByPhone(String phone) throws Exception {
        final PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        sendAndTypeCode(a, phone);
        a.findViewById(R.id.btn_sure).performClick();
        // The screen finishing is the sign that the login succeeded.
        waitFor(a::isFinishing);
        return a;
    }

    static boolean canLogIn(String account, String pwd) throws Exception {
        // A boxed Boolean, so null means not yet answered. Both callbacks set it, so the wait ends
        // on success or on failure.
        final Boolean[] ok = new Boolean[1];
        new AccountLoginRequest(account, pwd).request(new DefaultHttpListener<ResponseObjects.AccountLoginResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.AccountLoginResponseObject o) {
                ok[0] = true;
            }

            @Override
            public void onError(ResponseThrowable e) {
                ok[0] = false;
            }
        });
        waitFor(() -> ok[0] != null);
        return ok[0];
    }

    @Test
    public void accountLoginRefusesAWrongPasswordAndSwitchesOnTheRightOne() throws Exception {
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Empty fields are refused at once without a request, so the toast is checked without
        // waiting.
        a.findViewById(R.id.btn_login).performClick();
        assertEquals(a.getString(R.string.user_name_is_null), toast());

        type(a, R.id.edit_input_user, "poor");
        type(a, R.id.edit_input_pwd, "wrong1");
        a.findViewById(R.id.btn_login).performClick();
        // A wrong password leaves the screen open, with the server's error shown in the toast.
        waitFor(() -> toast().contains("密码错误"));
        assertFalse(a.isFinishing());

        type(a, R.id.edit_input_pwd, "poor123");
        a.findViewById(R.id.btn_login).performClick();
        waitFor(a::isFinishing);
        UserData user = DbBusiness.getInstance().getUserData();
        assertEquals("poor", user.getAccount());
        assertEquals("读者乙", user.getNickName());
    }

    /** logs in on a fresh login screen with the platform's button and answers the account it switched to */
    private static String threeLogin(int button) throws Exception {
        // A new screen is built each time, because a successful login finishes the one it used.
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(button).performClick();
        waitFor(a::isFinishing);
        return DbBusiness.getInstance().getUserData().getAccount();
    }

    @Test
    public void qqAndWeChatLoginNeedTheAppThenKeepOneAccountEach() throws Exception {
        final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With neither app installed, each button only shows a toast and the screen stays open.
        a.findViewById(R.id.tv_weixi).performClick();
        assertEquals(a.getString(R.string.weixin_not_install), toast());
        a.findViewById(R.id.tv_qq).performClick();
        assertEquals(a.getString(R.string.qq_not_exist), toast());
        assertFalse(a.isFinishing());

        // with the apps installed each platform's sign-in logs in its own account, the same one again next time
        for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq"}) {
            // Registering both packages in the shadow package manager makes the screen see both
            // apps as installed.
            PackageInfo p = new PackageInfo();
            p.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        }
        String weChat = threeLogin(R.id.tv_weixi);
        // the WeChat openid the member home asks for is kept for that account
        assertFalse(PreferenceUtil.getString(RuntimeEnvironment.getApplication(), "OpenId" + weChat).isEmpty());
        String qq = threeLogin(R.id.tv_qq);
        assertNotEquals(weChat, qq);
        // A third login with the first button returns the first account, so each platform maps to
        // one account.
        assertEquals(weChat, threeLogin(R.id.tv_weixi));
    }

    @Test
    public void phoneLoginNeedsTheCodeSentToThatPhone() throws Exception {
        final PhoneLoginActivity a = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        sendAndTypeCode(a, "13900000011");
        // the resend is locked while the countdown runs
        assertFalse(a.findViewById(R.id.tv_send_code).isClickable());
        // Picks a code certain to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        type(a, R.id.edit_code, "000000".equals(smsCode("13900000011")) ? "111111" : "000000");
        a.findViewById(R.id.btn_sure).performClick();
        waitFor(() -> toast().contains("验证码错误"));
        assertFalse(a.isFinishing());

        type(a, R.id.edit_code, smsCode("13900000011"));
        a.findViewById(R.id.btn_sure).performClick();
        waitFor(a::isFinishing);
        assertEquals("13900000011", DbBusiness.getInstance().getUserData().getPhone());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheCodeSentToTheBoundPhone() throws Exception {
        // The phone login binds 13900000012 to an account, whose password this screen then resets.
        loginByPhone("13900000012");
        final FindPasswordActivity a = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
        sendAndTypeCode(a, "13900000012");
        type(a, R.id.edit_passward, "newpw1");
        type(a, R.id.edit_confirm_passward, "newpw2");
        a.findViewById(R.id.btn_sure).performClick();
        // Mismatched entries are refused on the screen before any request is sent.
        assertEquals(a.getString(R.string.pwd_no_match), toast());

        type(a, R.id.edit_confirm_passward, "newpw1");
        a.findViewById(R.id.btn_sure).performClick();
        waitFor(a::isFinishing);
        // The new password is checked with a direct login request rather than through a screen.
        assertTrue(canLogIn("13900000012", "newpw1"));
    }

    @Test
    public void aGuestSetsAPasswordWithoutTheOldOne() throws Exception {
        AccountBusiness.login();
        // Only a stored user flagged as automatic ends the wait, that is, a guest account.
        waitFor(() -> DbBusiness.getInstance().getUserData() != null && DbBusiness.getInstance().getUserData().getIsAutoAccount());
        String account = DbBusiness.getInstance().getUserData().getAccount();
        final SetPasswardActivity a = Robolectric.buildActivity(SetPasswardActivity.class).setup().get();
        // A guest has no old password, so that field is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.edit_old_passward).getVisibility());
        type(a, R.id.edit_passward, "abc12");
        type(a, R.id.edit_confirm_passward, "abc12");
        a.findViewById(R.id.btn_sure).performClick();
        // Five characters are refused as too short; the six-character password below passes.
        assertEquals(a.getString(R.string.pwd_min_lengh), toast());

        type(a, R.id.edit_passward, "abc123");
        type(a, R.id.edit_confirm_passward, "abc123");
        a.findViewById(R.id.btn_sure).performClick();
        waitFor(a::isFinishing);
        // After a password is set, the account is no longer flagged as automatic.
        assertFalse(DbBusiness.getInstance().getUserData().getIsAutoAccount());
        assertTrue(canLogIn(account, "abc123"));
    }

    @Test
    public void aPhoneIsBoundAndThenOffersTheSwitch() throws Exception {
        // The phone login binds 13900000013, and the bind screen then replaces it with
        // 13900000014.
        loginByPhone("13900000013");
        final PhoneBoundActivity a = Robolectric.buildActivity(PhoneBoundActivity.class).setup().get();
        sendAndTypeCode(a, "13900000014");
        a.findViewById(R.id.btn_sure).performClick();
        waitFor(a::isFinishing);
        assertEquals("13900000014", DbBusiness.getInstance().getUserData().getPhone());

        UserInforActivity info = Robolectric.buildActivity(UserInforActivity.class).setup().get();
        assertEquals("13900000014", ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());
        info.findViewById(R.id.rl_bind_phone).performClick();
        // With a phone bound, tapping the row starts the switch screen. Its intent is replayed to
        // build that activity.
        Intent next = shadowOf(info).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PhoneSwitchActivity.class.getName(), next.getComponent().getClassName());
        PhoneSwitchActivity sw = Robolectric.buildActivity(PhoneSwitchActivity.class, next).setup().get();
        // An index other than -1 means the switch screen's text contains the bound number.
        assertNotEquals(-1, ((TextView) sw.findViewById(R.id.tv_phone)).getText().toString().indexOf("13900000014"));
    }
}
