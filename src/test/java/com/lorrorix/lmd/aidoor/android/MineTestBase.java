/*
 * Helpers for mine tests that pick pictures: granting permissions, writing a picture file where
 * the picker lists it, driving the picker and finding a view by type. pickPicture needs the host
 * to have already started the picker for a result; it builds the picker from that same intent,
 * taps the grid cell whose item is the file's path and returns through back.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Helpers for the mine tab's screens that take pictures from the phone. */
abstract class MineTestBase extends AppTestBase {

    static void grantPictureAccess() {
        // Granted on the application's shadow, so both the picker and the avatar code see camera
        // and storage access as granted.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** A 1600x1200 picture of one colour in the phone's Pictures folder, where the picker finds it. */
    static File picture(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is not checked; the folder may already exist.
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colour checks on the uploaded and drawn picture stay exact.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** In the picker the host just opened for a result, taps this picture; the picker's answer goes back to the host. */
    static void pickPicture(Activity host, File picture) {
        // Takes the intent the host last started for a result; it is null when the host started
        // none.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("no picker opened", started);
        assertEquals(MultiImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        MultiImageSelectorActivity picker =
                Robolectric.buildActivity(MultiImageSelectorActivity.class, started.intent).setup().get();
        // The first GridView found in the picker's view tree.
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        int position = -1;
        // Each adapter item is compared with the file's absolute path; the last match is kept and
        // -1 means the picture is not offered.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (picture.getAbsolutePath().equals(grid.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue("picture not offered", position >= 0);
        // No view is passed, and the item id given equals the position.
        grid.performItemClick(null, position, position);
        back(picker, host);
    }

    /**
     * Returns the first view of the type in the order collect gathers them, and fails with an
     * AssertionError when there is none.
     */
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
}
