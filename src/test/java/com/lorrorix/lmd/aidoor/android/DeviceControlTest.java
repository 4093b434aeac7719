package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.ui.activity.DeviceControlActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.DeviceManagementActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.HelpCenterListActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.WarningActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J12: the control screen of a device, its buttons, its live state over the bound BackService, alarms. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceControlTest extends AppTestBase {

    /** bindService creates the real service and hands its binder to the screen, as the host does. */
    @Before
    public void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void noRealServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    /** The sensor values the control screen shows. */
    static List<String> sensorValues(Activity control) {
        List<String> values = new ArrayList<>();
        for (View row : rows(control, R.id.rlv_device)) {
            TextView value = row.findViewById(R.id.tv_value);
            if (value.getVisibility() == View.VISIBLE) {
                values.add(value.getText().toString());
            }
        }
        return values;
    }

    static boolean shows(Activity activity, int imageId, int drawableId) {
        ImageView image = activity.findViewById(imageId);
        return image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == drawableId;
    }

    /** Opens the control screen as a user does: device management, tap the row; waits for the device's state. */
    static DeviceControlActivity control(int row) {
        DeviceManagementActivity management = fromMine(R.id.rl_device_management, DeviceManagementActivity.class);
        waitFor(() -> rows(management, R.id.recycler).size() > row);
        rows(management, R.id.recycler).get(row).findViewById(R.id.ll_device_set).performClick();
        DeviceControlActivity control = next(management, DeviceControlActivity.class);
        waitFor(() -> sensorValues(control).contains("21%"));
        return control;
    }

    /** Waits for the backend to have received this many action codes for the device. */
    static List<String> sent(String tokens, int count) {
        waitFor(() -> backend.controlLog(tokens).size() >= count);
        return backend.controlLog(tokens);
    }

    @Test
    public void showsControlsAndRenamesTheDevice() throws Exception {
        loggedIn();
        JsonArray devices = devices(1);
        JsonObject device = devices.get(0).getAsJsonObject();
        DeviceControlActivity control = control(0);
        screenshot(control, "J12-device-control");
        assertEquals(device.get("deviceName").getAsString(), ((TextView) control.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(Arrays.asList("21%"), sensorValues(control));
        assertEquals(7, rows(control, R.id.rlv_device).size());

        click(control, R.id.ll_open);
        assertEquals(Arrays.asList("05"), sent(tokens(devices, 0), 1));
        waitFor(() -> shows(control, R.id.iv_device_open, R.drawable.shape_green_point));
        // stopped: the open's 90 s mark does not come over the stop
        click(control, R.id.ll_stop);
        assertEquals(Arrays.asList("05", "04"), sent(tokens(devices, 0), 2));
        ShadowLooper.idleMainLooper(90, TimeUnit.SECONDS);
        assertTrue(shows(control, R.id.iv_center, R.drawable.shape_green_point));

        click(control, R.id.toolbar_title);
        View dialog = control.getSupportFragmentManager().findFragmentByTag("imei").getView();
        ((TextView) dialog.findViewById(R.id.et_imei)).setText("客厅窗");
        dialog.findViewById(R.id.btn_ensure).performClick();
        waitFor(() -> "客厅窗".equals(((TextView) control.findViewById(R.id.toolbar_title)).getText().toString()));
        JsonObject stored = devices(0).get(0).getAsJsonObject();
        assertEquals("客厅窗", stored.get("deviceNikeName").getAsString());

        click(control, R.id.iv_help);
        next(control, HelpCenterListActivity.class);
    }

    /** Each button sends its action code to the device shown; toggles follow the state the device reported. */
    @Test
    public void buttonsSendTheirActionCodes() throws Exception {
        loggedIn();
        String tokens = tokens(devices(1), 0);
        DeviceControlActivity control = control(0);
        int[] buttons = {R.id.ll_open, R.id.ll_close, R.id.ll_stop, R.id.iv_left, R.id.iv_right, R.id.iv_top,
                R.id.iv_bottom, R.id.tv_img01, R.id.tv_img02, R.id.rl_sunshade_switch, R.id.rl_screen_switch};
        for (int i = 0; i < buttons.length; i++) {
            click(control, buttons[i]);
            sent(tokens, i + 1);
        }
        assertEquals(Arrays.asList("05", "01", "04", "25", "45", "15", "35", "07", "08", "13", "12"),
                backend.controlLog(tokens));

        // after the states those sent came back: the toggles send the other code; a child lock that is on only says so
        waitFor(() -> shows(control, R.id.iv_screen_close, R.mipmap.ic_device_left_arrow));
        assertTrue(shows(control, R.id.iv_header01, R.drawable.shape_green_point));
        click(control, R.id.tv_img02);
        click(control, R.id.rl_sunshade_switch);
        click(control, R.id.rl_screen_switch);
        assertEquals(Arrays.asList("06", "03", "02"), sent(tokens, 14).subList(11, 14));
        click(control, R.id.tv_img01);
        assertEquals("锁已打开", lastToast());
        assertEquals(14, backend.controlLog(tokens).size());
    }

    /** The header's first button sends on, then off once the device reported on; its dot follows the state. */
    static void headerToggles(DeviceControlActivity control, String tokens, String on, String off) throws Exception {
        assertTrue(shows(control, R.id.iv_header01, R.drawable.shape_ffb9b9b9_point));
        click(control, R.id.tv_img01);
        assertEquals(Arrays.asList(on), sent(tokens, 1));
        waitFor(() -> shows(control, R.id.iv_header01, R.drawable.shape_green_point));
        tapAgain(control, R.id.tv_img01);
        assertEquals(Arrays.asList(on, off), sent(tokens, 2));
        waitFor(() -> shows(control, R.id.iv_header01, R.drawable.shape_ffb9b9b9_point));
    }

    @Test
    public void windowWithALightSwitchesIt() throws Exception {
        loggedIn();
        String tokens = tokens(devices(saved("token"), saved("lastFamilyId"), 1, "light"), 0);
        DeviceControlActivity control = control(0);
        screenshot(control, "J12-light-window");
        assertEquals(control.getResources().getStringArray(R.array.icon)[12], text(control, R.id.tv_img01));
        headerToggles(control, tokens, "21", "20");
    }

    /** A plain window: one push-pull button (no child lock) and only its middle units (no sunshade). */
    @Test
    public void plainWindowHasOnePushPullButton() throws Exception {
        loggedIn();
        String tokens = tokens(devices(saved("token"), saved("lastFamilyId"), 1, "plain"), 0);
        DeviceControlActivity control = control(0);
        screenshot(control, "J12-plain-window");
        assertEquals(View.INVISIBLE, control.findViewById(R.id.ll_header02).getVisibility());
        assertEquals(control.getResources().getStringArray(R.array.icon)[14], text(control, R.id.tv_img01));
        assertEquals(View.GONE, control.findViewById(R.id.rl_sunshade_switch).getVisibility());
        assertEquals(View.VISIBLE, control.findViewById(R.id.rl_screen_switch).getVisibility());
        headerToggles(control, tokens, "08", "06");
    }

    /** A state frame from the WebSocket redraws the screen; an alarm frame opens the warning, which clears. */
    @Test
    public void stateFramesRedrawAndAlarmsWarn() throws Exception {
        loggedIn();
        String tokens = tokens(devices(1), 0);
        DeviceControlActivity control = control(0);
        assertTrue(shows(control, R.id.iv_device_close, R.drawable.shape_green_point));

        // another phone of the family opens the window
        call("POST", "/familyDevice/controlMinibox?id=" + tokens + "&actionCode=05", saved("token"));
        waitFor(() -> shows(control, R.id.iv_device_open, R.drawable.shape_green_point));
        assertTrue(shows(control, R.id.iv_device_close, R.drawable.shape_ffb9b9b9_point));

        call("POST", "/gateway/alarm?deviceTokens=" + tokens + "&msg=" + enc("检测到烟雾"), null);
        waitFor(() -> shadowOf(control).peekNextStartedActivity() != null);
        WarningActivity warning = next(control, WarningActivity.class);
        click(warning, R.id.tv_all_clear);
        assertTrue(warning.isFinishing());
    }

    /** Previous/next switch the device shown; commands then go to the device now shown. */
    @Test
    public void nextDeviceTakesTheCommands() throws Exception {
        loggedIn();
        JsonArray devices = devices(2);
        DeviceControlActivity control = control(0);
        click(control, R.id.last_window);
        assertEquals("没有上一个了", lastToast());

        click(control, R.id.next_window);
        String second = devices.get(1).getAsJsonObject().get("deviceName").getAsString();
        assertEquals(second, ((TextView) control.findViewById(R.id.toolbar_title)).getText().toString());
        waitFor(() -> sensorValues(control).contains("21%"));
        click(control, R.id.ll_close);
        assertEquals(Arrays.asList("01"), sent(tokens(devices, 1), 1));
        assertEquals(0, backend.controlLog(tokens(devices, 0)).size());

        // the socket now watches the second device: its new state redraws the screen
        call("POST", "/familyDevice/controlMinibox?id=" + tokens(devices, 1) + "&actionCode=04", saved("token"));
        waitFor(() -> shows(control, R.id.iv_center, R.drawable.shape_green_point));
    }
}
