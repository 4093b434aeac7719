/*
 * Times SplashActivity's delayed hand-off by moving the paused main looper's clock forward:
 * without a saved token it starts account selection and finishes, and with one it starts
 * MainActivity.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertTrue;

import com.lorrorix.lmd.aidoor.android.util.SPUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J1: the launcher waits 2 s, then opens account selection without a saved token and the main screen with one. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {

    @Test
    public void withoutTokenOpensAccountSelection() {
        SplashActivity splash = start(SplashActivity.class);
        // 1900 ms and then 200 ms more put the check just before and just after a 2000 ms delay:
        // not finishing at 1.9 s, done by 2.1 s.
        ShadowLooper.idleMainLooper(1900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(!splash.isFinishing());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        next(splash, AccountSelectPageActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withTokenOpensMain() {
        // The token is saved before the activity starts, so whatever check runs on launch already
        // sees it.
        SPUtils.INSTANCE.put(RuntimeEnvironment.getApplication(), "token", "some-token");
        SplashActivity splash = start(SplashActivity.class);
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        next(splash, MainActivity.class);
    }
}
