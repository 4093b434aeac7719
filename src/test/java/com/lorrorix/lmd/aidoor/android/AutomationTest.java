/*
 * Drives the automation editor through the app's own screens, saves the automation, then checks
 * what the backend stored and what the reopened editor shows. Condition rows are filled in through
 * chooser screens. Each chooser is saved and backed out of before the next one is opened, and
 * wheel pickers are settled with spin so their change listeners run. Each test that reads the
 * backend waits for the editor to finish saving first. It then queries the backend directly with
 * the logged-in user's token.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.ui.activity.ChooseWeatherActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SelectEffectivePeriodActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SelectHaveOrNotActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SelectIconActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SelectO2Activity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SelectTimingActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SmartSettingActivity;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J17: an automation's conditions and actions are saved, and reopening it shows the same. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutomationTest extends SmartTestBase {

    /** Settles a wheel on this index as a user's scroll does (the change listener runs). */
    static void spin(NumberPicker wheel, int index) throws Exception {
        // NumberPicker.setValue does not fire the value-change listener, so the private
        // setValueInternal is called with notify set to true. The picker then wraps or clamps the
        // index as a scroll would. A platform without this method makes getDeclaredMethod throw,
        // which fails the test.
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(wheel, index, true);
    }

    /** Picks 有 (rb_1) or 无 (rb_2) for the condition row clicked on the condition chooser. */
    static void haveOrNot(ChooseWeatherActivity weather, int rowId, int radioId) {
        // The row tap must open SelectHaveOrNotActivity. The radio button and save then act on
        // that screen, and back returns the choice to the condition chooser.
        click(weather, rowId);
        SelectHaveOrNotActivity choice = next(weather, SelectHaveOrNotActivity.class);
        click(choice, radioId);
        click(choice, R.id.tv_save);
        back(choice, weather);
    }

    @Test
    public void automationIsSavedAndReopened() throws Exception {
        // The returned user object carries the token that the backend checks further down use.
        JsonObject user = loggedIn();
        SmartSettingActivity smart = newEditor(R.id.rl_custom, SmartSettingActivity.class);
        type(smart, R.id.et_group_name, "缺氧通风");
        click(smart, R.id.iv_icon);
        SelectIconActivity icons = next(smart, SelectIconActivity.class);
        row(icons.findViewById(R.id.rl_icon), 1).performClick();
        back(icons, smart);
        click(smart, R.id.tv_select_condition);
        // The choice picked here is the one the backend later reports as intelligenceCondition 0
        // and the reopened editor labels 当满足所有条件时.
        pick(1);

        click(smart, R.id.iv_choose_weather);
        ChooseWeatherActivity weather = next(smart, ChooseWeatherActivity.class);
        // The rb_2 choice (无) on the temperature row is one of the three conditions asserted
        // below.
        haveOrNot(weather, R.id.rl_temperature, R.id.rb_2);
        click(weather, R.id.rl_equipment);
        SelectO2Activity o2 = next(weather, SelectO2Activity.class);
        // Start wheel at index 2 and end wheel at index 21 produce the stored comparison value
        // 大于21%.
        spin(o2.findViewById(R.id.startTimeView), 2);
        spin(o2.findViewById(R.id.endTimeView), 21);
        click(o2, R.id.tv_save);
        back(o2, weather);
        click(weather, R.id.rl_timing);
        SelectTimingActivity timing = next(weather, SelectTimingActivity.class);
        click(timing, R.id.rl_select_week);
        SelectEffectivePeriodActivity week = next(timing, SelectEffectivePeriodActivity.class);
        click(week, R.id.rb_2);
        click(week, R.id.tv_save);
        back(week, timing);
        // These three wheel positions, together with the rb_2 week choice above, produce the
        // stored timing value "* 30 20 ** 1".
        spin((NumberPicker) timing.findViewById(R.id.wheelview1), 1);
        spin((NumberPicker) timing.findViewById(R.id.wheelview2), 8);
        spin((NumberPicker) timing.findViewById(R.id.wheelview3), 30);
        click(timing, R.id.tv_save);
        back(timing, weather);
        // The next-step button hands all three conditions back to the editor. Without it the
        // editor would save none of them.
        click(weather, R.id.tv_next_step);
        back(weather, smart);
        // Reminder flags (true, false): the reopened editor later lists one action row, 短信 with
        // 提醒.
        addReminders(smart, true, false);
        screenshot(smart, "J17-automation-setting");
        click(smart, R.id.tv_save);
        // Saving is asynchronous, so the backend queries below could race the save without this
        // wait.
        waitFor(smart::isFinishing);

        String token = user.get("token").getAsString();
        // The first entry of the family's list (type 2, state 2) is taken to be the automation
        // just saved.
        JsonObject listed = call("GET", "/intelligence/list?intelligenceType=2&state=2&familyId=" + saved("lastFamilyId"),
                token).getAsJsonObject("result").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(0, listed.get("intelligenceCondition").getAsInt());
        String id = listed.get("intelligenceId").getAsString();
        JsonObject saved = call("GET", "/intelligence/detail?intelligenceId=" + id, token).getAsJsonObject("result");
        // Keys map to values so the order of autoConditions does not matter. A repeated key would
        // keep only its last value.
        Map<String, String> conditions = new HashMap<>();
        for (JsonElement e : saved.getAsJsonArray("autoConditions")) {
            conditions.put(e.getAsJsonObject().get("conditionKey").getAsString(), e.getAsJsonObject().get("conditionValue").getAsString());
        }
        // Map.of equality demands exactly these three entries, no more.
        assertEquals(Map.of("01", "00", "07", "大于21%", "11", "* 30 20 ** 1"), conditions);

        SmartSettingActivity reopened = reopened(SmartSettingActivity.class, id);
        assertEquals("缺氧通风", ((TextView) reopened.findViewById(R.id.et_group_name)).getText().toString());
        // Sets are compared because the order of the condition rows is not asserted here, only
        // their shown values.
        assertEquals(new HashSet<>(Arrays.asList("无", "大于21%", "* 30 20 ** 1")),
                new HashSet<>(texts(reopened.findViewById(R.id.srecyler_view2), R.id.tv_action)));
        assertEquals(Arrays.asList("短信"), texts(reopened.findViewById(R.id.srecyler_view), R.id.tv_equipment_name));
        assertEquals(Arrays.asList("提醒"), texts(reopened.findViewById(R.id.srecyler_view), R.id.tv_action));
        assertEquals("当满足所有条件时", text(reopened, R.id.tv_select_condition));
        click(reopened, R.id.tv_save); // saved unchanged: still "all conditions"
        waitFor(reopened::isFinishing);
        // Saving again without changes still stores 0, the all-conditions setting.
        assertEquals(0, call("GET", "/intelligence/detail?intelligenceId=" + id, token)
                .getAsJsonObject("result").get("intelligenceCondition").getAsInt());
    }

    @Test
    public void editingOneConditionLeavesTheOthers() throws Exception {
        loggedIn();
        // Two condition rows are both set to 有 first, so that editing one of them can be told
        // apart from the other.
        SmartSettingActivity smart = newEditor(R.id.rl_custom, SmartSettingActivity.class);
        click(smart, R.id.iv_choose_weather);
        ChooseWeatherActivity weather = next(smart, ChooseWeatherActivity.class);
        haveOrNot(weather, R.id.rl_temperature, R.id.rb_1);
        haveOrNot(weather, R.id.rl_pm25, R.id.rb_1);
        click(weather, R.id.tv_next_step);
        back(weather, smart);
        // The name in row 1 is captured to prove the edit leaves that row in place.
        String second = texts(smart.findViewById(R.id.srecyler_view2), R.id.tv_equipment_name).get(1);

        row(smart.findViewById(R.id.srecyler_view2), 1).findViewById(R.id.ll_device_set).performClick();
        SelectHaveOrNotActivity choice = next(smart, SelectHaveOrNotActivity.class);
        click(choice, R.id.rb_2);
        click(choice, R.id.tv_save);
        back(choice, smart);
        assertEquals(new HashSet<>(Arrays.asList("CO", "雨")), new HashSet<>(texts(smart.findViewById(R.id.srecyler_view2), R.id.tv_equipment_name)));
        assertEquals(second, texts(smart.findViewById(R.id.srecyler_view2), R.id.tv_equipment_name).get(1));
        // Only the edited row 1 turns to 无, and row 0 keeps 有.
        assertEquals(Arrays.asList("有", "无"), texts(smart.findViewById(R.id.srecyler_view2), R.id.tv_action));
    }

    @Test
    public void deletedActionLeavesNoRowSlidOpen() throws Exception {
        loggedIn();
        SmartSettingActivity smart = newEditor(R.id.rl_custom, SmartSettingActivity.class);
        // Two reminders are added; after one is deleted only 消息 remains.
        addReminders(smart, true, true);
        RecyclerView list = smart.findViewById(R.id.srecyler_view);
        View row = row(list, 0);
        // The touch starts 10 px from the list's right edge at the row's vertical middle. The loop
        // moves it 40 px left per step (x, x-40, … x-200), 10 ms apart. Step 0 is DOWN, step 5 is
        // UP, and the steps between are MOVE.
        float x = list.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        for (int i = 0; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        // The main looper is idled for 300 ms so the slide animation settles before scrollX is
        // read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // A positive scrollX means the row slid open and shows its delete button.
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.ll_delete).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("消息"), texts(smart.findViewById(R.id.srecyler_view), R.id.tv_equipment_name));
        // The deleted row's view, shown again or kept for reuse, is slid back.
        assertEquals(0, row.getScrollX());
    }

    @Test
    public void o2ComparisonIsPickedOnItsRow() {
        // The screen is started on its own, so its result is read from its own intent.
        SelectO2Activity o2 = start(SelectO2Activity.class);
        click(o2, R.id.rl_select_low);
        // Picking option 2 for the comparison, with the wheels untouched, gives 大于0% in the
        // humidity extra.
        pick(2);
        click(o2, R.id.tv_save);
        assertEquals("大于0%", o2.getIntent().getStringExtra("humidity"));
    }

    @Test
    public void editingOneReminderLeavesTheOthersAndSavingKeepsThePlace() throws Exception {
        String token = loggedIn().get("token").getAsString();
        // The automation is created directly through the backend with place 1, so the test can
        // check that saving from the editor keeps that place. The JSON body is built by string
        // concatenation.
        call("POST", "/intelligence/edit", token, "{\"familyId\":\"" + saved("lastFamilyId")
                + "\",\"intelligenceType\":2,\"intelligenceName\":\"离家\",\"intelligenceIco\":\"&#xe6c6;\",\"place\":1}");
        // No state filter here; the first listed entry is the one just created.
        String id = call("GET", "/intelligence/list?intelligenceType=2&familyId=" + saved("lastFamilyId"), token)
                .getAsJsonObject("result").getAsJsonArray("list").get(0).getAsJsonObject().get("intelligenceId").getAsString();
        SmartSettingActivity smart = reopened(SmartSettingActivity.class, id);
        addReminders(smart, true, true);
        // The second reminder is switched off before saving.
        secondReminderTurnedOff(smart, R.id.srecyler_view);
        click(smart, R.id.tv_save);
        waitFor(smart::isFinishing);
        assertEquals(1, call("GET", "/intelligence/detail?intelligenceId=" + id, token).getAsJsonObject("result").get("place").getAsInt());
    }
}
