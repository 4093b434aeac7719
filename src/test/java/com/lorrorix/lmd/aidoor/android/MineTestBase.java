package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.util.MD5Utils;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Helpers for the mine tab's screens: other users, lists, pull-to-refresh, pictures on the phone, pickers. */
abstract class MineTestBase extends AppTestBase {

    /**
     * Robolectric never destroys a test's screens, so they would stay on the app's (static) event bus and answer the
     * next test's responses; this takes them off before and after each test, as leaving the screens would.
     */
    @Before
    @After
    @SuppressWarnings("unchecked")
    public void takeScreensOffTheBus() throws Exception {
        EventBus bus = EventBus.getDefault();
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object screen : new ArrayList<>(((Map<Object, ?>) subscribers.get(bus)).keySet())) {
            bus.unregister(screen);
        }
    }

    /** Another registered user, logged in through the API only (nothing saved in the app): token, userInfo, phone. */
    static JsonObject otherUser() throws Exception {
        String phone = registered("secret1");
        JsonObject result = call("GET", "/user/userLoginByAccount?mobile=" + phone + "&password="
                + MD5Utils.INSTANCE.digest("secret1"), null).getAsJsonObject("result");
        result.addProperty("phone", phone);
        return result;
    }

    /** Like waitFor, but lets the app's clock run on too, for work that waits on delayed messages (e.g. Picasso's batches). */
    static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at this position of the list, scrolled into view and laid out. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Scrolls the list to its end as a user's fling does (load-more fires there). */
    static void scrollToEnd(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a completed pull-down gesture does: the spinner shows and the layout's refresh listener runs. */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A 1600x1200 picture of one colour in the phone's Pictures folder, where the picker finds it. */
    static File picture(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** In the picker the host just opened for a result, taps this picture; the picker's answer goes back to the host. */
    static void pickPicture(Activity host, File picture) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("no picker opened", started);
        assertEquals(MultiImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        MultiImageSelectorActivity picker =
                Robolectric.buildActivity(MultiImageSelectorActivity.class, started.intent).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        int position = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (picture.getAbsolutePath().equals(grid.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue("picture not offered", position >= 0);
        grid.performItemClick(null, position, position);
        assertTrue(picker.isFinishing());
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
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

    static <T extends View> T find(View root, Class<T> type) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            if (type.isInstance(v)) {
                return type.cast(v);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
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
