/*
 * Drives the scene editor, ScenarioSettingActivity, and the screens it chains to: the action
 * chooser and the icon, reminder, device and open/close pickers. Each screen is opened with next
 * and left with back, which carries its result up the chain. The main test saves a scene with a
 * delay, an SMS reminder and two window actions, then reads it back from the backend and reopens
 * it in the editor. The smaller tests each check one picker or list rule, using the SmartTestBase
 * helpers.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.beans.request.ScenesActions;
import com.lorrorix.lmd.aidoor.android.ui.activity.AddSmartActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.DeviceSettingActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.ScenarioSettingActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.ScenarioSettingChooseActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SelectEquipmentActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SelectIconActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SelectOpenOrCloseActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SelectReminderActivity;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J16: a manual scene with name, icon, "show on home" and actions is saved, and reopening it shows the same. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneTest extends SmartTestBase {

    @Test
    public void manualSceneIsSavedAndReopened() throws Exception {
        JsonObject user = loggedIn();
        // Two devices, so the device picker lists two rows.
        JsonArray added = devices(2);
        AddSmartActivity add = start(AddSmartActivity.class);
        click(add, R.id.rl_scenario);
        ScenarioSettingActivity scene = next(add, ScenarioSettingActivity.class);
        type(scene, R.id.et_group_name, "回家");
        click(scene, R.id.iv_icon);
        SelectIconActivity icons = next(scene, SelectIconActivity.class);
        // The icon at position 5; it is checked later as the stored code and as entry 5 of the
        // icon array.
        row(icons.findViewById(R.id.rl_icon), 5).performClick();
        back(icons, scene);
        click(scene, R.id.rb_is_home);

        click(scene, R.id.iv_choose_action);
        ScenarioSettingChooseActivity choose = next(scene, ScenarioSettingChooseActivity.class);
        click(choose, R.id.rl_select_notice);
        SelectReminderActivity reminder = next(choose, SelectReminderActivity.class);
        // The SMS reminder, which later shows as 短信 with the action 提醒.
        click(reminder, R.id.cb_note);
        click(reminder, R.id.tv_next_step);
        back(reminder, choose);
        click(choose, R.id.rl_set_delay);
        // 1 min 30 s; the chooser shows it with two digits, the reopened editor without padding.
        pick(1, 30);
        assertEquals("延时01分30秒", ((TextView) choose.findViewById(R.id.tv_time_delay)).getText().toString());
        for (int i = 0; i < 2; i++) { // the second device's actions come after the first one's
            Thread.sleep(i * 1000); // the button's guard against double taps
            click(choose, R.id.iv_add_dev);
            SelectEquipmentActivity equipment = next(choose, SelectEquipmentActivity.class);
            RecyclerView devices = equipment.findViewById(R.id.recycler);
            waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 2);
            // Row i is device i, so the first pass sets the first device and the second pass the
            // second.
            row(devices, i).findViewById(R.id.ll_device_set).performClick();
            DeviceSettingActivity setting = next(equipment, DeviceSettingActivity.class);
            click(setting, R.id.rl_window);
            SelectOpenOrCloseActivity open = next(setting, SelectOpenOrCloseActivity.class);
            // Saving without touching a radio keeps the default, which is stored as "05".
            click(open, R.id.tv_save);
            back(open, setting);
            click(setting, R.id.tv_next_step);
            back(setting, equipment);
        }
        // Each chosen device shows as its name followed by ":窗".
        List<String> chosen = Arrays.asList(deviceNames(added).get(0) + ":窗", deviceNames(added).get(1) + ":窗");
        assertEquals(chosen, texts(choose.findViewById(R.id.recycler), R.id.tv_equipment_name));
        click(choose, R.id.tv_save);
        back(choose, scene);
        screenshot(scene, "J16-scene-setting");
        click(scene, R.id.tv_save);
        waitFor(scene::isFinishing);
        // Saving the scene also finishes the add screen below it.
        assertTrue(add.isFinishing());

        // The list filtered by these parameters and the current family must hold just this one
        // scene.
        String token = user.get("token").getAsString();
        JsonArray home = call("GET", "/intelligence/list?intelligenceType=1&place=1&state=2&familyId="
                + saved("lastFamilyId"), token).getAsJsonObject("result").getAsJsonArray("list");
        assertEquals(1, home.size());
        String id = home.get(0).getAsJsonObject().get("intelligenceId").getAsString();
        JsonObject saved = call("GET", "/intelligence/detail?intelligenceId=" + id, token).getAsJsonObject("result");
        // The stored code of the icon at position 5.
        assertEquals("&#xe62d;", saved.get("intelligenceIco").getAsString());
        for (int i = 0; i < 2; i++) {
            // Actions are stored as delay, reminder, then devices, so the two windows sit at 2 and
            // 3, each carrying its device's token.
            JsonObject window = saved.getAsJsonArray("scenesActions").get(2 + i).getAsJsonObject();
            assertEquals(tokens(added, i), window.get("actionDeviceId").getAsString());
            assertEquals("05", window.get("actionValue").getAsString());
        }

        ScenarioSettingActivity reopened = reopened(ScenarioSettingActivity.class, id);
        assertEquals("回家", ((TextView) reopened.findViewById(R.id.et_group_name)).getText().toString());
        assertTrue(((CheckBox) reopened.findViewById(R.id.rb_is_home)).isChecked());
        assertEquals(reopened.getResources().getStringArray(R.array.icon)[5],
                ((TextView) reopened.findViewById(R.id.iv_icon)).getText().toString());
        assertEquals(Arrays.asList("延时", "短信", chosen.get(0), chosen.get(1)),
                texts(reopened.findViewById(R.id.recycler), R.id.tv_equipment_name));
        assertEquals(Arrays.asList("延时1分30秒", "提醒", "开", "开"), texts(reopened.findViewById(R.id.recycler), R.id.tv_action));
    }

    @Test
    public void iconPickedIsTheIconTapped() {
        SelectIconActivity icons = start(SelectIconActivity.class);
        // The icon at position 64.
        row(icons.findViewById(R.id.rl_icon), 64).performClick();
        // The picker writes its result into its own intent's extras: both the code and the
        // matching entry of the icon array.
        assertEquals("&#xe667;", icons.getIntent().getStringExtra("iconStr"));
        assertEquals(icons.getResources().getStringArray(R.array.icon)[64], icons.getIntent().getStringExtra("icon"));
    }

    @Test
    public void editingOneActionLeavesTheOthers() throws Exception {
        loggedIn();
        ScenarioSettingActivity scene = newEditor(R.id.rl_scenario, ScenarioSettingActivity.class);
        addReminders(scene, true, true);
        secondReminderTurnedOff(scene, R.id.recycler);
    }

    @Test
    public void deviceRowPickedTwiceKeepsTheLastChoice() throws Exception {
        // No login is needed; the screen is started on its own.
        DeviceSettingActivity setting = start(DeviceSettingActivity.class);
        for (int radio : new int[] {R.id.rb_1, R.id.rb_2}) {
            tapAgain(setting, R.id.rl_window);
            SelectOpenOrCloseActivity open = next(setting, SelectOpenOrCloseActivity.class);
            click(open, radio);
            click(open, R.id.tv_save);
            back(open, setting);
        }
        click(setting, R.id.tv_next_step);
        // Next step puts the chosen actions in the intent extra deviceActionList; a second pick of
        // the same row replaces the first instead of adding one, so one action remains, with value
        // "01" from rb_2.
        List<?> actions = (List<?>) setting.getIntent().getSerializableExtra("deviceActionList");
        assertEquals(1, actions.size());
        assertEquals("01", ((ScenesActions) actions.get(0)).getActionValue());
    }

    @Test
    public void deletingTheLastActionEmptiesTheList() throws Exception {
        loggedIn();
        ScenarioSettingActivity scene = newEditor(R.id.rl_scenario, ScenarioSettingActivity.class);
        addReminders(scene, true, false);
        row(scene.findViewById(R.id.recycler), 0).findViewById(R.id.ll_delete).performClick();
        // Deleting the only row leaves the list empty.
        assertEquals(0, rows(scene, R.id.recycler).size());
    }
}
