/*
 * Robolectric tests that drive the feedback screens against the backend the base class provides.
 * Each form is filled through its views and submitted, then checked in its toast and by reading
 * the records back from the list endpoint with the same login token. Records are also added and
 * marked handled straight over HTTP, so the record list and detail screens can be compared with
 * known server state. The helpers filled, records and handle are shared between tests; filled
 * grants picture access, opens the form and waits for the four feedback types before it chooses
 * one.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.ui.activity.FeedBackActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.FeedbackRecordActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.FeedbackRecordDetailsActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.HelpCenterListActivity;
import com.lorrorix.lmd.aidoor.android.util.PictureUtil;
import com.lorrorix.lmd.aidoor.android.util.SPUtils;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** J22: feedback with a type, description, phone, photo and time reaches the backend; my records and one record. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest extends MineTestBase {

    @Test
    public void feedbackWithPhotoIsSentAndListed() throws Exception {
        // The token is kept so the test can ask the backend for the records after the screen has
        // submitted.
        String token = loggedIn().get("token").getAsString();
        File photo = picture("window.png", Color.BLUE);
        grantPictureAccess();
        HelpCenterListActivity help = fromMine(R.id.rl_help_center, HelpCenterListActivity.class);
        waitFor(() -> count(help.findViewById(R.id.recyler_view)) == 5); // the help list's answer reaches every screen open
        click(help, R.id.ll_feedback);
        FeedBackActivity form = next(help, FeedBackActivity.class);
        RecyclerView questions = form.findViewById(R.id.recyler_view);
        // Both loads must finish before a type is picked, since pick(1) chooses from the four
        // loaded type labels.
        waitFor(() -> count(questions) == 5 && form.getFeedbackStrList().size() == 4);

        click(form, R.id.rl_choice_type);
        // Picker index 1 is the second label; the saved record below shows it arrives as
        // feedBackType 2.
        pick(1);
        assertEquals("设备问题", text(form, R.id.tv_classify_choice));
        type(form, R.id.et_feedback_content, "窗户关不严");
        type(form, R.id.et_contact, "13800001111");
        GridView photos = form.findViewById(R.id.gv_addImg);
        // While no photo is chosen, position 0 is the add tile; after one pick the grid holds the
        // photo plus the add tile, hence the count of 2.
        photos.performItemClick(null, 0, 0);
        pickPicture(form, photo);
        assertEquals(2, photos.getAdapter().getCount());
        click(form, R.id.rl_choice_time);
        // The picker does not fix the seconds, so only the prefix is checked here and the full
        // text is later compared with occerTime.
        pick(2025, 6, 15, 10, 30);
        String time = text(form, R.id.tv_time_choice);
        assertTrue(time, time.startsWith("2025-06-15 10:30:"));
        screenshot(form, "J22-feedback");

        // The form's submit button has the same id, ll_feedback, as the help screen's feedback
        // entry; passing form scopes the lookup to the form.
        click(form, R.id.ll_feedback);
        // The form finishes only after a successful submission, so this wait covers the photo
        // upload and the add call.
        waitFor(form::isFinishing);
        assertEquals("反馈提交成功，我们会尽快处理", lastToast());
        JsonArray records = records(token);
        assertEquals(1, records.size());
        JsonObject sent = records.get(0).getAsJsonObject();
        assertEquals(2, sent.get("feedBackType").getAsInt());
        assertEquals("窗户关不严", sent.get("feedDesc").getAsString());
        assertEquals("13800001111", sent.get("contactMobile").getAsString());
        assertEquals(time, sent.get("occerTime").getAsString());
        // One photo gives one uploaded URL, so the field holds a single jpg path with no comma.
        assertTrue(sent.get("feedDescFile").getAsString().matches("http://[^,]+/files/zam\\d+\\.jpg"));

        // The help screen is still open beneath the finished form, so its own records entry opens
        // the list.
        click(help, R.id.rl_my_record);
        FeedbackRecordActivity mine = next(help, FeedbackRecordActivity.class);
        RecyclerView list = mine.findViewById(R.id.recycler);
        waitFor(() -> count(list) == 1);
        assertEquals("窗户关不严", text(row(list, 0), R.id.tv_title));
        // A record nobody has handled yet shows as pending, both in the row and on its detail
        // screen.
        assertEquals("待处理", text(row(list, 0), R.id.tv_state));
        row(list, 0).performClick();
        FeedbackRecordDetailsActivity details = next(mine, FeedbackRecordDetailsActivity.class);
        assertEquals("待处理", text(details, R.id.tv_state));
        assertEquals("窗户关不严", text(details, R.id.tv_title));
    }

    @Test
    public void recordsShowTheirHandlingAndRefreshShowsEachOnce() throws Exception {
        String token = loggedIn().get("token").getAsString();
        // Two records go straight to the backend, type 1 first and type 2 second, so the screen
        // starts from known data.
        call("POST", "/feedBack/add?feedBackType=1&feedDesc=" + enc("门锁失灵"), token);
        call("POST", "/feedBack/add?feedBackType=2&feedDesc=" + enc("遥控延迟"), token);
        // The list is newest first: index 1 is the type-1 record and index 0 the type-2 record.
        JsonArray newestFirst = records(token);
        handle(newestFirst.get(1));                                  // type 1, handled

        FeedbackRecordActivity mine = start(FeedbackRecordActivity.class);
        RecyclerView list = mine.findViewById(R.id.recycler);
        waitFor(() -> count(list) == 2);
        assertEquals("待处理", text(row(list, 0), R.id.tv_state)); // type 2, pending
        assertEquals("已处理", text(row(list, 1), R.id.tv_state));

        // This is marked handled only on the server; the open list keeps its old state until it is
        // refreshed.
        handle(newestFirst.get(0));
        SwipeRefreshLayout refresh = mine.findViewById(R.id.refresh_layout);
        pullToRefresh(refresh);
        waitFor(() -> !refresh.isRefreshing());
        // Still two rows after the refresh, not four: the refresh replaces the rows instead of
        // appending the same page again.
        assertEquals(2, count(list));
        assertEquals("已处理", text(row(list, 0), R.id.tv_state));

        // Row 1 was handled before the screen opened, so its details must also read as handled.
        row(list, 1).performClick();
        FeedbackRecordDetailsActivity details = next(mine, FeedbackRecordDetailsActivity.class);
        assertEquals("已处理", text(details, R.id.tv_state));
    }

    @Test
    public void formAsksForContentAndTypeAndTakesAtMostThreePhotos() throws Exception {
        loggedIn();
        grantPictureAccess();
        FeedBackActivity form = start(FeedBackActivity.class);
        waitFor(() -> form.getFeedbackStrList().size() == 4);
        // With both fields empty, the content message comes first, so content is checked before
        // type.
        click(form, R.id.ll_feedback);
        assertEquals("反馈内容不能为空", lastToast());
        type(form, R.id.et_feedback_content, "没有反应");
        Thread.sleep(1000); // the submit button takes one tap a second
        click(form, R.id.ll_feedback);
        assertEquals("请选择问题分类", lastToast());

        GridView photos = form.findViewById(R.id.gv_addImg);
        File[] picked = {picture("a.png", Color.RED), picture("b.png", Color.GREEN), picture("c.png", Color.BLUE)};
        for (File photo : picked) {
            // The add tile is always last, so its position is the count minus one and moves right
            // as photos are added.
            int add = photos.getAdapter().getCount() - 1;
            photos.performItemClick(null, add, add);
            pickPicture(form, photo);
        }
        // Three photos plus the add tile.
        assertEquals(4, photos.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // The adapter items are the picked files' absolute paths, kept in pick order.
            assertEquals(picked[i].getAbsolutePath(), photos.getAdapter().getItem(i));
        }
        // Position 3 is the add tile again; with three photos it only shows a toast, and no picker
        // is started.
        photos.performItemClick(null, 3, 3);
        assertEquals("图片上传不能超过3张", lastToast());
        assertNull(shadowOf(form).getNextStartedActivityForResult());
    }

    @Test
    public void aRejectedFeedbackIsSentAgainWithEachOfItsPhotosOnce() throws Exception {
        String token = loggedIn().get("token").getAsString();
        // Two photos on a form whose type and description are already filled.
        FeedBackActivity form = filled(picture("a.png", Color.RED), picture("b.png", Color.GREEN));
        // A wrong stored token makes the backend reject the submission, which the app reports as
        // an expired login.
        SPUtils.INSTANCE.put(RuntimeEnvironment.getApplication(), "token", "expired");
        click(form, R.id.ll_feedback);
        waitFor(() -> "登录已失效，请重新登录".equals(lastToast()));
        GridView photos = form.findViewById(R.id.gv_addImg);
        assertEquals(3, photos.getAdapter().getCount()); // both photos and the add tile stay

        // The real token is restored before the second submission of the same button.
        SPUtils.INSTANCE.put(RuntimeEnvironment.getApplication(), "token", token);
        tapAgain(form, R.id.ll_feedback);
        waitFor(form::isFinishing);
        String[] sent = records(token).get(0).getAsJsonObject().get("feedDescFile").getAsString().split(",");
        // Two URLs for two photos: the uploads of the rejected attempt are not added again, so
        // each photo appears once.
        assertEquals(2, sent.length);
        for (String url : sent) { // each upload under its own name: the server renamed none
            assertTrue(url, url.matches("http://[^,]+/files/zam\\d+\\.jpg"));
        }
    }

    @Test
    public void aPhotoThatFailsToUploadOrToBeStoredEndsNoScreen() throws Exception {
        loggedIn();
        FeedBackActivity form = filled(picture("a.png", Color.RED));
        // The form uploads to the private field host; pointing it at a path that fails makes the
        // first upload fail.
        Field host = FeedBackActivity.class.getDeclaredField("host");
        host.setAccessible(true);
        host.set(form, backend.url() + "/files/none"); // answers 404 with a plain-text body
        click(form, R.id.ll_feedback);
        // The error toast starts with the HTTP status; String.valueOf keeps the check working
        // while no toast has been shown yet.
        waitFor(() -> String.valueOf(lastToast()).startsWith("HTTP 404"));

        // The folder must be emptied before delete can remove it, so that a regular file can then
        // take its name.
        File folder = new File(PictureUtil.getWorkorderRootDirectory(), "zcsimage");
        for (File old : folder.listFiles()) {
            old.delete();
        }
        assertTrue(folder.delete() && folder.createNewFile()); // no watermarked copy can be stored
        tapAgain(form, R.id.ll_feedback);
        // The second attempt is treated as over once the form has cleared its selected path list.
        waitFor(() -> form.getMNewSelectPath() == null);
        // The folder is put back so that later tests can store pictures again.
        assertTrue(folder.delete() && folder.mkdir());
        // After a short pause and a drained main looper the form must still be open: neither
        // failure ends the screen.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
    }

    /** A new feedback form with the second type, a description and these photos. */
    private static FeedBackActivity filled(File... pictures) {
        // Access is granted before the form opens, so picking photos goes through.
        grantPictureAccess();
        FeedBackActivity form = start(FeedBackActivity.class);
        // pick(1) below needs the four type labels loaded.
        waitFor(() -> form.getFeedbackStrList().size() == 4);
        click(form, R.id.rl_choice_type);
        pick(1);
        type(form, R.id.et_feedback_content, "窗户关不严");
        GridView photos = form.findViewById(R.id.gv_addImg);
        for (File picture : pictures) {
            // The add tile is last, so each new photo goes in through position count minus one.
            int add = photos.getAdapter().getCount() - 1;
            photos.performItemClick(null, add, add);
            pickPicture(form, picture);
        }
        return form;
    }

    /** My feedback records as the backend holds them, newest first. */
    private static JsonArray records(String token) throws Exception {
        // Only the first page of ten is read; no test here creates more than two records.
        return call("GET", "/feedBack/list?pageNumber=1&pageSize=10", token).getAsJsonObject("result").getAsJsonArray("list");
    }

    private static void handle(com.google.gson.JsonElement record) throws Exception {
        // The admin endpoint is called without a token, and the note it receives marks the record
        // handled.
        call("POST", "/admin/feedback?feedBackId=" + record.getAsJsonObject().get("feedBackId").getAsString()
                + "&dealNote=" + enc("已更换"), null);
    }
}
