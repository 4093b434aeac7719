package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.ui.activity.DeviceControlActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.DeviceManagementActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.HelpCenterListActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.WarningActivity;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
    public void noRealServices() throws Exception {
        System.clearProperty("robolectric.bindRealServices");
        takeScreensOffTheBus();
    }

    /**
     * Robolectric never destroys a test's screens: this takes them off the app's (static) event bus, as leaving
     * them would, so they don't answer the next test's responses and frames.
     */
    @SuppressWarnings("unchecked")
    static void takeScreensOffTheBus() throws Exception {
        EventBus bus = EventBus.getDefault();
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object screen : new ArrayList<>(((Map<Object, ?>) subscribers.get(bus)).keySet())) {
            bus.unregister(screen);
        }
    }

    /** n gateways announced for the saved family and activated (one device each); the family's devices. */
    static JsonArray devices(int n) throws Exception {
        String familyId = saved("lastFamilyId");
        String token = saved("token");
        for (int i = 0; i < n; i++) {
            JsonObject g = call("POST", "/gateway/announce?familyId=" + familyId + "&ssid=home", null)
                    .getAsJsonObject("result");
            call("POST", "/familyDevice/activationMinibox?iotId=" + g.get("iotId").getAsString() + "&familyId="
                    + familyId + "&id=" + g.get("id").getAsString() + "&type=" + g.get("type").getAsString(), token);
        }
        return call("GET", "/familyDevice/userFamilyDeviceList?familyId=" + familyId, token)
                .getAsJsonObject("result").getAsJsonArray("list");
    }

    static String tokens(JsonArray devices, int i) {
        return devices.get(i).getAsJsonObject().get("deviceTokens").getAsString();
    }

    /** The rows of a laid-out list. */
    static List<View> rows(Activity activity, int id) {
        layout(activity);
        RecyclerView list = activity.findViewById(id);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Lays the window out on the display, as a frame does. */
    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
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

    /** Mine → device management, as a user gets there. */
    static DeviceManagementActivity management() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rd_menu_mine);
        click(main, R.id.rl_device_management);
        return next(main, DeviceManagementActivity.class);
    }

    /** Opens the control screen as a user does: device management, tap the row; waits for the device's state. */
    static DeviceControlActivity control(int row) {
        DeviceManagementActivity management = management();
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
