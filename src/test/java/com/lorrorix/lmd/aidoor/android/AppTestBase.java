package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;
import backend.BackendServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrorix.lmd.aidoor.android.util.MD5Utils;
import com.lorrorix.lmd.aidoor.android.util.SPUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.LorleZo;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the replacement backend once, points the app at it, and drives screens the way a user does. */
public abstract class AppTestBase {
    protected static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = BackendServer.start(0, 0);
            System.setProperty("aidoor.server", backend.url());
            System.setProperty("aidoor.websocket", backend.wsUrl());
        }
    }

    /**
     * A new event bus for each test, the app's own from the start as the first screen makes it on a phone: Robolectric
     * never destroys a test's screens, and on the old bus they would answer this test's events.
     */
    @Before
    public void freshEventBus() throws Exception {
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        LorleZo.getDefault();
    }

    private static final AtomicInteger phones = new AtomicInteger();

    /** A phone number no other test has used. */
    protected static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + phones.incrementAndGet()) % 100000000);
    }

    /** Calls the backend as the app does (query parameters, token header) and returns the answer. */
    protected static JsonObject call(String method, String path, String token) throws Exception {
        return call(method, path, token, null);
    }

    /** The same with a JSON body, as the app's @Body calls send it. */
    protected static JsonObject call(String method, String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("token", token == null ? "" : token);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    protected static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** Registers a new user on the backend with this password and returns the phone. */
    protected static String registered(String password) throws Exception {
        String phone = newPhone();
        call("GET", "/user/sendSmsCode?scene=1&mobile=" + phone, null);
        call("POST", "/user/userRegister?mobile=" + phone + "&password=" + MD5Utils.INSTANCE.digest(password)
                + "&yzm=" + backend.lastSmsCode(phone, 1), null);
        return phone;
    }

    /** A new registered user, logged in through the API only (nothing saved in the app): token, userInfo, phone. */
    protected static JsonObject otherUser() throws Exception {
        String phone = registered("secret1");
        JsonObject result = call("POST", "/user/userLoginByAccount?mobile=" + phone + "&password="
                + MD5Utils.INSTANCE.digest("secret1"), null).getAsJsonObject("result");
        result.addProperty("phone", phone);
        return result;
    }

    /**
     * A new registered user, logged in as LoginActivity would leave it: token, userId and family saved, storage allowed
     * at an earlier start (else the home list's request would land among the started screens that tests read).
     */
    protected static JsonObject loggedIn() throws Exception {
        JsonObject result = otherUser();
        JsonObject info = result.getAsJsonObject("userInfo");
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SPUtils.INSTANCE.put(app, "token", result.get("token").getAsString());
        SPUtils.INSTANCE.put(app, "userId", info.get("userId").getAsString());
        SPUtils.INSTANCE.put(app, "lastFamilyId", info.get("lastFamilyId").getAsString());
        SPUtils.INSTANCE.put(app, "lastFamilyName", info.get("lastFamilyName").getAsString());
        return result;
    }

    /** A gateway that announces itself to the backend for the family, as one does once it is on the home Wi-Fi. */
    protected static JsonObject announced(String familyId) throws Exception {
        return announced(familyId, "");
    }

    /** The same for a gateway whose device is a window of this kind ("light", "plain"; "" the child-lock window). */
    protected static JsonObject announced(String familyId, String kind) throws Exception {
        return call("POST", "/gateway/announce?familyId=" + familyId + "&ssid=home&kind=" + kind, null).getAsJsonObject("result");
    }

    /** n gateways announced for the family and activated (one device each); the family's devices as the backend lists them. */
    protected static JsonArray devices(String token, String familyId, int n) throws Exception {
        return devices(token, familyId, n, "");
    }

    protected static JsonArray devices(String token, String familyId, int n, String kind) throws Exception {
        for (int i = 0; i < n; i++) {
            JsonObject g = announced(familyId, kind);
            call("POST", "/familyDevice/activationMinibox?iotId=" + g.get("iotId").getAsString() + "&familyId=" + familyId
                    + "&id=" + g.get("id").getAsString() + "&type=" + g.get("type").getAsString(), token);
        }
        return call("GET", "/familyDevice/userFamilyDeviceList?familyId=" + familyId, token)
                .getAsJsonObject("result").getAsJsonArray("list");
    }

    /** The same for the saved user's current family. */
    protected static JsonArray devices(int n) throws Exception {
        return devices(saved("token"), saved("lastFamilyId"), n);
    }

    protected static List<String> deviceNames(JsonArray devices) {
        List<String> names = new ArrayList<>();
        for (JsonElement d : devices) {
            names.add(d.getAsJsonObject().get("deviceName").getAsString());
        }
        return names;
    }

    protected static String tokens(JsonArray devices, int i) {
        return devices.get(i).getAsJsonObject().get("deviceTokens").getAsString();
    }

    /** Runs the main looper until the condition holds, giving the backend's answers time to arrive. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Builds and shows the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A second tap on the same button, once its one-second guard against double taps has surely lapsed. */
    protected static void tapAgain(Activity activity, int id) throws InterruptedException {
        Thread.sleep(1500);
        click(activity, id);
    }

    /** Mine tab → this row's screen, as a user gets there. */
    protected static <T extends Activity> T fromMine(int rowId, Class<T> screen) {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rd_menu_mine);
        click(main, rowId);
        return next(main, screen);
    }

    /** A screen started for a result has finished: its result goes to the screen that started it. */
    protected static void back(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    protected static RecyclerView list(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at this position of the list, scrolled into view and laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The text of the given view in every row of the list, as its adapter binds each row (the list is not scrolled). */
    @SuppressWarnings("unchecked")
    protected static List<String> texts(RecyclerView list, int id) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
            TextView t = h.itemView.findViewById(id);
            texts.add(t == null ? null : t.getText().toString());
        }
        return texts;
    }

    /** The rows a laid-out list shows. */
    protected static List<View> rows(Activity activity, int id) {
        layout(activity);
        RecyclerView list = activity.findViewById(id);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Lays the window out at the size of the (emulated) phone's screen, as a frame does. */
    protected static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
    }

    /** What a completed pull-down gesture does (its animation is not drawn here): the spinner shows, the listener runs. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** In the picker dialog shown last, turns its wheels to these values and confirms. */
    protected static void pick(int... values) {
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

    /** The view and all views inside it (a wheel counts as one). */
    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup && !(v instanceof NumberPicker)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String saved(String key) {
        return String.valueOf(SPUtils.INSTANCE.get(RuntimeEnvironment.getApplication(), key, ""));
    }

    /** Saves a PNG of the activity's window under target/screenshots. */
    protected static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }
}
