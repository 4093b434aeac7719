package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrorix.lmd.aidoor.android.ui.activity.AddSmartActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.ScenarioSettingChooseActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SelectReminderActivity;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the scene and automation screens: a family with a device, results handed back, pickers. */
abstract class SmartTestBase extends AppTestBase {

    /** A logged-in user whose family has one activated gateway device; adds "deviceTokens" and "deviceName". */
    static JsonObject familyWithDevice() throws Exception {
        JsonObject user = loggedIn();
        String token = user.get("token").getAsString();
        String familyId = saved("lastFamilyId");
        JsonObject gateway = call("POST", "/gateway/announce?familyId=" + familyId + "&ssid=home", null)
                .getAsJsonObject("result");
        call("POST", "/familyDevice/activationMinibox?familyId=" + familyId + "&id=" + gateway.get("id").getAsString()
                + "&iotId=" + gateway.get("iotId").getAsString() + "&type=minibox", token);
        JsonObject device = call("GET", "/familyDevice/userFamilyDeviceList?familyId=" + familyId
                + "&pageNumber=1&pageSize=10", token).getAsJsonObject("result").getAsJsonArray("list").get(0).getAsJsonObject();
        user.add("deviceTokens", device.get("deviceTokens"));
        user.add("deviceName", device.get("deviceName"));
        return user;
    }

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

    /** Posts a JSON body to the backend as the app's @Body calls do. */
    static JsonObject post(String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        c.setRequestProperty("token", token);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Hands the finished child's result to the activity that started it for a result. */
    static void back(Activity child, Activity parent) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row at this adapter position of the list with this id, laid out. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the given view in each row of a list. */
    static List<String> texts(Activity activity, int listId, int textId) {
        RecyclerView list = activity.findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(activity, listId, i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /** Settles a wheel on this index as a user's scroll does (the change listener runs). */
    static void spin(NumberPicker wheel, int index) throws Exception {
        Method m = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        m.setAccessible(true);
        m.invoke(wheel, index, true);
    }

    /** In the picker dialog shown last, turns its wheels to these values and confirms. */
    static void pick(int... values) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        int w = 0;
        View submit = null;
        for (View v : views) {
            if (v instanceof NumberPicker && w < values.length) {
                ((NumberPicker) v).setValue(values[w++]);
            } else if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) {
                submit = v;
            }
        }
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup && !(v instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
