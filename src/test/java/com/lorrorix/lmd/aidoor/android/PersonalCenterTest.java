/*
 * Covers the personal centre and the change password screen against the backend. The personal
 * centre test builds its activity with a UserInfoBean extra, then goes through nickname, sex,
 * phone, account cancellation and sign out, checking each change on screen and by reading the
 * profile or close status back from the backend. The password test asks for an SMS code, reads
 * that code from the backend, submits the new password and then logs in with the new password's
 * MD5 digest.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.beans.response.UserInfoBean;
import com.lorrorix.lmd.aidoor.android.ui.activity.ModifyMobilePhoneActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.ModifyNicknameActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.ModifyPasswordActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.PersonalCenterActivity;
import com.lorrorix.lmd.aidoor.android.util.MD5Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** J19 personal centre (nickname, sex, phone, account cancellation, sign out) and J20 change password. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalCenterTest extends AppTestBase {

    /**
     * The token is read from saved state on each call, so the profile follows the current login.
     */
    private static JsonObject profile() throws Exception {
        return call("POST", "/user/profile", saved("token")).getAsJsonObject("result");
    }

    @Test
    public void personalCentreEditsTheProfileAndSignsOut() throws Exception {
        loggedIn();
        // MineFragment hands on the user bean that userInfo gave it.
        UserInfoBean bean = new UserInfoBean();
        bean.setUserName(profile().get("userName").getAsString());
        // Sex 0 must show as 保密.
        bean.setSex(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class)
                .putExtra("userBean", bean);
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class, intent).setup().get();
        assertEquals(bean.getUserName(), text(centre, R.id.tv_nickname));
        assertEquals("保密", text(centre, R.id.tv_sex));
        // The cancellation button's label is set later than the other fields, so it is polled
        // rather than read once.
        waitFor(() -> "注销".equals(text(centre, R.id.tv_logout)));
        screenshot(centre, "J19-personal-centre");

        click(centre, R.id.rl_modify_nick);
        ModifyNicknameActivity nick = next(centre, ModifyNicknameActivity.class);
        type(nick, R.id.et_nickname, "小明");
        click(nick, R.id.tv_save);
        waitFor(nick::isFinishing);
        waitFor(() -> "小明".equals(text(centre, R.id.tv_nickname)));

        click(centre, R.id.rl_select_sex);
        // Item 1 of the sex dialog shows as 男 and is stored on the backend as 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "男".equals(text(centre, R.id.tv_sex)));
        assertEquals(1, profile().get("sex").getAsInt());

        click(centre, R.id.rl_modify_phone);
        ModifyMobilePhoneActivity phone = next(centre, ModifyMobilePhoneActivity.class);
        String newPhone = newPhone();
        type(phone, R.id.et_phone, newPhone);
        click(phone, R.id.tv_get_code);
        // Type 4 is the SMS code kind used for the phone change; the password test below reads
        // type 3.
        waitFor(() -> backend.lastSmsCode(newPhone, 4) != null);
        type(phone, R.id.et_code, backend.lastSmsCode(newPhone, 4));
        click(phone, R.id.tv_submit_phone);
        waitFor(phone::isFinishing);
        assertEquals(newPhone, profile().get("mobile").getAsString());

        click(centre, R.id.tv_logout);
        waitFor(() -> "撤销注销".equals(text(centre, R.id.tv_logout)));
        // The first tap starts cancellation, so the close status (the field is spelled "staus" by
        // the backend) becomes 1; the second tap sets it back to 0.
        assertEquals(1, call("POST", "/user/closeStatus", saved("token")).getAsJsonObject("result").get("staus").getAsInt());
        Thread.sleep(1000); // the button ignores a tap within 1 s of the last one
        click(centre, R.id.tv_logout);
        waitFor(() -> "注销".equals(text(centre, R.id.tv_logout)));
        assertEquals(0, call("POST", "/user/closeStatus", saved("token")).getAsJsonObject("result").get("staus").getAsInt());

        click(centre, R.id.tv_exit);
        assertTrue(centre.isFinishing());
        // Signing out sets the saved token, user id and last family to "".
        assertEquals("", saved("token"));
        assertEquals("", saved("userId"));
        assertEquals("", saved("lastFamilyId"));
        // A fresh task: the signed-out MainActivity below does not stay reachable with Back.
        int flags = shadowOf(centre).peekNextStartedActivity().getFlags();
        // Masking keeps the check to CLEAR_TASK alone, whatever other flags the intent has;
        // peekNextStartedActivity leaves the intent in place for next below.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, flags & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        next(centre, AccountSelectPageActivity.class);
    }

    @Test
    public void changePasswordWithSmsCode() throws Exception {
        String phone = loggedIn().get("phone").getAsString();
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class);
        type(modify, R.id.et_phone, phone);
        click(modify, R.id.tv_get_code);
        waitFor(() -> backend.lastSmsCode(phone, 3) != null);
        type(modify, R.id.et_code, backend.lastSmsCode(phone, 3));
        type(modify, R.id.ed_Loginpwd, "changed1");
        type(modify, R.id.ed_Loginpwd2, "changed1");
        screenshot(modify, "J20-modify-password");
        click(modify, R.id.tv_submit_phone);
        waitFor(modify::isFinishing);
        assertEquals("密码修改成功", lastToast());
        // Login takes the MD5 digest of the password; code 200 means the new password is accepted.
        assertEquals(200, call("POST", "/user/userLoginByAccount?mobile=" + phone + "&password="
                + MD5Utils.INSTANCE.digest("changed1"), null).get("code").getAsInt());
    }
}
