/*
 * Checks MainActivity's tab shell: which fragment in fl_container is visible after each tab
 * button, that recreation leaves one instance of each tab fragment, and the back-twice exit rule.
 * startMain logs in, builds the activity and stores the controller that closeMain tears down after
 * each test, so each test here starts through startMain. shown scans the fragment manager and
 * fails when two fragments in the container are visible at once.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import com.lorrorix.lmd.aidoor.android.ui.fragment.DoorsAndrWindowsFragment;
import com.lorrorix.lmd.aidoor.android.ui.fragment.IntelligentizeFragment;
import com.lorrorix.lmd.aidoor.android.ui.fragment.MineFragment;
import com.lorrorix.lmd.aidoor.android.ui.fragment.MyHomeFragment;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** J6: the main shell's three tabs show their fragments; back twice within 2 s leaves the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainShellTest extends AppTestBase {

    private ActivityController<MainActivity> controller;

    @After
    public void closeMain() {
        controller.pause().stop().destroy();
    }

    private MainActivity startMain() throws Exception {
        loggedIn();
        // setup takes the activity through create, start and resume, so it is visible before the
        // test clicks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static Fragment shown(MainActivity main) {
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments in fl_container count, and null is returned when none of them is
            // visible.
            if (f.getId() == R.id.fl_container && !f.isHidden()) {
                assertEquals("one tab shown at a time", null, visible);
                visible = f;
            }
        }
        return visible;
    }

    private static void back(MainActivity main) {
        // A full key press is a down event followed by an up event, both dispatched to the
        // activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() throws Exception {
        MainActivity main = startMain();
        waitFor(() -> shown(main) instanceof MyHomeFragment);
        screenshot(main, "J6-main-home");

        click(main, R.id.rd_intelligentize);
        assertTrue(shown(main) instanceof IntelligentizeFragment);
        click(main, R.id.rd_menu_mine);
        assertTrue(shown(main) instanceof MineFragment);
        click(main, R.id.rd_my_home);
        assertTrue(shown(main) instanceof MyHomeFragment);

        back(main);
        assertEquals("再按一次退出应用", lastToast());
        assertFalse(main.isFinishing());
        // 1500 ms passes, still inside the 2 s window, so the second back finishes the activity.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreatedScreenKeepsOneOfEachTab() throws Exception {
        MainActivity before = startMain();
        waitFor(() -> shown(before) instanceof MyHomeFragment);
        click(before, R.id.rd_menu_mine);
        // recreate destroys and rebuilds the activity as a configuration change does, and the
        // selected mine tab must survive it.
        MainActivity main = controller.recreate().get();             // e.g. a rotation
        assertTrue(shown(main) instanceof MineFragment);
        click(main, R.id.rd_my_home);
        assertTrue(shown(main) instanceof MyHomeFragment);
        // After the rebuild and a tab switch, each of these fragment classes must be attached
        // exactly once, not once as a restored copy and again as a newly added one.
        for (Class<?> tab : new Class<?>[] {MyHomeFragment.class, MineFragment.class, DoorsAndrWindowsFragment.class}) {
            assertEquals(tab.getSimpleName(), 1, main.getSupportFragmentManager().getFragments().stream().filter(tab::isInstance).count());
        }
    }

    @Test
    public void backOnceOnlyWarns() throws Exception {
        MainActivity main = startMain();
        back(main);
        // 2100 ms passes, beyond the 2 s window, so the second back only repeats the warning.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        back(main);
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出应用", lastToast());
    }
}
