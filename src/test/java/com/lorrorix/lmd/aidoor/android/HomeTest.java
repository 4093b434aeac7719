package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrorix.lmd.aidoor.android.http.demoApi.DemoApiUtilsKt;
import com.lorrorix.lmd.aidoor.android.ui.activity.AddSmartActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.DeviceControlActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.FamilyManagementActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.ScenarioSettingActivity;
import com.lorrorix.lmd.aidoor.android.ui.dialog.ChoiceFamilyDialog;
import com.lorrorix.lmd.aidoor.android.ui.fragment.DoorsAndrWindowsFragment;
import com.lorrorix.lmd.aidoor.android.ui.fragment.GroupingFragment;
import com.lorrorix.lmd.aidoor.android.ui.fragment.MyHomeFragment;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J8: the home tab shows the family, its home scenes, its doors and windows and its groups; the family can be switched. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends AppTestBase {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * A new event bus for the test: screens other tests left open stay registered on the old one and would
     * otherwise answer this test's events (each reloads its list, and the answers reach every list).
     */
    static void freshEventBus() throws Exception {
        java.lang.reflect.Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void isolate() throws Exception {
        freshEventBus();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /** Adds n devices to the family the way a gateway does: it announces itself, then it is activated. */
    static List<String> addDevices(String token, String familyId, int n) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            JsonObject g = call("POST", "/gateway/announce?familyId=" + familyId + "&ssid=home", null).getAsJsonObject("result");
            call("POST", "/familyDevice/activationMinibox?iotId=" + g.get("iotId").getAsString() + "&familyId=" + familyId
                    + "&id=" + g.get("id").getAsString() + "&type=" + g.get("type").getAsString(), token);
        }
        for (JsonElement d : call("GET", "/familyDevice/userFamilyDeviceList?familyId=" + familyId, token)
                .getAsJsonObject("result").getAsJsonArray("list")) {
            names.add(d.getAsJsonObject().get("deviceName").getAsString());
        }
        return names;
    }

    /** A manual scene saved as the scene editor saves it (intelligence/edit with a JSON body). */
    static void addScene(String token, String familyId, String name, int place) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("familyId", familyId);
        body.addProperty("intelligenceType", 1);
        body.addProperty("intelligenceName", name);
        body.addProperty("intelligenceIco", "&#xe6c6;");
        body.addProperty("place", place);
        body.add("scenesActions", new JsonArray());
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/intelligence/edit").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            assertEquals(answer.toString(), 200, answer.get("code").getAsInt());
        }
    }

    private MainActivity main() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        return c.get();
    }

    static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    static RecyclerView list(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    static int count(RecyclerView r) {
        return r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
    }

    /** Row i of the list as its adapter binds it (the views and listeners the screen gives that row). */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView r, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) r.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(r, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    /** The text of the given view in every row of the list. */
    static List<String> texts(RecyclerView r, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(r); i++) {
            TextView t = row(r, i).findViewById(id);
            texts.add(t == null ? null : t.getText().toString());
        }
        return texts;
    }

    /** Lays the window out at the size of the (emulated) phone's screen. */
    static void layout(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** The app takes one tap a second on a view (clickThrottleFirst): a second tap on the same view waits that long. */
    static void oneSecondLater() throws InterruptedException {
        Thread.sleep(1000);
    }

    private static String homeName(MyHomeFragment home) {
        return ((TextView) home.getView().findViewById(R.id.tv_home_name)).getText().toString();
    }

    @Test
    public void homeShowsFamilyScenesDevicesAndSwitchesFamily() throws Exception {
        JsonObject login = loggedIn();
        String token = login.get("token").getAsString();
        String familyA = saved("lastFamilyId");
        String nameA = saved("lastFamilyName");
        List<String> devicesA = addDevices(token, familyA, 2);
        addScene(token, familyA, "回家", 1);
        addScene(token, familyA, "离家", 0);
        call("POST", "/family/userFamilyAdd?familyName=" + enc("别墅") + "&familyAddress=" + enc("海边"), token);
        String familyB = null;
        for (JsonElement f : call("GET", "/family/userFamilyList", token).getAsJsonObject("result").getAsJsonArray("list")) {
            if ("别墅".equals(f.getAsJsonObject().get("familyName").getAsString())) {
                familyB = f.getAsJsonObject().get("familyId").getAsString();
            }
        }
        List<String> devicesB = addDevices(token, familyB, 1);
        addScene(token, familyB, "度假", 1);
        call("POST", "/familyDeviceGroup/userGroupAdd?familyId=" + familyB + "&groupName=" + enc("露台"), token);

        MainActivity main = main();
        MyHomeFragment home = fragment(main, MyHomeFragment.class);
        RecyclerView scenes = list(home, R.id.recyler_home);
        DoorsAndrWindowsFragment doors = fragment(main, DoorsAndrWindowsFragment.class);
        RecyclerView devices = list(doors, R.id.recycler);
        waitFor(() -> count(scenes) == 2 && count(devices) == 2);
        assertEquals(nameA, homeName(home));
        assertEquals(List.of("回家", "更多"), texts(scenes, R.id.tv_home_title));
        assertEquals(devicesA, texts(devices, R.id.tv_door_name));
        screenshot(main, "J8-home");

        // long press on a scene turns it off, and the strip shows it stopped
        View scene = row(scenes, 0);
        assertEquals(main.getDrawable(R.drawable.home_circle_bg).getConstantState(),
                scene.findViewById(R.id.ll_home_scenario).getBackground().getConstantState());
        scene.findViewById(R.id.ll_ex_action).performLongClick();
        waitFor(() -> "已关闭".equals(lastToast()) && count(scenes) == 2);
        assertEquals(main.getDrawable(R.drawable.home_circle_bg_stop).getConstantState(),
                row(scenes, 0).findViewById(R.id.ll_home_scenario).getBackground().getConstantState());
        assertEquals(0, call("GET", "/intelligence/list?familyId=" + familyA + "&place=1", token)
                .getAsJsonObject("result").getAsJsonArray("list").get(0).getAsJsonObject().get("state").getAsInt());

        // a tap on the scene edits it, the last tile adds one, a device row opens its control screen
        row(scenes, 0).findViewById(R.id.ll_ex_action).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(ScenarioSettingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(familyA, edit.getStringExtra("familyId"));
        row(scenes, 1).findViewById(R.id.ll_ex_action).performClick();
        assertEquals(AddSmartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(devices, 1).findViewById(R.id.rl_item_device).performClick();
        Intent control = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), control.getComponent().getClassName());
        JsonObject second = call("GET", "/familyDevice/userFamilyDeviceList?familyId=" + familyA, token)
                .getAsJsonObject("result").getAsJsonArray("list").get(1).getAsJsonObject();
        assertEquals(familyA, control.getStringExtra("familyId"));
        assertEquals(second.get("aliiotId").getAsString(), control.getStringExtra("iotId"));
        assertEquals(second.get("typeCode").getAsString(), control.getStringExtra("typeCode"));
        assertEquals(second.get("deviceTokens").getAsString(), control.getStringExtra("deviceTokens"));
        assertEquals(second.get("familyDeviceId").getAsString(), control.getStringExtra("familyDeviceId"));
        assertEquals(2, ((List<?>) control.getSerializableExtra("allDevice")).size());

        // the family name opens the family list with the current one ticked; picking the other switches every list
        home.getView().findViewById(R.id.tv_home_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChoiceFamilyDialog dialog = (ChoiceFamilyDialog) main.getSupportFragmentManager().findFragmentByTag("ChoiceFamilyDialog");
        assertNotNull(dialog);
        RecyclerView families = dialog.getView().findViewById(R.id.recyler_family_view);
        List<String> rows = texts(families, R.id.tv_check);
        assertEquals(List.of(nameA, "别墅", "家庭管理"), rows);
        assertEquals(View.VISIBLE, row(families, 0).findViewById(R.id.iv_checked).getVisibility());
        assertEquals(View.INVISIBLE, row(families, 1).findViewById(R.id.iv_checked).getVisibility());
        row(families, 1).findViewById(R.id.ll_check_family).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ChoiceFamilyDialog"));
        assertEquals(familyB, saved("lastFamilyId"));
        assertEquals("别墅", saved("lastFamilyName"));
        assertEquals("别墅", homeName(home));
        waitFor(() -> count(scenes) == 2 && count(devices) == 1);
        assertEquals(List.of("度假", "更多"), texts(scenes, R.id.tv_home_title));
        assertEquals(devicesB, texts(devices, R.id.tv_door_name));

        home.getView().findViewById(R.id.rb_grouping).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GroupingFragment groups = fragment(main, GroupingFragment.class);
        waitFor(() -> count(list(groups, R.id.recycler)) == 1);
        assertEquals(List.of("露台"), texts(list(groups, R.id.recycler), R.id.tv_group_name));
        assertTrue(doors.isHidden());

        // the family list now ticks the new family; its last row opens family management
        oneSecondLater();
        home.getView().findViewById(R.id.tv_home_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView again = ((ChoiceFamilyDialog) main.getSupportFragmentManager().findFragmentByTag("ChoiceFamilyDialog"))
                .getView().findViewById(R.id.recyler_family_view);
        assertEquals(View.INVISIBLE, row(again, 0).findViewById(R.id.iv_checked).getVisibility());
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.iv_checked).getVisibility());
        row(again, 2).findViewById(R.id.ll_check_family).performClick();
        assertEquals(FamilyManagementActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A pull on the list, as a finger does it (down at the top, down the screen, up), then the frames of the spinner. */
    static void pull(android.app.Activity activity, SwipeRefreshLayout refreshLayout) {
        layout(activity);
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 20; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 5 + i * 15, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 305, 0));
        assertTrue("the pull starts a refresh", refreshLayout.isRefreshing());
        // the spinner's settle animation runs only when drawn on a real screen; at its end the layout calls its listener
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refreshLayout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void devicesPageAppendRefreshRestartAndEmptyState() throws Exception {
        JsonObject login = loggedIn();
        String token = login.get("token").getAsString();
        String family = saved("lastFamilyId");
        List<String> all = addDevices(token, family, 12);

        MainActivity main = main();
        DoorsAndrWindowsFragment doors = fragment(main, DoorsAndrWindowsFragment.class);
        RecyclerView devices = list(doors, R.id.recycler);
        waitFor(() -> count(devices) == 10);
        assertEquals(all.subList(0, 10), texts(devices, R.id.tv_door_name));

        layout(main);
        devices.scrollBy(0, 5000);
        waitFor(() -> count(devices) == 12);
        layout(main);
        devices.scrollBy(0, 5000);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        waitFor(() -> doors.getPageNumber() == 3);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(12, count(devices));
        assertEquals(View.GONE, doors.getView().findViewById(R.id.empty_layout).getVisibility());

        layout(main);
        devices.scrollBy(0, -10000);
        pull(main, doors.getView().findViewById(R.id.refresh_layout));
        waitFor(() -> doors.getPageNumber() == 1 && count(devices) == 10);
        assertEquals(all.subList(0, 10), doors.getAllDoorList().stream().map(d -> d.getDeviceName()).collect(java.util.stream.Collectors.toList()));

        // a family without devices shows the empty state
        loggedIn();
        MainActivity other = main();
        DoorsAndrWindowsFragment none = fragment(other, DoorsAndrWindowsFragment.class);
        waitFor(() -> none.getView().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, count(list(none, R.id.recycler)));
    }

    @Test
    public void activationReloadsDevicesWhileHomeIsCoveredOrBack() throws Exception {
        JsonObject login = loggedIn();
        String token = login.get("token").getAsString();
        String family = saved("lastFamilyId");
        addDevices(token, family, 1);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        MainActivity main = c.get();
        DoorsAndrWindowsFragment doors = fragment(main, DoorsAndrWindowsFragment.class);
        RecyclerView devices = list(doors, R.id.recycler);
        waitFor(() -> count(devices) == 1);

        // activated from a screen on top of home: the list reloads while home is covered
        c.pause();
        JsonObject g = call("POST", "/gateway/announce?familyId=" + family + "&ssid=home", null).getAsJsonObject("result");
        DemoApiUtilsKt.activationMinibox(g.get("iotId").getAsString(), family, g.get("id").getAsString(),
                g.get("type").getAsString(), main, false);
        waitFor(() -> count(devices) == 2);
        c.resume();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(2, count(devices));

        // back on home before the reload arrives: the page is shown once
        c.pause();
        g = call("POST", "/gateway/announce?familyId=" + family + "&ssid=home", null).getAsJsonObject("result");
        DemoApiUtilsKt.activationMinibox(g.get("iotId").getAsString(), family, g.get("id").getAsString(),
                g.get("type").getAsString(), main, false);
        waitFor(() -> count(devices) != 2);
        c.resume();
        waitFor(() -> count(devices) >= 3);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(3, count(devices));
    }
}
