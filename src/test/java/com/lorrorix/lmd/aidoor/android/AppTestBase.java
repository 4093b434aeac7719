package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import backend.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrorix.lmd.aidoor.android.util.MD5Utils;
import com.lorrorix.lmd.aidoor.android.util.SPUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    private static final AtomicInteger phones = new AtomicInteger();

    /** A phone number no other test has used. */
    protected static String newPhone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + phones.incrementAndGet()) % 100000000);
    }

    /** Calls the backend as the app does (query parameters, token header) and returns the answer. */
    protected static JsonObject call(String method, String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("token", token == null ? "" : token);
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
        call("GET", "/user/userRegister?mobile=" + phone + "&password=" + MD5Utils.INSTANCE.digest(password)
                + "&yzm=" + backend.lastSmsCode(phone, 1), null);
        return phone;
    }

    /** A new registered user, logged in as LoginActivity would leave it: token, userId and family saved. */
    protected static JsonObject loggedIn() throws Exception {
        String phone = registered("secret1");
        JsonObject result = call("GET", "/user/userLoginByAccount?mobile=" + phone + "&password="
                + MD5Utils.INSTANCE.digest("secret1"), null).getAsJsonObject("result");
        JsonObject info = result.getAsJsonObject("userInfo");
        android.content.Context app = RuntimeEnvironment.getApplication();
        SPUtils.INSTANCE.put(app, "token", result.get("token").getAsString());
        SPUtils.INSTANCE.put(app, "userId", info.get("userId").getAsString());
        SPUtils.INSTANCE.put(app, "lastFamilyId", info.get("lastFamilyId").getAsString());
        SPUtils.INSTANCE.put(app, "lastFamilyName", info.get("lastFamilyName").getAsString());
        result.addProperty("phone", phone);
        return result;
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
