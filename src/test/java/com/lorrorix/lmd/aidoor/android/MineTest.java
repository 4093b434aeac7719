/*
 * Checks the mine tab of MainActivity: avatar upload from the picture picker, an upload whose
 * screen is destroyed before the answer, and the screen that each menu row opens. The avatar tests
 * make a 1600x1200 single-colour picture with MineTestBase, grant access, tap the avatar and hand
 * the picture back through pickPicture. The result is then checked on the backend (stored URL,
 * decoded width) and on screen (drawn bitmap size, corner and centre). waitWithClock serves the
 * drawing step, which needs the main looper's clock to move, and headpic gives the backend's
 * stored avatar for polling.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.ui.activity.AboutUsActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.AfterSalesMaintenanceActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.DeviceManagementActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.FamilyManagementActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.HelpCenterListActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.MessageCenterActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.ModifyPasswordActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.PersonalCenterActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SceneManagementActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.ServiceAdressActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SettingActivity;
import com.lorrorix.lmd.aidoor.android.ui.fragment.MineFragment;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J18: the mine tab's header shows the user's name and avatar; a picked picture becomes the new avatar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineTest extends MineTestBase {

    @Test
    public void pickedPictureIsShrunkUploadedAndShownAsAvatar() throws Exception {
        String token = loggedIn().get("token").getAsString();
        java.io.File photo = picture("me.png", Color.GREEN);
        grantPictureAccess();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rd_menu_mine);
        // The name comes from the backend, so the header check does not depend on a fixed test
        // name.
        String name = call("POST", "/user/profile", token).getAsJsonObject("result").get("userName").getAsString();
        View mine = main.getMineFragment().getView();
        waitFor(() -> name.equals(text(mine, R.id.tv_home_name)));

        mine.findViewById(R.id.iv_head).performClick();
        pickPicture(main, photo);
        // Polls until the upload is stored; headpic returns "" before that.
        waitFor(() -> !headpic(token).isEmpty());
        String url = headpic(token);
        assertTrue(url, url.contains("/files/zam"));
        // inJustDecodeBounds reads only the size of the downloaded file, without decoding its
        // pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertEquals(800, bounds.outWidth); // 1600 px wide, sampled down by 2

        ImageView head = mine.findViewById(R.id.iv_head);
        // The avatar is drawn at 600 px wide, so polling waits for that size, not just for any
        // bitmap.
        waitWithClock(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 600);
        Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(shown.getPixel(0, 0))); // round
        // The centre pixel (300, 300) of the 600 px bitmap must still be the picture's green: high
        // green, low red.
        assertTrue(Color.green(shown.getPixel(300, 300)) > 200 && Color.red(shown.getPixel(300, 300)) < 60);
        screenshot(main, "J18-mine");
    }

    @Test
    public void leavingBeforeTheAvatarUploadAnswersCrashesNothing() throws Exception {
        loggedIn();
        java.io.File photo = picture("left.png", Color.BLUE);
        grantPictureAccess();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        click(main, R.id.rd_menu_mine);
        // Reflection reaches the fragment's private client so the test can learn when its calls
        // have ended.
        Field client = MineFragment.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        // OkHttp calls the idle callback when the dispatcher has no running calls left, which
        // marks the upload as answered.
        AtomicBoolean answered = new AtomicBoolean();
        ((OkHttpClient) client.get(main.getMineFragment())).dispatcher().setIdleCallback(() -> answered.set(true));
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown uncaught on any thread, such as an HTTP callback thread, are collected
        // here so the test can assert on them.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            main.getMineFragment().getView().findViewById(R.id.iv_head).performClick();
            pickPicture(main, photo);
            c.pause().stop().destroy();                              // the user leaves while the picture goes up
            waitFor(answered::get);
            // Gives the code that runs after the answer time to throw, if it would.
            Thread.sleep(300);
        } finally {
            // Restored in finally, so later tests get the old handler even when a wait fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void everyMenuRowOpensItsScreen() throws Exception {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rd_menu_mine);
        // rows and screens are parallel arrays: rows[i] must open screens[i], and both must keep
        // the same length and order.
        int[] rows = {R.id.rl_personal_center, R.id.rl_message_center, R.id.rl_family_management,
                R.id.rl_device_management, R.id.rl_scene_management, R.id.rl_service_address,
                R.id.rl_account_security, R.id.rl_after_sales_maintenance, R.id.rl_help_center, R.id.rl_about_us,
                R.id.iv_setting};
        Class<?>[] screens = {PersonalCenterActivity.class, MessageCenterActivity.class,
                FamilyManagementActivity.class, DeviceManagementActivity.class, SceneManagementActivity.class,
                ServiceAdressActivity.class, ModifyPasswordActivity.class, AfterSalesMaintenanceActivity.class,
                HelpCenterListActivity.class, AboutUsActivity.class, SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    /** Like waitFor, but lets the app's clock run on too, for work that waits on delayed messages (e.g. Picasso's batches). */
    static void waitWithClock(BooleanSupplier condition) throws InterruptedException {
        // Each round moves the main looper's clock on by 100 ms and runs what falls due, then
        // sleeps 20 ms of real time for background threads; 200 rounds allow 20 s of app clock and
        // about 4 s of sleep.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a condition still false fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The avatar URL the backend holds for this user, or "". */
    private static String headpic(String token) {
        try {
            JsonObject profile = call("POST", "/user/profile", token).getAsJsonObject("result");
            // A missing field and a JSON null both give "", so callers can poll with isEmpty.
            return profile.has("userHeadpic") && !profile.get("userHeadpic").isJsonNull()
                    ? profile.get("userHeadpic").getAsString() : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
