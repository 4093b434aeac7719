/*
 * Account tests run under Robolectric. Each test uses a fresh phone number, drives the login,
 * register and password screens with typed text and clicks, and follows each started activity with
 * next. Each checks toasts, saved preferences and the backend's answers to direct API calls. The
 * API calls send the MD5 of the password, so a 200 from loginCode shows that the app stored the
 * same hash.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import com.lorrorix.lmd.aidoor.android.ui.activity.LoginActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.RegisterActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SettingPasswordActivity;
import com.lorrorix.lmd.aidoor.android.util.MD5Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J2 register, J3 password login, J4 SMS-code login, J5 forgotten password, and the checks these screens make. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTestBase {

    /**
     * Logs in through the API only, leaving the app's saved values untouched. The tests treat 200
     * as accepted and 400 as refused.
     */
    private static int loginCode(String phone, String password) throws Exception {
        return call("POST", "/user/userLoginByAccount?mobile=" + phone + "&password=" + MD5Utils.INSTANCE.digest(password),
                null).get("code").getAsInt();
    }

    /** Types the phone, asks for a code, waits for it on the backend and types it in. */
    private static void phoneAndCode(RegisterActivity register, String phone, int scene) {
        // The scene the tests pass is 1 for register, 2 for SMS login and 3 for a forgotten
        // password.
        type(register, R.id.et_phone, phone);
        click(register, R.id.tv_get_code);
        // First waits for the backend to hold a code for this phone and scene, then for the
        // success toast. The code is typed only after the app's request has finished.
        waitFor(() -> backend.lastSmsCode(phone, scene) != null);
        waitFor(() -> "发送验证码成功".equals(lastToast()));
        type(register, R.id.et_verification_code, backend.lastSmsCode(phone, scene));
    }

    @Test
    public void registerCreatesAnAccountThatLogsIn() throws Exception {
        AccountSelectPageActivity select = start(AccountSelectPageActivity.class);
        click(select, R.id.tv_create_new_account);
        RegisterActivity register = next(select, RegisterActivity.class);
        String phone = newPhone();
        phoneAndCode(register, phone, 1);
        screenshot(register, "J2-register");
        // Next step leads on to the password screen for this phone and code.
        click(register, R.id.tv_next_step);
        SettingPasswordActivity setting = next(register, SettingPasswordActivity.class);
        type(setting, R.id.ed_Loginpwd, "pass1234");
        type(setting, R.id.ed_Loginpwd2, "pass1234");
        click(setting, R.id.tv_register_submit);
        // Submitting registers the account. The screen finishes on success, and the register
        // screen behind it finishes too.
        waitFor(setting::isFinishing);
        assertEquals("注册完成", lastToast());
        assertTrue(register.isFinishing());
        // The password screen then opens login, and an API login with the new password proves that
        // the account exists.
        next(setting, LoginActivity.class);
        assertEquals(200, loginCode(phone, "pass1234"));
    }

    @Test
    public void passwordLoginSavesTheSessionAndOpensMain() throws Exception {
        // The user is created on the backend, so only the login screen is under test.
        String phone = registered("secret1");
        AccountSelectPageActivity select = start(AccountSelectPageActivity.class);
        click(select, R.id.tv_have_account_login);
        LoginActivity login = next(select, LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "wrong-one");
        // A wrong password gets the error toast, keeps the screen open and saves no token (saved
        // gives "" for a missing key).
        click(login, R.id.tv_login);
        waitFor(() -> "账号或密码错误".equals(lastToast()));
        assertFalse(login.isFinishing());
        assertEquals("", saved("token"));

        type(login, R.id.et_password, "secret1");
        Thread.sleep(1000); // the button ignores a tap within 1 s of the last one
        click(login, R.id.tv_login);
        waitFor(login::isFinishing);
        assertTrue(select.isFinishing());
        // The saved token must work on a real API call, not merely be present.
        assertEquals(200, call("POST", "/user/profile", saved("token")).get("code").getAsInt());
        assertFalse(saved("userId").isEmpty());
        assertFalse(saved("lastFamilyId").isEmpty());
        assertEquals("我的家", saved("lastFamilyName"));
        // next fails unless the next activity the login screen started is the main screen.
        next(login, MainActivity.class);
    }

    @Test
    public void smsCodeLoginFromTheLoginScreenOpensMain() throws Exception {
        String phone = registered("secret1");
        LoginActivity login = start(LoginActivity.class);
        // SMS-code login reuses RegisterActivity; the assertions tell it apart by its title and
        // its visible agreement row.
        click(login, R.id.tv_country_code_login);
        RegisterActivity register = next(login, RegisterActivity.class);
        assertEquals("欢迎登录", ((TextView) register.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, register.findViewById(R.id.ll_agreement).getVisibility());
        ((CheckBox) register.findViewById(R.id.cb_agree)).setChecked(true);
        phoneAndCode(register, phone, 2);
        screenshot(register, "J4-sms-login");
        click(register, R.id.tv_next_step);
        // Success finishes both the SMS screen and the password login screen that opened it.
        waitFor(register::isFinishing);
        assertTrue(login.isFinishing());
        assertEquals(200, call("POST", "/user/profile", saved("token")).get("code").getAsInt());
        assertFalse(saved("lastFamilyId").isEmpty());
        next(login, MainActivity.class);
    }

    @Test
    public void forgottenPasswordIsReplaced() throws Exception {
        String phone = registered("oldpass1");
        LoginActivity login = start(LoginActivity.class);
        // A forgotten password also reuses RegisterActivity, with its own title, and then the
        // password screen with a different submit label.
        click(login, R.id.tv_forget_password);
        RegisterActivity register = next(login, RegisterActivity.class);
        assertEquals("忘记密码", ((TextView) register.findViewById(R.id.tv_title)).getText().toString());
        phoneAndCode(register, phone, 3);
        click(register, R.id.tv_next_step);
        SettingPasswordActivity setting = next(register, SettingPasswordActivity.class);
        assertEquals("确定修改", ((TextView) setting.findViewById(R.id.tv_register_submit)).getText().toString());
        type(setting, R.id.ed_Loginpwd, "newpass1");
        type(setting, R.id.ed_Loginpwd2, "newpass1");
        click(setting, R.id.tv_register_submit);
        waitFor(setting::isFinishing);
        assertEquals("密码修改成功", lastToast());
        assertTrue(register.isFinishing());
        // Unlike registration, the login screen stays open after a password reset.
        assertFalse(login.isFinishing());
        // The old password is now refused and the new one accepted.
        assertEquals(400, loginCode(phone, "oldpass1"));
        assertEquals(200, loginCode(phone, "newpass1"));
    }

    @Test
    public void inputChecksSendNothing() throws Exception {
        String phone = registered("secret1");
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_password, "secret1");
        // The agreement box is left unchecked, so login stops at the agreement toast.
        click(login, R.id.tv_login);
        assertEquals("请阅读勾选用户协议和隐私协议", lastToast());

        // The SMS login screen makes the same agreement check.
        click(login, R.id.tv_country_code_login);
        RegisterActivity smsLogin = next(login, RegisterActivity.class);
        type(smsLogin, R.id.et_phone, phone);
        type(smsLogin, R.id.et_verification_code, "123456");
        click(smsLogin, R.id.tv_next_step);
        assertEquals("请阅读勾选用户协议和隐私协议", lastToast());

        RegisterActivity register = start(RegisterActivity.class);
        // "1391234567" has 10 digits, but the mobile pattern needs 1 followed by 10 more. No code
        // is requested and the button keeps its label.
        type(register, R.id.et_phone, "1391234567");
        click(register, R.id.tv_get_code);
        assertEquals("请输入正确的手机号", lastToast());
        assertEquals("获取验证码", ((TextView) register.findViewById(R.id.tv_get_code)).getText().toString());
        // A valid phone with no code stops at the code toast, and no activity is started.
        type(register, R.id.et_phone, newPhone());
        click(register, R.id.tv_next_step);
        assertEquals("请输入验证码", lastToast());
        assertNull(shadowOf(register).getNextStartedActivity());

        // Built directly with phone and code extras to reach the password-match check without the
        // SMS step.
        Intent intent = new Intent(register, SettingPasswordActivity.class)
                .putExtra("phoneNum", newPhone()).putExtra("verificationCode", "000000");
        SettingPasswordActivity setting = Robolectric.buildActivity(SettingPasswordActivity.class, intent).setup().get();
        type(setting, R.id.ed_Loginpwd, "pass1234");
        // The two passwords differ, so submit stops at the mismatch toast. The screen stays open
        // and no token is saved.
        type(setting, R.id.ed_Loginpwd2, "pass12345");
        click(setting, R.id.tv_register_submit);
        assertEquals("两次输入密码不一致", lastToast());
        assertFalse(setting.isFinishing());
        assertEquals("", saved("token"));
    }
}
