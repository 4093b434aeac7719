/*
 * Drives the in-app update flow against the test backend. A version published through the admin
 * call makes MainActivity show a VersionUpdateDialog; tapping OK and answering the storage
 * permission starts VersionUpdateService, whose DownloadManager request the test then steers by
 * setting status and byte counts on the shadow request and broadcasting completion. The dialog's
 * progress text, buttons, toasts and install intents are checked after each step. Activity and
 * service controllers are kept in fields so teardown can destroy them, republish the base version
 * and clear sticky EventBus events.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.services.VersionUpdateService;
import com.lorrorix.lmd.aidoor.android.ui.fragment.DoorsAndrWindowsFragment;
import com.lorrorix.lmd.aidoor.android.ui.widget.VersionUpdateDialog;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

/** J7: a newer version on the server is offered at start, downloaded through the DownloadManager and offered for install. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VersionUpdateTest extends AppTestBase {

    /**
     * Null until startMain runs; teardown only destroys the activity when it was built.
     */
    private ActivityController<MainActivity> mainController;
    /**
     * Each service this class builds, destroyed in teardown; its size also sets the start id of
     * the next one.
     */
    private final List<ServiceController<VersionUpdateService>> services = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void storageMounted() {
        // Set before each test so code that checks the external storage state finds it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void backToCurrentVersion() throws Exception {
        // Republishing 1.0.0 with type 0 keeps a newer version left by one test from showing the
        // update dialog in the next.
        call("POST", "/admin/version?vision=1.0.0&type=0", null);
        for (ServiceController<VersionUpdateService> s : services) {
            s.destroy();
        }
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
        // Sticky events stay on the default EventBus across tests in the same JVM, so a leftover
        // one could reach the next test's dialog when it registers.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** MainActivity, once its home tab has its (empty) device list. */
    private MainActivity startMain() {
        // Denying storage first makes the home screen's permission check fail, so it sends the
        // request that answerPermissions then expects.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        DoorsAndrWindowsFragment doors = fragment(main, DoorsAndrWindowsFragment.class);
        waitFor(() -> doors.getView().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        answerPermissions(main, false); // the home list asks for storage at the first start; the user says no
        return main;
    }

    /** The update dialog shown over this MainActivity (earlier screens of the test JVM may show their own). */
    private static VersionUpdateDialog dialogOf(MainActivity main) {
        waitFor(() -> shownOver(main) != null);
        // Called again because waitFor only waits; it does not hand back the dialog it found.
        return shownOver(main);
    }

    private static VersionUpdateDialog shownOver(MainActivity main) {
        // The shown-dialog list can hold dialogs from earlier activities, so each is matched on
        // being visible and on its wrapped base context being this activity.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof VersionUpdateDialog && d.isShowing()
                    && ((android.content.ContextWrapper) d.getContext()).getBaseContext() == main) {
                return (VersionUpdateDialog) d;
            }
        }
        return null;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Android's permission screen, asked by the screen last, answers as the user chose (as the host reports it). */
    private void answerPermissions(MainActivity main, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull(request);
        // The answer is only given to a request that includes WRITE_EXTERNAL_STORAGE; any other
        // last request fails the test.
        assertTrue(List.of(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // A new int array is all zeros, which is PERMISSION_GRANTED, so the allow branch leaves
        // it; the deny branch fills it with -1, so two requested permissions give {-1, -1}.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            // The application shadow is updated too, so later permission checks agree with the
            // answer given.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The extras and the "@android:requestPermissions:" key are the form in which the
        // framework returns a permission answer, which Activity routes to
        // onRequestPermissionsResult with the same request code.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                android.app.Activity.RESULT_OK, answer);
        // Runs what the permission callback posted before the caller checks the dialog or the
        // started service.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service MainActivity started, run as Android runs it. */
    private VersionUpdateService startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(VersionUpdateService.class.getName(), intent.getComponent().getClassName());
        // The intent is only recorded, so the test builds and runs the service itself; start ids
        // count up from 1, so a second service in one test gets 2.
        ServiceController<VersionUpdateService> s = Robolectric.buildService(VersionUpdateService.class, intent).create().startCommand(0, services.size() + 1);
        services.add(s);
        shadowOf(Looper.getMainLooper()).idle();
        return s.get();
    }

    /** OK tapped and storage allowed: the download service that MainActivity started, running. */
    private VersionUpdateService downloadAllowed(MainActivity main, VersionUpdateDialog dialog) {
        dialog.findViewById(R.id.tvOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The service is picked up only after the permission is allowed; the click and idle must
        // come first so the request exists to answer.
        answerPermissions(main, true);
        return startedService();
    }

    /** The download the app queued last (the host's DownloadManager keeps it). */
    private static long lastDownload(ShadowDownloadManager dm) {
        long id = -1;
        // Scans ids 0 to 99 and keeps the highest one that still has a request; with requests at 1
        // and 2 it returns 2, and removed requests are skipped because getRequest gives null for
        // them.
        for (long i = 0; i < 100; i++) {
            if (dm.getRequest(i) != null) {
                id = i;
            }
        }
        assertTrue("nothing queued", id >= 0);
        return id;
    }

    private static void saveDialogScreenshot(Dialog d, String name) throws Exception {
        View root = d.getWindow().getDecorView();
        // Width is fixed at 480 px and height is capped at 800 px; the bitmap height is at least 1
        // because a zero-height bitmap cannot be created.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(480, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        // A grey backdrop makes the dialog's transparent areas visible in the PNG.
        bitmap.eraseColor(0xFF808080);
        root.draw(new Canvas(bitmap));
        // Relative path, resolved against the working directory of the test run.
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    private static byte[] fetch(Uri uri) throws Exception {
        // Reads the whole APK from the backend with plain java.net, so the test knows the real
        // byte count to report.
        try (InputStream in = new URL(uri.toString()).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void newerVersionDownloadsWithProgressAndOffersInstall() throws Exception {
        loggedIn();
        JsonObject published = call("POST", "/admin/version?vision=1.0.1&type=0&bugs=" + enc("修复了若干问题"), null)
                .getAsJsonObject("result");
        MainActivity main = startMain();
        VersionUpdateDialog dialog = dialogOf(main);
        assertEquals("V1.0.1", text(dialog, R.id.tvVersion));
        assertEquals("修复了若干问题", text(dialog, R.id.tvContent));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvCancel).getVisibility());
        saveDialogScreenshot(dialog, "J7-update-offer");

        downloadAllowed(main, dialog);

        // the host's DownloadManager got the backend's URL and reports the download as it goes
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        long id = lastDownload(dm);
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(id));
        // The request must point at the download URL the backend returned when the version was
        // published.
        assertEquals(published.get("iosLoadUrl").getAsString(), request.getUri().toString());
        Thread.sleep(1200); // the first poll, while the host knows no size yet
        waitFor(() -> dialog.findViewById(R.id.tv_version_updata).getVisibility() == View.VISIBLE);
        // With no total size known yet, the percentage is shown as 0 rather than computed.
        assertEquals("下载中…0%", text(dialog, R.id.tv_version_updata));
        // The confirm buttons are hidden while the download runs.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_version_confirm).getVisibility());
        request.setStatus(DownloadManager.STATUS_RUNNING);
        byte[] apk = fetch(request.getUri());
        request.setTotalSize(apk.length);
        // Half of the real length is reported, so the expected text is 50%; for a 1000-byte APK
        // that is 500 of 1000.
        request.setBytesSoFar(apk.length / 2);
        waitFor(() -> "下载中…50%".equals(text(dialog, R.id.tv_version_updata)));
        File destination = new File(request.getDestination().getPath());
        destination.getParentFile().mkdirs();
        // The shadow DownloadManager writes no file, so the test writes the APK to the request's
        // destination before reporting success; the install check reads these bytes back.
        try (FileOutputStream out = new FileOutputStream(destination)) {
            out.write(apk);
        }
        request.setBytesSoFar(apk.length);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the id found by lastDownload, which ties the completion to this
        // request.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(() -> "下载完成".equals(text(dialog, R.id.tv_version_updata)));

        // the installer is offered the downloaded file
        Intent install = shadowOf(app).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            // The installer must get a readable URI with exactly the downloaded bytes.
            assertArrayEquals(apk, in.readAllBytes());
        }
        dialog.findViewById(R.id.tv_version_updata).performClick();
        Intent again = shadowOf(app).getNextStartedActivity();
        // Tapping the finished-download text offers the same file again rather than starting a new
        // download.
        assertEquals(install.getData(), again.getData());
    }

    @Test
    public void closingTheDialogDuringTheDownloadStopsIt() throws Exception {
        loggedIn();
        call("POST", "/admin/version?vision=1.0.1&type=0&bugs=" + enc("修复了若干问题"), null);
        MainActivity main = startMain();
        VersionUpdateDialog dialog = dialogOf(main);
        VersionUpdateService service = downloadAllowed(main, dialog);
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        long id = lastDownload(dm);
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(id));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(1000);
        request.setBytesSoFar(250);
        // 250 of 1000 bytes gives 25%.
        waitFor(() -> "下载中…25%".equals(text(dialog, R.id.tv_version_updata)));

        dialog.findViewById(R.id.ivCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse("the closed dialog still takes progress events", EventBus.getDefault().isRegistered(dialog));
        // Closing removes the request from the download manager, so the shadow no longer returns
        // it for this id.
        assertNull("the download is still queued", dm.getRequest(id));
        assertTrue(shadowOf(service).isStoppedBySelf());
        request.setBytesSoFar(1000);
        Thread.sleep(1500); // a poll of the progress timer, had it kept running
        shadowOf(Looper.getMainLooper()).idle();
        // After the close, full progress is reported and a poll interval passes, yet the text
        // stays at 25%, so nothing updates the closed dialog.
        assertEquals("下载中…25%", text(dialog, R.id.tv_version_updata));
        // Peeked rather than taken, so the started-activity queue is left as it was.
        Intent last = shadowOf(app).peekNextStartedActivity();
        assertTrue(last == null || !Intent.ACTION_VIEW.equals(last.getAction()));
    }

    @Test
    public void forcedUpdateHasNoCancelAndCanRetryAfterAFailedDownload() throws Exception {
        loggedIn();
        call("POST", "/admin/version?vision=2.0.0&type=1&bugs=" + enc("必须更新"), null);
        MainActivity main = startMain();
        VersionUpdateDialog dialog = dialogOf(main);
        // Type 1 is the forced update, which hides Cancel, unlike the type 0 offer.
        assertEquals(View.GONE, dialog.findViewById(R.id.tvCancel).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // storage refused: OK works again
        dialog.findViewById(R.id.tvOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerPermissions(main, false);
        assertEquals("请授予文件存储权限", lastToast());
        // After a refused permission, OK stays enabled so the user can ask again.
        assertTrue(dialog.findViewById(R.id.tvOk).isEnabled());

        // allowed, but the download fails: the buttons come back and OK works again
        downloadAllowed(main, dialog);
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        long first = lastDownload(dm);
        shadowOf(dm.getRequest(first)).setStatus(DownloadManager.STATUS_FAILED);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
        waitFor(() -> dialog.findViewById(R.id.ll_version_confirm).getVisibility() == View.VISIBLE);
        // A failed status plus the completion broadcast brings the buttons back and shows the
        // failure toast.
        assertEquals("下载失败", lastToast());
        assertTrue(dialog.findViewById(R.id.tvOk).isEnabled());

        // a retry downloads again and shows its progress
        dialog.findViewById(R.id.tvOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        long second = lastDownload(dm);
        // The retry must queue a new request with its own id rather than reuse the failed one.
        assertTrue(second != first);
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(second));
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(1000);
        request.setBytesSoFar(250);
        waitFor(() -> "下载中…25%".equals(text(dialog, R.id.tv_version_updata)));
    }
}
