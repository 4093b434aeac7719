/*
 * Tests the family screens opened from family management: adding, editing and deleting a family,
 * adding and removing a member, and each screen's input checks. Each step drives the real screens
 * through ScreenStackTestBase helpers: open pushes the next screen, returnResult hands a result
 * back, and closeFinished pops the screens that finished. After each step the test checks what the
 * list shows and what the backend returns for the same token. The location service is set up first
 * so the address screen can get the phone's position.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.ui.activity.AddFamilyActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.AddFamilyPersonActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.FamilyManagementActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.FamilyMemberDetailsActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.FamilySettingActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.UserAdressSelectActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J9: families and their members, from Mine's family management screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FamilyTest extends ScreenStackTestBase {

    @Test
    public void addEditAddMemberRemoveMemberAndDelete() throws Exception {
        String token = loggedIn().get("token").getAsString();
        // A second registered account whose phone number is later added as a member.
        String memberPhone = registered("secret2");
        // Location must be allowed and GPS on before the address screen opens, or no position can
        // be reported.
        phoneLocates();

        FamilyManagementActivity families = open(new Intent(app(), FamilyManagementActivity.class));
        // The user starts with the family 我的家 listed; the list has loaded once it shows.
        waitFor(() -> text(families, "我的家") != null);

        // add: name, then the address screen (typed address, position from the phone), then save
        click(families, R.id.ll_add_family);
        AddFamilyActivity add = open(families, AddFamilyActivity.class);
        type(add, R.id.et_family_name, "海边的家");
        click(add, R.id.tv_address);
        UserAdressSelectActivity address = open(add, UserAdressSelectActivity.class);
        // The position is simulated before the address is confirmed; without it the screen toasts
        // 未获取到当前位置 (see the second test).
        here(31.2304, 121.4737);
        type(address, R.id.et_address, "上海市黄浦区中山东一路1号");
        click(address, R.id.tv_ensure);
        // The address screen's result goes back to the add screen, which then shows the typed
        // address.
        returnResult(address, add);
        assertEquals("上海市黄浦区中山东一路1号", ((TextView) add.findViewById(R.id.tv_address)).getText().toString());
        click(add, R.id.tv_save);
        waitFor(() -> add.isFinishing() && text(families, "海边的家") != null);
        // Finished screens are popped so the next open starts from the families list.
        closeFinished();

        // the list hands the family, latitude included, to its settings screen
        clickRow(families, "海边的家", R.id.rl_go_settig);
        FamilySettingActivity setting = open(families, FamilySettingActivity.class);
        // The position reaches the settings screen as strings, exactly as typed into here: 31.2304
        // and 121.4737.
        assertEquals("31.2304", setting.getIntent().getStringExtra("familyAimension"));
        assertEquals("121.4737", setting.getIntent().getStringExtra("familyLongitude"));
        waitFor(() -> text(setting, "管理员") != null);

        // edit: the name is typed again; the settings screen closes and the list shows the new name
        click(setting, R.id.rl_edit_family);
        AddFamilyActivity edit = open(setting, AddFamilyActivity.class);
        assertEquals("编辑家庭", ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
        type(edit, R.id.et_family_name, "海边的新家");
        click(edit, R.id.tv_save);
        // Saving an edit closes both the edit screen and the settings screen behind it.
        waitFor(() -> edit.isFinishing() && setting.isFinishing() && text(families, "海边的新家") != null);
        closeFinished();
        String familyId = family(token, "海边的新家").get("familyId").getAsString();
        // The latitude survives the edit even though the address was not entered again.
        assertEquals("31.2304", family(token, "海边的新家").get("familyAimension").getAsString());

        // add a member (an administrator)
        clickRow(families, "海边的新家", R.id.rl_go_settig);
        FamilySettingActivity setting2 = open(families, FamilySettingActivity.class);
        waitFor(() -> text(setting2, "管理员") != null);
        click(setting2, R.id.ll_add_family);
        AddFamilyPersonActivity person = open(setting2, AddFamilyPersonActivity.class);
        type(person, R.id.et_family_name, "外婆");
        type(person, R.id.et_mobile, memberPhone);
        // Switching this on shows up as 是 on the member's details screen.
        click(person, R.id.switch_rose);
        click(person, R.id.tv_save);
        waitFor(() -> person.isFinishing() && text(setting2, "外婆") != null);
        closeFinished();
        assertNotNull(text(setting2, memberPhone));

        // the member's details, then remove the member
        clickRow(setting2, "外婆", R.id.ll_go_details);
        FamilyMemberDetailsActivity member = open(setting2, FamilyMemberDetailsActivity.class);
        assertEquals("外婆", ((TextView) member.findViewById(R.id.tv_member_name)).getText().toString());
        assertEquals(memberPhone, ((TextView) member.findViewById(R.id.tv_account)).getText().toString());
        assertEquals("是", ((TextView) member.findViewById(R.id.switch_rose)).getText().toString());
        click(member, R.id.tv_delete_family_member);
        waitFor(() -> member.isFinishing() && text(setting2, "外婆") == null && text(setting2, "管理员") != null);
        closeFinished();
        // The member's phone no longer appears anywhere in the backend's member list for the
        // family.
        assertFalse(call("GET", "/familyMember/familyMemberList?familyId=" + familyId, token).toString().contains(memberPhone));

        // delete the family
        click(setting2, R.id.tv_delete_family);
        // After the delete the settings screen closes and the list falls back to 我的家 alone.
        waitFor(() -> setting2.isFinishing() && text(families, "海边的新家") == null && text(families, "我的家") != null);
        assertEquals("删除家庭成功", lastToast());
        assertNull(family(token, "海边的新家"));
        screenshot(families, "J9-families");
    }

    @Test
    public void screensCheckTheirInput() throws Exception {
        loggedIn();
        // a family needs a name and a chosen address
        AddFamilyActivity add = open(new Intent(app(), AddFamilyActivity.class));
        // With nothing entered, the name check fires first, before the address check.
        click(add, R.id.tv_save);
        assertEquals("请输入家庭名称", lastToast());
        type(add, R.id.et_family_name, "新家");
        tapAgain(add, R.id.tv_save);
        assertEquals("请设定地理位置", lastToast());
        assertFalse(add.isFinishing());

        // the address screen needs a typed address and the phone's position
        phoneLocates();
        click(add, R.id.tv_address);
        UserAdressSelectActivity address = open(add, UserAdressSelectActivity.class);
        click(address, R.id.tv_ensure);
        assertEquals("请输入家庭地址", lastToast());
        type(address, R.id.et_address, "上海市");
        tapAgain(address, R.id.tv_ensure);
        assertEquals("未获取到当前位置", lastToast());
        assertFalse(address.isFinishing());

        // a member needs a name and a well-formed phone number
        AddFamilyPersonActivity person = open(new Intent(app(), AddFamilyPersonActivity.class).putExtra("familyId", saved("lastFamilyId")));
        // A valid number with no name still fails first on the missing name.
        type(person, R.id.et_mobile, newPhone());
        click(person, R.id.tv_save);
        assertEquals("请输入家庭成员名称", lastToast());
        type(person, R.id.et_family_name, "外婆");
        // A ten-digit number is rejected as malformed.
        type(person, R.id.et_mobile, "1380013800");
        tapAgain(person, R.id.tv_save);
        assertEquals("请输入正确的手机号", lastToast());
        assertFalse(person.isFinishing());
    }

    /** The host: location allowed for the app and the GPS provider on. */
    private static void phoneLocates() {
        // The fine-location permission is granted to the application under test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** The host: the phone's location service reports this position. */
    private static void here(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current time along with its coordinates.
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling the main looper runs the queued callbacks, so listeners receive the simulated fix
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The family as the backend lists it to this user, or null. */
    private static JsonObject family(String token, String name) throws Exception {
        // Searches every family the backend lists for this user; the first one whose name matches
        // is returned.
        for (JsonElement f : call("GET", "/family/userFamilyList", token).getAsJsonObject("result").getAsJsonArray("list")) {
            if (name.equals(f.getAsJsonObject().get("familyName").getAsString())) {
                return f.getAsJsonObject();
            }
        }
        // A null result is what the test asserts after the family is deleted.
        return null;
    }
}
