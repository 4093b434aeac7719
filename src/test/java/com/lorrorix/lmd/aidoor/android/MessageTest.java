/*
 * Drives the message centre screen against the test backend. Each test seeds messages through
 * backend calls (family invitations, gateway alarms, added devices) and sometimes rewrites their
 * times with backend.messageTime. It then opens the screen and waits for a tab's RecyclerView to
 * reach the expected row count. In each list a day header row comes first and that day's messages
 * follow it, so a single message makes two rows and row 1 is the first message. The private
 * helpers read the same messages from the backend, newest first, so a tap can be checked on the
 * server as well as on screen.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.ui.activity.MessageCenterActivity;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** J21: the message centre's family, system and notice tabs; read and delete; grouping by day; paging. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageTest extends AppTestBase {

    @Test
    public void eachTabShowsItsMessagesWhichAreReadAndDeleted() throws Exception {
        JsonObject me = loggedIn();
        String token = me.get("token").getAsString();
        addedToFamilyOf(otherUser(), me);                            // a family message
        String deviceTokens = tokens(devices(1), 0);                 // a notice
        call("POST", "/gateway/alarm?deviceTokens=" + deviceTokens + "&msg=" + enc("检测到烟雾"), null); // a system message

        MessageCenterActivity center = fromMine(R.id.rl_message_center, MessageCenterActivity.class);
        RecyclerView family = list(center.getFamilyMessageFragment(), R.id.recycler);
        // Two rows: the day header and the one invitation under it.
        waitFor(() -> count(family) == 2);
        View message = row(family, 1);
        assertEquals("家庭邀请", text(message, R.id.tv_msg_title));
        assertEquals(View.VISIBLE, message.findViewById(R.id.iv_no_read).getVisibility());
        screenshot(center, "J21-messages");

        // Reading is checked on both sides in order: the backend first gives the message a
        // non-empty updatedTime, then the reloaded row hides its unread dot.
        message.findViewById(R.id.read_message).performClick();
        waitFor(() -> !messages(token, 2).get(0).getAsJsonObject().get("updatedTime").getAsString().isEmpty());
        waitFor(() -> row(family, 1).findViewById(R.id.iv_no_read).getVisibility() == View.GONE);

        row(family, 1).findViewById(R.id.ll_delete).performClick();
        waitFor(() -> count(family) == 0); // the family tab reloads its own (now none), not the system ones
        // Deleting removes the message on the backend too, not only from the list.
        assertEquals(0, messages(token, 2).size());

        // The alarm posted above appears in the system tab under its own header, and its content
        // ends with the alarm text that was sent.
        click(center, R.id.rb_system);
        RecyclerView system = list(center.getSystemMessageFragment(), R.id.recycler);
        waitFor(() -> count(system) == 2);
        assertEquals("设备报警", text(row(system, 1), R.id.tv_msg_title));
        assertTrue(text(row(system, 1), R.id.tv_msg_content).endsWith("检测到烟雾"));

        // The device added by devices(1) gives the notice tab its one message, again under a
        // header.
        click(center, R.id.rb_notice);
        RecyclerView notice = list(center.getNoticeMessageFragment(), R.id.recycler);
        waitFor(() -> count(notice) == 2);
        assertEquals("设备激活", text(row(notice, 1), R.id.tv_msg_title));
    }

    @Test
    public void messagesAreGroupedUnderTheirDay() throws Exception {
        JsonObject me = loggedIn();
        String token = me.get("token").getAsString();
        // Three invitations from three new users, all created now, so they start on the same day.
        for (int i = 0; i < 3; i++) {
            addedToFamilyOf(otherUser(), me);
        }
        // Type 2 holds the family messages, the same ones the first test reads after read and
        // delete.
        JsonArray newestFirst = messages(token, 2);
        // The substrings below rely on the "yyyy-MM-dd HH:mm:ss" layout that messageTime is also
        // given.
        String today = newestFirst.get(0).getAsJsonObject().get("createdTime").getAsString();
        // Moving the two older invitations to one earlier day makes two groups: today with one
        // message and the earlier day with two, later time first, so five rows in all.
        backend.messageTime(id(newestFirst.get(1)), "2024-03-05 18:30:00");
        backend.messageTime(id(newestFirst.get(2)), "2024-03-05 09:15:00");

        MessageCenterActivity center = fromMine(R.id.rl_message_center, MessageCenterActivity.class);
        RecyclerView family = list(center.getFamilyMessageFragment(), R.id.recycler);
        waitFor(() -> count(family) == 5);
        View todayHeader = row(family, 0);
        // Characters 8 to 9 give the day and characters 5 to 6 the month, which the header shows
        // with 月 added; from character 11 on is the time the row shows.
        assertEquals(today.substring(8, 10), text(todayHeader, R.id.tv_day));
        assertEquals(today.substring(5, 7) + "月", text(todayHeader, R.id.tv_month));
        assertEquals(today.substring(11), text(row(family, 1), R.id.tv_msg_time));
        View earlierHeader = row(family, 2);
        assertEquals("05", text(earlierHeader, R.id.tv_day));
        assertEquals("03月", text(earlierHeader, R.id.tv_month));
        assertEquals("18:30:00", text(row(family, 3), R.id.tv_msg_time));
        assertEquals("09:15:00", text(row(family, 4), R.id.tv_msg_time));
    }

    @Test
    public void olderDaysLoadPageByPageAndRefreshStartsOver() throws Exception {
        JsonObject me = loggedIn();
        String token = me.get("token").getAsString();
        String deviceTokens = tokens(devices(1), 0);
        // 21 alarms, one more day than two pages of ten days hold.
        for (int i = 0; i < 21; i++) {
            call("POST", "/gateway/alarm?deviceTokens=" + deviceTokens + "&msg=" + enc("报警" + i), null);
        }
        // Type 1 returns these alarms as system messages, newest first.
        JsonArray newestFirst = messages(token, 1);
        for (int i = 0; i < 21; i++) { // one alarm a day, 2024-01-01 to 2024-01-21
            // Index i gets day 21 - i, so the newest alarm keeps the latest day and the order is
            // unchanged; each day then has one header and one alarm.
            backend.messageTime(id(newestFirst.get(i)), String.format(Locale.ROOT, "2024-01-%02d 08:00:00", 21 - i));
        }

        MessageCenterActivity center = fromMine(R.id.rl_message_center, MessageCenterActivity.class);
        click(center, R.id.rb_system);
        View page = center.getSystemMessageFragment().getView();
        RecyclerView system = list(center.getSystemMessageFragment(), R.id.recycler);
        waitFor(() -> count(system) == 20);                         // ten days, each a header and its alarm
        scrollToEnd(system);
        // The second page adds ten more days: 20 more rows.
        waitFor(() -> count(system) == 40);
        scrollToEnd(system);
        // The third page holds only the oldest day, so the count stops at 42.
        waitFor(() -> count(system) == 42);
        // Row 40 is the header of the oldest day; in this tab tv_day holds the whole date, not
        // only the day of the month.
        assertEquals("2024-01-01", text(row(system, 40), R.id.tv_day));

        SwipeRefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        pullToRefresh(refresh);
        // Refresh drops the loaded pages and loads page one again, so the count falls back to 20
        // and row 0 is the header of the newest day.
        waitFor(() -> count(system) == 20 && !refresh.isRefreshing());
        assertEquals("2024-01-21", text(row(system, 0), R.id.tv_day));
    }

    @Test
    public void aHiddenTabTakesNoneOfTheShownTabsMessagesAfterTheScreenComesBack() throws Exception {
        JsonObject me = loggedIn();
        addedToFamilyOf(otherUser(), me);
        call("POST", "/gateway/alarm?deviceTokens=" + tokens(devices(1), 0) + "&msg=" + enc("检测到烟雾"), null);

        // Built with a controller rather than opened from the mine tab, so the test can pause and
        // resume it.
        ActivityController<MessageCenterActivity> screen = Robolectric.buildActivity(MessageCenterActivity.class).setup();
        MessageCenterActivity center = screen.get();
        RecyclerView family = list(center.getFamilyMessageFragment(), R.id.recycler);
        waitFor(() -> count(family) == 2);
        click(center, R.id.rb_system);
        // The system page's view is taken before pause and resume so the refresh below acts on
        // that same page.
        View page = center.getSystemMessageFragment().getView();
        waitFor(() -> count(list(center.getSystemMessageFragment(), R.id.recycler)) == 2);
        screen.pause().resume();                                     // e.g. the phone's home key, then back

        SwipeRefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        pullToRefresh(refresh);
        waitFor(() -> !refresh.isRefreshing());
        // The hidden family list must still hold only its header and its invitation after the
        // system tab's refresh; a system alarm here would mean the refresh wrote into the wrong
        // tab.
        click(center, R.id.rb_family);
        assertEquals(2, count(family));
        assertEquals("家庭邀请", text(row(family, 1), R.id.tv_msg_title));
    }

    @Test
    public void aRecreatedScreenKeepsOnePageOfEachTabItOpened() throws Exception {
        loggedIn();
        ActivityController<MessageCenterActivity> screen = Robolectric.buildActivity(MessageCenterActivity.class).setup();
        // Only the family tab (shown at start) and the system tab are opened; the notice tab never
        // is.
        click(screen.get(), R.id.rb_system);
        MessageCenterActivity center = screen.recreate().get();   // e.g. the phone turned
        // Runs the work queued by the recreation, such as fragment transactions, before the
        // fragments are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // One fragment per opened tab: a duplicate made by the recreation, or an unopened notice
        // tab, would change the count.
        assertEquals(2, center.getSupportFragmentManager().getFragments().size());
        assertTrue(center.getSystemMessageFragment().isVisible());
    }

    /** Scrolls the list to its end as a user's fling does (load-more fires there). */
    private static void scrollToEnd(RecyclerView list) {
        // Idling first lets pending layout finish so the list has rows to scroll; idling after
        // lets the posted load-more work run.
        shadowOf(Looper.getMainLooper()).idle();
        // 100000 px is far past the end of any list here, and scrollBy stops at the end.
        list.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The other user adds me to their family, which sends me a family message. */
    private static void addedToFamilyOf(JsonObject other, JsonObject me) throws Exception {
        // The family the other user last used, taken from their login answer.
        String familyId = other.getAsJsonObject("userInfo").get("lastFamilyId").getAsString();
        // Sent with the other user's token, so the invitation comes from them, addressed to my
        // phone number and as a non-manager.
        call("POST", "/familyMember/familyMemberAdd?familyId=" + familyId + "&mobile=" + me.get("phone").getAsString()
                + "&isManager=0", other.get("token").getAsString());
    }

    /** My messages of this type as the backend holds them, newest first. */
    private static JsonArray messages(String token, int type) {
        try {
            JsonArray all = new JsonArray();
            // The backend groups the list by day; each day's messageList is appended in turn,
            // which keeps newest first. Only page one, with pageSize 100, is read.
            for (JsonElement day : call("GET", "/userMessage/list?messageType=" + type + "&pageNumber=1&pageSize=100", token)
                    .getAsJsonObject("result").getAsJsonArray("list")) {
                all.addAll(day.getAsJsonObject().getAsJsonArray("messageList"));
            }
            return all;
        } catch (Exception e) {
            // Checked exceptions are wrapped so callers, including the waitFor conditions, need
            // not handle them.
            throw new RuntimeException(e);
        }
    }

    private static String id(JsonElement message) {
        return message.getAsJsonObject().get("messageId").getAsString();
    }
}
