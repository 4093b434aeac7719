package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;
import com.lorrorix.lmd.aidoor.android.ui.activity.AddSmartActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.ScenarioSettingChooseActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SelectOpenOrCloseActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SelectReminderActivity;
import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Helpers for the scene and automation editors: opened new or on a saved one, reminders added. */
abstract class SmartTestBase extends AppTestBase {

    /** The scene (rl_scenario) or automation (rl_custom) editor, opened from the add screen as a user does. */
    static <T extends Activity> T newEditor(int rowId, Class<T> editor) {
        AddSmartActivity add = start(AddSmartActivity.class);
        click(add, rowId);
        return next(add, editor);
    }

    /** The editor opened on a saved scene or automation as the intelligence list opens it, once its details show. */
    static <T extends Activity> T reopened(Class<T> editor, String intelligenceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), editor)
                .putExtra("intelligenceId", intelligenceId).putExtra("familyId", saved("lastFamilyId"));
        T activity = Robolectric.buildActivity(editor, intent).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.et_group_name)).length() > 0);
        return activity;
    }

    /** The reminder ways picked on the action chooser, handed back to the scene. */
    static void addReminders(Activity editor, boolean sms, boolean message) {
        click(editor, R.id.iv_choose_action);
        ScenarioSettingChooseActivity choose = next(editor, ScenarioSettingChooseActivity.class);
        click(choose, R.id.rl_select_notice);
        SelectReminderActivity reminder = next(choose, SelectReminderActivity.class);
        ((CheckBox) reminder.findViewById(R.id.cb_note)).setChecked(sms);
        ((CheckBox) reminder.findViewById(R.id.cb_push)).setChecked(message);
        click(reminder, R.id.tv_next_step);
        back(reminder, choose);
        click(choose, R.id.tv_save);
        back(choose, editor);
    }

    /** Both reminders listed, the second one turned off on its setting screen: the other row stays as it was. */
    static void secondReminderTurnedOff(Activity editor, int list) {
        row(editor.findViewById(list), 1).findViewById(R.id.ll_device_set).performClick();
        SelectOpenOrCloseActivity remind = next(editor, SelectOpenOrCloseActivity.class);
        click(remind, R.id.rb_2);
        click(remind, R.id.tv_save);
        back(remind, editor);
        assertEquals(Arrays.asList("短信", "消息"), texts(editor.findViewById(list), R.id.tv_equipment_name));
        assertEquals(Arrays.asList("提醒", "不提醒"), texts(editor.findViewById(list), R.id.tv_action));
    }
}
