package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.lorrorix.lmd.aidoor.android.ui.activity.DeviceControlActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.DeviceManagementActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

/** J13: the family's devices, paged, refreshed, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceManagementTest extends AppTestBase {

    /** The window is drawn frame by frame, so view animations (the refresh spinner's) run to their end. */
    @Before
    public void drawFrames() {
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void noFrames() {
        ShadowView.setUseRealDrawTraversals(false);
        ShadowView.setUseRealViewAnimations(false);
    }

    static List<String> names(DeviceManagementActivity activity) {
        List<String> names = new ArrayList<>();
        for (View row : rows(activity, R.id.recycler)) {
            names.add(((TextView) row.findViewById(R.id.tv_equipment_name)).getText().toString());
        }
        return names;
    }

    /** A finger moving over the view from (x1, y1) to (x2, y2), then lifted; then frames go by. */
    static void drag(View view, float x1, float y1, float x2, float y2) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x2, y2, 0));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void pagesRefreshesOpensAndDeletes() throws Exception {
        loggedIn();
        JsonArray devices = devices(12);
        DeviceManagementActivity management = fromMine(R.id.rl_device_management, DeviceManagementActivity.class);
        RecyclerView recycler = management.findViewById(R.id.recycler);
        waitFor(() -> count(recycler) == 10);
        screenshot(management, "J13-device-management");
        assertEquals(devices.get(0).getAsJsonObject().get("deviceName").getAsString(), names(management).get(0));

        // scrolled to the end, the next page is appended
        recycler.scrollBy(0, 5000);
        waitFor(() -> count(recycler) == 12);

        // pulled down at the top, the list starts again from the first page
        recycler.scrollBy(0, -5000);
        SwipeRefreshLayout refresh = management.findViewById(R.id.refresh_layout);
        drag(refresh, 150, 30, 150, 400);
        waitFor(() -> !refresh.isRefreshing() && count(recycler) == 10);

        // pulled again and scrolled before the first page is back (the backend waits): the emptied list shows no stale row
        synchronized (backend) {
            pullToRefresh(refresh);
            recycler.scrollBy(0, 300);
        }
        waitFor(() -> count(recycler) == 10);

        // a tap opens the device's control screen
        rows(management, R.id.recycler).get(1).findViewById(R.id.ll_device_set).performClick();
        DeviceControlActivity control = next(management, DeviceControlActivity.class);
        assertEquals(names(management).get(1), ((TextView) control.findViewById(R.id.toolbar_title)).getText().toString());

        // swiped left, the row shows its delete button; tapped, the device goes
        String first = names(management).get(0);
        View row = rows(management, R.id.recycler).get(0);
        drag(recycler, row.getWidth() - 20, row.getTop() + 30, 20, row.getTop() + 30);
        assertEquals(row.findViewById(R.id.ll_delete).getWidth(), row.getScrollX());
        screenshot(management, "J13-device-management-delete");
        long now = SystemClock.uptimeMillis();
        float x = row.getWidth() - 10, y = row.getTop() + 30;
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recycler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> "删除设备成功".equals(lastToast()) && count(recycler) == 10 && !names(management).contains(first));
        screenshot(management, "J13-device-management-after");
        assertEquals(11, devices(0).size());
    }

    @Test
    public void deletingTheLastDeviceEmptiesTheList() throws Exception {
        loggedIn();
        devices(1);
        DeviceManagementActivity management = fromMine(R.id.rl_device_management, DeviceManagementActivity.class);
        waitFor(() -> names(management).size() == 1);
        rows(management, R.id.recycler).get(0).findViewById(R.id.ll_delete).performClick();
        waitFor(() -> management.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(List.of(), names(management));
    }
}
