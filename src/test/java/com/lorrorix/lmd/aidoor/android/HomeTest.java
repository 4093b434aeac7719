/*
 * Exercises the home tab of MainActivity against the backend: the family name, the scene strip,
 * the doors and windows list, the groups tab, paging and pull-to-refresh of devices, and reloads
 * after a device activation. Each test seeds data through backend calls such as addScene, devices
 * and the family and group endpoints. It then opens MainActivity, waits for the lists to settle
 * and compares row texts with the seeded names. Switching family rewrites the saved lastFamilyId
 * and lastFamilyName, and every list then follows the new family. pull fakes a finger drag on a
 * SwipeRefreshLayout and hands over to pullToRefresh for the spinner.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.http.demoApi.DemoApiUtilsKt;
import com.lorrorix.lmd.aidoor.android.ui.activity.AddSmartActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.DeviceControlActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.FamilyManagementActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.ScenarioSettingActivity;
import com.lorrorix.lmd.aidoor.android.ui.dialog.ChoiceFamilyDialog;
import com.lorrorix.lmd.aidoor.android.ui.fragment.DoorsAndrWindowsFragment;
import com.lorrorix.lmd.aidoor.android.ui.fragment.GroupingFragment;
import com.lorrorix.lmd.aidoor.android.ui.fragment.MyHomeFragment;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J8: the home tab shows the family, its home scenes, its doors and windows and its groups; the family can be switched. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends ScreenStackTestBase {

    /** A manual scene saved as the scene editor saves it (intelligence/edit with a JSON body). */
    static void addScene(String token, String familyId, String name, int place) throws Exception {
        // The body mirrors the scene editor's request: intelligenceType 1 with an empty
        // scenesActions array makes a manual scene with no actions, and place decides whether the
        // home strip lists it (place 1 appears there, place 0 does not).
        JsonObject body = new JsonObject();
        body.addProperty("familyId", familyId);
        body.addProperty("intelligenceType", 1);
        body.addProperty("intelligenceName", name);
        body.addProperty("intelligenceIco", "&#xe6c6;");
        body.addProperty("place", place);
        body.add("scenesActions", new JsonArray());
        JsonObject answer = call("POST", "/intelligence/edit", token, body.toString());
        // The whole answer is the assertion message, so a non-200 code prints the backend's reply.
        assertEquals(answer.toString(), 200, answer.get("code").getAsInt());
    }

    private MainActivity main() {
        // Starts MainActivity with a plain intent carrying no extras.
        return open(new Intent(app(), MainActivity.class));
    }

    private static String homeName(MyHomeFragment home) {
        return text(home.getView(), R.id.tv_home_name);
    }

    @Test
    public void homeShowsFamilyScenesDevicesAndSwitchesFamily() throws Exception {
        JsonObject login = loggedIn();
        String token = login.get("token").getAsString();
        String familyA = saved("lastFamilyId");
        String nameA = saved("lastFamilyName");
        // Family A gets two devices, and their names are kept in order to compare with the list
        // rows later.
        List<String> devicesA = deviceNames(devices(token, familyA, 2));
        addScene(token, familyA, "回家", 1);
        // 离家 has place 0, so only 回家 should appear on the home strip.
        addScene(token, familyA, "离家", 0);
        call("POST", "/family/userFamilyAdd?familyName=" + enc("别墅") + "&familyAddress=" + enc("海边"), token);
        String familyB = null;
        // The new family is found by name in the user's family list; if several share the name,
        // the last one wins.
        for (JsonElement f : call("GET", "/family/userFamilyList", token).getAsJsonObject("result").getAsJsonArray("list")) {
            if ("别墅".equals(f.getAsJsonObject().get("familyName").getAsString())) {
                familyB = f.getAsJsonObject().get("familyId").getAsString();
            }
        }
        List<String> devicesB = deviceNames(devices(token, familyB, 1));
        addScene(token, familyB, "度假", 1);
        call("POST", "/familyDeviceGroup/userGroupAdd?familyId=" + familyB + "&groupName=" + enc("露台"), token);

        MainActivity main = main();
        MyHomeFragment home = fragment(main, MyHomeFragment.class);
        RecyclerView scenes = list(home, R.id.recyler_home);
        DoorsAndrWindowsFragment doors = fragment(main, DoorsAndrWindowsFragment.class);
        RecyclerView devices = list(doors, R.id.recycler);
        // The strip shows one place-1 scene plus a trailing 更多 tile, so 2, and the doors list
        // shows both devices of family A.
        waitFor(() -> count(scenes) == 2 && count(devices) == 2);
        assertEquals(nameA, homeName(home));
        assertEquals(List.of("回家", "更多"), texts(scenes, R.id.tv_home_title));
        assertEquals(devicesA, texts(devices, R.id.tv_door_name));
        screenshot(main, "J8-home");

        // long press on a scene turns it off, and the strip shows it stopped
        View scene = row(scenes, 0);
        // Drawables are compared by constant state because getDrawable returns a new instance on
        // each call; a running scene uses home_circle_bg.
        assertEquals(main.getDrawable(R.drawable.home_circle_bg).getConstantState(),
                scene.findViewById(R.id.ll_home_scenario).getBackground().getConstantState());
        scene.findViewById(R.id.ll_ex_action).performLongClick();
        // The strip reloads after the long press, so the wait needs both the 已关闭 toast and the two
        // tiles back.
        waitFor(() -> "已关闭".equals(lastToast()) && count(scenes) == 2);
        assertEquals(main.getDrawable(R.drawable.home_circle_bg_stop).getConstantState(),
                row(scenes, 0).findViewById(R.id.ll_home_scenario).getBackground().getConstantState());
        // The backend must agree: the first place-1 scene of family A now has state 0.
        assertEquals(0, call("GET", "/intelligence/list?familyId=" + familyA + "&place=1", token)
                .getAsJsonObject("result").getAsJsonArray("list").get(0).getAsJsonObject().get("state").getAsInt());

        // a tap on the scene edits it, the last tile adds one, a device row opens its control screen
        row(scenes, 0).findViewById(R.id.ll_ex_action).performClick();
        // getNextStartedActivity takes the intents started by main one at a time in order, so each
        // click is checked right after it.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(ScenarioSettingActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(familyA, edit.getStringExtra("familyId"));
        row(scenes, 1).findViewById(R.id.ll_ex_action).performClick();
        assertEquals(AddSmartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        row(devices, 1).findViewById(R.id.rl_item_device).performClick();
        Intent control = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), control.getComponent().getClassName());
        // The second device row is matched field by field against the second backend device of
        // family A, through the intent extras.
        JsonObject second = call("GET", "/familyDevice/userFamilyDeviceList?familyId=" + familyA, token)
                .getAsJsonObject("result").getAsJsonArray("list").get(1).getAsJsonObject();
        assertEquals(familyA, control.getStringExtra("familyId"));
        assertEquals(second.get("aliiotId").getAsString(), control.getStringExtra("iotId"));
        assertEquals(second.get("typeCode").getAsString(), control.getStringExtra("typeCode"));
        assertEquals(second.get("deviceTokens").getAsString(), control.getStringExtra("deviceTokens"));
        assertEquals(second.get("familyDeviceId").getAsString(), control.getStringExtra("familyDeviceId"));
        // allDevice carries the whole list of family A's two devices.
        assertEquals(2, ((List<?>) control.getSerializableExtra("allDevice")).size());

        // the family name opens the family list with the current one ticked; picking the other switches every list
        home.getView().findViewById(R.id.tv_home_name).performClick();
        // Idling the main looper lets the dialog's fragment transaction commit before the dialog
        // is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ChoiceFamilyDialog dialog = (ChoiceFamilyDialog) main.getSupportFragmentManager().findFragmentByTag("ChoiceFamilyDialog");
        assertNotNull(dialog);
        RecyclerView families = dialog.getView().findViewById(R.id.recyler_family_view);
        List<String> rows = texts(families, R.id.tv_check);
        // The dialog lists the families in backend order, followed by a 家庭管理 row; only the current
        // family's tick is visible.
        assertEquals(List.of(nameA, "别墅", "家庭管理"), rows);
        assertEquals(View.VISIBLE, row(families, 0).findViewById(R.id.iv_checked).getVisibility());
        assertEquals(View.INVISIBLE, row(families, 1).findViewById(R.id.iv_checked).getVisibility());
        row(families, 1).findViewById(R.id.ll_check_family).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a family dismisses the dialog and updates both saved keys. The home name and
        // both lists then follow family B: 度假 plus 更多 on the strip and one device in the list.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ChoiceFamilyDialog"));
        assertEquals(familyB, saved("lastFamilyId"));
        assertEquals("别墅", saved("lastFamilyName"));
        assertEquals("别墅", homeName(home));
        waitFor(() -> count(scenes) == 2 && count(devices) == 1);
        assertEquals(List.of("度假", "更多"), texts(scenes, R.id.tv_home_title));
        assertEquals(devicesB, texts(devices, R.id.tv_door_name));

        // The grouping button shows GroupingFragment with family B's single group 露台, while the
        // doors fragment stays attached but hidden.
        home.getView().findViewById(R.id.rb_grouping).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GroupingFragment groups = fragment(main, GroupingFragment.class);
        waitFor(() -> count(list(groups, R.id.recycler)) == 1);
        assertEquals(List.of("露台"), texts(list(groups, R.id.recycler), R.id.tv_group_name));
        assertTrue(doors.isHidden());

        // the family list now ticks the new family; its last row opens family management
        Thread.sleep(1000); // the name takes one tap a second
        home.getView().findViewById(R.id.tv_home_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView again = ((ChoiceFamilyDialog) main.getSupportFragmentManager().findFragmentByTag("ChoiceFamilyDialog"))
                .getView().findViewById(R.id.recyler_family_view);
        // The tick has moved to family B's row; row 2 is the 家庭管理 row.
        assertEquals(View.INVISIBLE, row(again, 0).findViewById(R.id.iv_checked).getVisibility());
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.iv_checked).getVisibility());
        row(again, 2).findViewById(R.id.ll_check_family).performClick();
        assertEquals(FamilyManagementActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** A pull on the list, as a finger does it (down at the top, down the screen, up), then the frames of the spinner. */
    static void pull(android.app.Activity activity, SwipeRefreshLayout refreshLayout) throws Exception {
        // Laying out first gives the layout a real width, so x is its horizontal middle rather
        // than 0.
        layout(activity);
        long t = SystemClock.uptimeMillis();
        float x = refreshLayout.getWidth() / 2f;
        // Worked numbers: the finger goes down at y 5, moves 20 times by 15 px every 16 ms to
        // reach y 305, and lifts at 400 ms. That 300 px pull must be enough for isRefreshing to
        // turn true.
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 20; i++) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 5 + i * 15, 0));
        }
        refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 305, 0));
        assertTrue("the pull starts a refresh", refreshLayout.isRefreshing());
        // the spinner's settle animation runs only when drawn on a real screen; at its end the layout calls its listener
        pullToRefresh(refreshLayout);
    }

    @Test
    public void devicesPageAppendRefreshRestartAndEmptyState() throws Exception {
        JsonObject login = loggedIn();
        String token = login.get("token").getAsString();
        String family = saved("lastFamilyId");
        // Twelve devices span two pages of ten, so the first load shows names 0 to 9.
        List<String> all = deviceNames(devices(token, family, 12));

        MainActivity main = main();
        DoorsAndrWindowsFragment doors = fragment(main, DoorsAndrWindowsFragment.class);
        RecyclerView devices = list(doors, R.id.recycler);
        waitFor(() -> count(devices) == 10);
        assertEquals(all.subList(0, 10), texts(devices, R.id.tv_door_name));

        layout(main);
        // A layout pass then a long scroll reaches the end of the list and loads page 2, bringing
        // the count to 12.
        devices.scrollBy(0, 5000);
        waitFor(() -> count(devices) == 12);
        layout(main);
        // A second scroll requests page 3. The test waits for pageNumber to reach 3, then idles
        // again to check that no rows were added and that the empty view stays hidden.
        devices.scrollBy(0, 5000);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        waitFor(() -> doors.getPageNumber() == 3);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(12, count(devices));
        assertEquals(View.GONE, doors.getView().findViewById(R.id.empty_layout).getVisibility());

        layout(main);
        // Back at the top, the pull resets to page 1 and replaces the rows. Both the adapter count
        // and the fragment's backing list must then hold exactly the first ten names.
        devices.scrollBy(0, -10000);
        pull(main, doors.getView().findViewById(R.id.refresh_layout));
        waitFor(() -> doors.getPageNumber() == 1 && count(devices) == 10);
        assertEquals(all.subList(0, 10), doors.getAllDoorList().stream().map(d -> d.getDeviceName()).collect(java.util.stream.Collectors.toList()));

        // a family without devices shows the empty state
        loggedIn();
        MainActivity other = main();
        DoorsAndrWindowsFragment none = fragment(other, DoorsAndrWindowsFragment.class);
        // The new MainActivity must show the empty layout and an empty list.
        waitFor(() -> none.getView().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, count(list(none, R.id.recycler)));
    }

    @Test
    public void activationReloadsDevicesWhileHomeIsCoveredOrBack() throws Exception {
        JsonObject login = loggedIn();
        String token = login.get("token").getAsString();
        String family = saved("lastFamilyId");
        devices(token, family, 1);
        ActivityController<MainActivity> c = controller(new Intent(app(), MainActivity.class));
        MainActivity main = c.get();
        DoorsAndrWindowsFragment doors = fragment(main, DoorsAndrWindowsFragment.class);
        RecyclerView devices = list(doors, R.id.recycler);
        // The list starts with the single seeded device.
        waitFor(() -> count(devices) == 1);

        // activated from a screen on top of home: the list reloads while home is covered
        c.pause();
        JsonObject g = announced(family);
        DemoApiUtilsKt.activationMinibox(g.get("iotId").getAsString(), family, g.get("id").getAsString(),
                g.get("type").getAsString(), main, false);
        waitFor(() -> count(devices) == 2);
        // Resuming must not load the page again on top of that reload: after 300 ms of idling the
        // count is still 2.
        c.resume();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(2, count(devices));

        // back on home before the reload arrives: the page is shown once
        c.pause();
        g = announced(family);
        DemoApiUtilsKt.activationMinibox(g.get("iotId").getAsString(), family, g.get("id").getAsString(),
                g.get("type").getAsString(), main, false);
        // Waiting for the count to leave 2 catches the reload while it is in progress. Resuming
        // then overlaps it with home coming back, and the final count must be exactly 3, meaning
        // the page was not appended twice.
        waitFor(() -> count(devices) != 2);
        c.resume();
        waitFor(() -> count(devices) >= 3);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(3, count(devices));
    }
}
