package com.lorrorix.lmd.aidoor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not part of the test run): starts the replacement backend, launches the app from
 * its launcher activity under Robolectric and saves a screenshot of each screen it reaches in target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("backend: " + backend.url() + "  websocket: " + backend.wsUrl());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        screenshot(screen, "start-1-" + screen.getClass().getSimpleName());
        for (int i = 2; i < 6; i++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent == null) {
                break;
            }
            Class<? extends Activity> next = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(next, intent).setup().visible().get();
            waitFor(() -> true);
            screenshot(screen, "start-" + i + "-" + next.getSimpleName());
            System.out.println("reached " + next.getSimpleName());
        }
    }
}
