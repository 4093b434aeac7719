package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the system's part for a stack of screens: builds each started screen, hands a result back to its caller,
 * and destroys finished screens so they stop receiving events, as on a phone.
 */
public abstract class ScreenStackTestBase extends AppTestBase {

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T open(Intent intent) {
        return this.<T>controller(intent).get();
    }

    /** Builds and shows the screen the intent names; its controller takes it through its life as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> controller(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(cls, intent);
            screens.add(c.setup());
            return c;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds and shows the screen the given one started last. */
    protected <T extends Activity> T open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(intent);
    }

    /** Destroys the finished screens. */
    protected void closeFinished() {
        for (ActivityController<?> c : screens) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
    }

    /** The user leaves the screen (e.g. for the system settings) and comes back to it. */
    protected void reopen(Activity activity) {
        for (ActivityController<?> c : screens) {
            if (c.get() == activity) {
                c.pause().stop().restart().start().resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A screen started for result has finished: its result goes to the caller, and the finished screen goes. */
    protected void returnResult(Activity finished, Activity caller) {
        back(finished, caller);
        closeFinished();
    }

    /** The TextView showing exactly this text in the activity's window, or null. */
    protected static TextView text(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    protected static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (a RecyclerView child) that shows this text. */
    protected static View row(Activity activity, String text) {
        View row = text(activity, text);
        assertNotNull("no row " + text, row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Clicks the view with this id in the list row that shows the text. */
    protected static void clickRow(Activity activity, String text, int id) {
        row(activity, text).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
