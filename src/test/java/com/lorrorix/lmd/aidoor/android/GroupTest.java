/*
 * Robolectric tests for device groups: the group tab of the home screen, the group screen, its
 * name screen and the all-devices chooser. Each step is driven through views and then checked
 * twice, against the backend through groups and groupDevices, and on screen through the list rows.
 * Screens that finish are waited for and then removed with gone. Some states are set up straight
 * over HTTP, for example a group deleted behind a screen that is already open.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.lorrorix.lmd.aidoor.android.beans.response.DoorAndWindowBean;
import com.lorrorix.lmd.aidoor.android.ui.activity.AddGroupActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.AddGroupDeviceActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.AllTheEquipmentActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.DeviceControlActivity;
import com.lorrorix.lmd.aidoor.android.ui.fragment.GroupingFragment;
import com.lorrorix.lmd.aidoor.android.ui.fragment.MyHomeFragment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J14: device groups are made, filled, emptied, renamed and deleted from the home tab's group list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GroupTest extends ScreenStackTestBase {

    /** A screen that finished goes away as Android takes it down (it stops hearing the app's events). */
    private void gone(android.app.Activity finished) {
        waitFor(finished::isFinishing);
        closeFinished();
    }

    private static JsonArray groups(String token, String familyId) throws Exception {
        // The family's groups as the backend returns them; the tests read the first entry's
        // groupId and groupName.
        return call("GET", "/familyDeviceGroup/userGroupList?familyId=" + familyId, token).getAsJsonObject("result").getAsJsonArray("list");
    }

    private static List<String> groupDevices(String token, String groupId) throws Exception {
        List<String> names = new ArrayList<>();
        // Device names of one group in backend order, so they can be compared with the rows that
        // were chosen.
        for (JsonElement d : call("GET", "/familyGroupDevice/list?groupId=" + groupId, token).getAsJsonObject("result").getAsJsonArray("list")) {
            names.add(d.getAsJsonObject().get("deviceName").getAsString());
        }
        return names;
    }

    @Test
    public void createAddRemoveRenameAndDeleteAGroup() throws Exception {
        String token = loggedIn().get("token").getAsString();
        String family = saved("lastFamilyId");
        // Three devices are created for the family, and their names are kept by index.
        List<String> devices = deviceNames(devices(token, family, 3));

        MainActivity main = open(new Intent(app(), MainActivity.class));
        MyHomeFragment home = fragment(main, MyHomeFragment.class);
        // The group tab appears only after the radio button click and a looper pass.
        home.getView().findViewById(R.id.rb_grouping).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        GroupingFragment grouping = fragment(main, GroupingFragment.class);
        RecyclerView groupList = list(grouping, R.id.recycler);
        // The visible empty view shows that the family starts with no groups.
        waitFor(() -> grouping.getView().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

        // create: the add button opens a new group, whose name row asks for the name
        grouping.getView().findViewById(R.id.ll_add_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AddGroupDeviceActivity group = open(main, AddGroupDeviceActivity.class);
        click(group, R.id.rl_create_group);
        AddGroupActivity name = open(group, AddGroupActivity.class);
        type(name, R.id.et_group_name, "客厅");
        click(name, R.id.tv_save);
        gone(name);
        back(name, group);
        // The group screen shows the saved name once the name screen has closed.
        assertEquals("客厅", ((TextView) group.findViewById(R.id.tv_group_name)).getText().toString());
        JsonArray saved = groups(token, family);
        assertEquals(1, saved.size());
        String groupId = saved.get(0).getAsJsonObject().get("groupId").getAsString();
        waitFor(() -> count(groupList) == 1);
        assertEquals(List.of("客厅"), texts(groupList, R.id.tv_group_name));

        // add two devices chosen from all the family's devices
        RecyclerView groupDevices = group.findViewById(R.id.recycler);
        // Before any device is added the list holds a single row, the add-device row.
        waitFor(() -> count(groupDevices) == 1);
        row(groupDevices, 0).findViewById(R.id.ll_add_family).performClick();
        AllTheEquipmentActivity all = open(group, AllTheEquipmentActivity.class);
        RecyclerView choices = all.findViewById(R.id.recycler);
        waitFor(() -> count(choices) == 3);
        // Rows 0 and 2 are chosen, so the backend should hold devices 0 and 2 in that order.
        row(choices, 0).findViewById(R.id.rl_item_device).performClick();
        row(choices, 2).findViewById(R.id.rl_item_device).performClick();
        click(all, R.id.tv_save);
        gone(all);
        assertEquals("添加设备成功", lastToast());
        assertEquals(List.of(devices.get(0), devices.get(2)), groupDevices(token, groupId));
        // Two devices plus the add-device row, so the first two names are the chosen devices.
        waitFor(() -> count(groupDevices) == 3);
        assertEquals(List.of(devices.get(0), devices.get(2)), texts(groupDevices, R.id.tv_equipment_name).subList(0, 2));
        screenshot(group, "J14-group");

        // a device of the group opens its control screen
        row(groupDevices, 1).findViewById(R.id.ll_device_set).performClick();
        Intent control = shadowOf(group).getNextStartedActivity();
        assertEquals(DeviceControlActivity.class.getName(), control.getComponent().getClassName());
        assertEquals(family, control.getStringExtra("familyId"));
        // The control screen receives only the group's two devices, not the add row; index 1 of
        // that list is device 2.
        assertEquals(2, ((List<?>) control.getSerializableExtra("allDevice")).size());
        assertEquals(devices.get(2), ((DoorAndWindowBean) ((List<?>) control.getSerializableExtra("allDevice")).get(1)).getDeviceName());

        // remove one by its swipe menu
        row(groupDevices, 0).findViewById(R.id.ll_delete).performClick();
        waitFor(() -> count(groupDevices) == 2);
        assertEquals(List.of(devices.get(2)), groupDevices(token, groupId));
        assertEquals(devices.get(2), texts(groupDevices, R.id.tv_equipment_name).get(0));

        // rename
        tapAgain(group, R.id.rl_create_group);
        AddGroupActivity rename = open(group, AddGroupActivity.class);
        assertEquals("客厅", ((TextView) rename.findViewById(R.id.et_group_name)).getText().toString());
        type(rename, R.id.et_group_name, "卧室");
        click(rename, R.id.tv_save);
        gone(rename);
        back(rename, group);
        assertEquals("卧室", ((TextView) group.findViewById(R.id.tv_group_name)).getText().toString());
        assertEquals("卧室", groups(token, family).get(0).getAsJsonObject().get("groupName").getAsString());
        waitFor(() -> List.of("卧室").equals(texts(groupList, R.id.tv_group_name)));
        // After a layout pass only one row is attached: the rename updated the existing row rather
        // than adding one.
        layout(main);
        assertEquals(1, groupList.getChildCount());

        // delete the group
        click(group, R.id.tv_delete_group);
        gone(group);
        assertEquals("删除成功", lastToast());
        assertEquals(0, groups(token, family).size());
        waitFor(() -> grouping.getView().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, count(groupList));
        // Layout runs first so that rows left over from before the delete are detached before the
        // children are counted.
        layout(main);
        assertEquals("no row left under the empty view", 0, groupList.getChildCount());
    }

    @Test
    public void deletingAGroupAlreadyGoneSaysSoAndStays() throws Exception {
        String token = loggedIn().get("token").getAsString();
        String family = saved("lastFamilyId");
        call("POST", "/familyDeviceGroup/userGroupAdd?familyId=" + family + "&groupName=" + enc("书房"), token);
        String groupId = groups(token, family).get(0).getAsJsonObject().get("groupId").getAsString();
        AddGroupDeviceActivity group = open(new Intent(app(), AddGroupDeviceActivity.class).putExtra("lastFamilyId", family)
                .putExtra("type", 2).putExtra("groupName", "书房").putExtra("groupId", groupId));
        call("POST", "/familyDeviceGroup/userGroupDel?groupId=" + groupId, token); // another member deleted it meanwhile
        click(group, R.id.tv_delete_group);
        // The backend's answer that the group no longer exists is shown, and the screen stays
        // open.
        waitFor(() -> "分组不存在".equals(lastToast()));
        assertFalse(group.isFinishing());
    }

    private static boolean shows(ImageView image, int res) {
        Drawable expected = image.getContext().getDrawable(res);
        // Drawables are compared by constant state, which Android shares among drawables loaded
        // from the same resource.
        return expected.getConstantState().equals(image.getDrawable().getConstantState());
    }

    @Test
    public void allDevicesSelectionTogglesAndSurvivesScrolling() throws Exception {
        String token = loggedIn().get("token").getAsString();
        String family = saved("lastFamilyId");
        List<String> devices = deviceNames(devices(token, family, 12));
        call("POST", "/familyDeviceGroup/userGroupAdd?familyId=" + family + "&groupName=" + enc("全部"), token);
        String groupId = groups(token, family).get(0).getAsJsonObject().get("groupId").getAsString();
        AllTheEquipmentActivity all = open(new Intent(app(), AllTheEquipmentActivity.class).putExtra("groupId", groupId));
        RecyclerView choices = all.findViewById(R.id.recycler);
        // The first page shows 10 of the 12 devices; the rest load when the list scrolls.
        waitFor(() -> count(choices) == 10);

        // nothing chosen: nothing is sent
        click(all, R.id.tv_save);
        assertEquals("请选择设备", lastToast());
        assertFalse(all.isFinishing());

        // a tap ticks a row, a second tap unticks it; rows keep their own tick when the list scrolls
        layout(all);
        // The taps go 0, 1, 0, 2: the second tap on 0 unticks it, leaving rows 1 and 2 ticked.
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();
        choices.findViewHolderForAdapterPosition(1).itemView.performClick();
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();
        choices.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The first scroll loads the second page, bringing the count to 12; the second scroll
        // brings the last row on screen.
        choices.scrollBy(0, 5000);
        waitFor(() -> count(choices) == 12);
        layout(all);
        choices.scrollBy(0, 5000);
        layout(all);
        RecyclerView.ViewHolder last = choices.findViewHolderForAdapterPosition(11);
        last.itemView.performClick();
        showsTicksOn(choices, 1, 2, 11);
        // Scrolling back up checks that recycled rows do not carry a tick over to another
        // position.
        choices.scrollBy(0, -10000);
        layout(all);
        showsTicksOn(choices, 1, 2, 11);
        tapAgain(all, R.id.tv_save);
        gone(all);
        // Save sends the ticked devices, and the backend then holds devices 1, 2 and 11 in that
        // order.
        assertEquals(List.of(devices.get(1), devices.get(2), devices.get(11)), groupDevices(token, groupId));
    }

    /** Every row on screen shows the tick exactly when its position is one of these. */
    private static void showsTicksOn(RecyclerView choices, Integer... ticked) {
        // Only the rows currently attached are checked; positions off screen are not.
        for (int i = 0; i < choices.getChildCount(); i++) {
            View child = choices.getChildAt(i);
            int position = choices.getChildAdapterPosition(child);
            // ticked is Integer..., so Arrays.asList gives a List<Integer> and contains finds the
            // boxed position; with int... it would give a one-element List<int[]>.
            assertTrue("row " + position, shows(child.findViewById(R.id.iv_is_check),
                    java.util.Arrays.asList(ticked).contains(position) ? R.mipmap.ic_window_checked : R.mipmap.ic_window_nochecked));
        }
    }
}
