/*
 * Exercises the message tab of the main screen against the stub server: the reply feed, the
 * notifications list, which of the two the tab opens on, the unread badges, and what happens
 * offline or after the server drops the session. Each test shapes the stub store, picks a garden
 * and logs in, then opens the main activity and waits on UserSession counts or adapter sizes
 * rather than asserting at once. Rows are tapped through tapFirst, which finds the first item in
 * UserSession's feed or notification data matching a predicate and returns the Intent the tap
 * started; target flattens that Intent to class name and one extra for a single assertion.
 */
package com.tq.shequ.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.tq.shequ.R;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.model.CommunityNote;
import com.tq.shequ.model.Message2;
import com.tq.stub.server.Store;
import com.tq.ui.widget.refreshable.RefreshMode;
import com.tq.ui.widget.refreshable.RefreshableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 1-3: the reply feed, the notifications list, choosing the list, badges, a session lost on the tab. */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest extends MessagesTestBase {

  /** Taps the first row whose item matches, and returns the screen it opened. */
  private static Intent tapFirst(ShequMainActivity m, ListView list, List<?> items, java.util.function.Predicate<Object> p) {
    // Row i is taken to show items.get(i), so the list and the session's data must be in the same
    // order; the first match wins.
    for (int i = 0; i < items.size(); i++) {
      if (p.test(items.get(i))) {
        row(list, i).findViewById(R.id.listitem).performClick();
        return started(m);
      }
    }
    // Reached only when no item matches, failing the test instead of returning null.
    throw new AssertionError("no such row");
  }

  private static Intent tapNote(ShequMainActivity m, ListView list, int type, int category) {
    // Feed rows are CommunityNote: per the intents asserted below, type 0 or 1 picks topic or
    // carpool, and category 0 or 1 picks the post itself or one of its floors.
    return tapFirst(m, list, UserSession.getFeedbackData().getItems(),
        o -> ((CommunityNote) o).getType() == type && ((CommunityNote) o).getCategory() == category);
  }

  private static Intent tapMessage(ShequMainActivity m, ListView list, int businessType) {
    // Notification rows are Message2 and are matched on business type alone.
    return tapFirst(m, list, UserSession.getNotificationData().getItems(),
        o -> ((Message2) o).getBusinessType() == businessType);
  }

  private static String target(Intent i, String key) {
    // The short class name is relative to the app package, hence the leading dot; a missing extra
    // prints as null.
    return i.getComponent().getShortClassName() + " " + i.getStringExtra(key);
  }

  @Test
  public void replyFeedPagesResetsTheUnreadCountAndEachRowOpensItsTopicFloorOrCarpool() throws Exception {
    // Setting feedSeenAt before launch fixes which of u1's 27 replies count as unread: 19, per the
    // wait below.
    synchronized (server.store()) { // u1 last read the replies on 20 May
      Store.set(server.store().user("u1"), "feedSeenAt", "20240520000000");
    }
    useGarden("g1");
    loginAs("u1");
    ShequMainActivity m = Robolectric.buildActivity(ShequMainActivity.class, new Intent(app(), ShequMainActivity.class))
        .setup().get();
    waitFor(() -> UserSession.getFeedbackRemain() == 19); // the main screen asked for new replies
    m.findViewById(R.id.tab_message).performClick(); // no unread notifications: the replies show
    assertTrue(((RadioButton) m.findViewById(R.id.feedback)).isChecked());
    assertEquals("19", badge(m, R.id.badgeview_feedback));
    RefreshableListView feed = (RefreshableListView) m.findViewById(R.id.pull_refresh_list1);
    ListView list = feed.getRefreshableView();
    waitFor(() -> list.getAdapter().getCount() == 20); // the first page of u1's 27 replies
    // Opening the feed fetches its first page of 20 and marks it seen, so the unread count drops
    // to 0, the badge goes and the stored seen-time moves forward.
    assertEquals(0, UserSession.getFeedbackRemain());
    assertNull(badge(m, R.id.badgeview_feedback));
    assertTrue(Store.text(server.store().user("u1"), "feedSeenAt").compareTo("20240601000000") > 0);
    View first = row(list, 0);
    assertEquals("李四", text(first, R.id.user_name));
    assertEquals("路上堵吗？", text(first, R.id.content));
    // The topic line is a header string resource followed by the topic's own text.
    assertEquals(m.getString(R.string.header_feed_my_topic) + "准时出发，可带少量行李。", text(first, R.id.feed_topic));

    // BOTH lets the list refresh by pulling down and page by pulling up.
    assertEquals(RefreshMode.BOTH, feed.getMode());
    // Selecting row 19, the last one loaded, and idling the looper puts the list at its end, where
    // the pull-up asks for the next page.
    list.setSelection(19);
    shadowOf(Looper.getMainLooper()).idle();
    pull(feed, false);
    // The second page brings the remaining 7 rows; 7 is fewer than a page of 20, which is what
    // switches paging off below.
    waitFor(() -> list.getAdapter().getCount() == 27);
    assertEquals(RefreshMode.PULL_DOWN_TO_REFRESH, feed.getMode()); // a short page ends paging

    assertEquals(".activity.forum.TopicInfoActivity t1", target(tapNote(m, list, 0, 0), "topic_id"));
    Intent floor = tapNote(m, list, 0, 1);
    assertEquals(".activity.forum.TopicFloorInfoActivity2 f2", target(floor, "floor_id"));
    // A floor tap also carries the reply id, and a carpool floor carries the carpool id alongside
    // the floor id.
    assertEquals("r2", floor.getStringExtra("reply_id"));
    assertEquals(".activity.carpool.CarpoolInfoActivity c1", target(tapNote(m, list, 1, 0), "carpool_id"));
    Intent carpoolFloor = tapNote(m, list, 1, 1);
    assertEquals(".activity.carpool.CarpoolFloorInfoActivity2 cf2", target(carpoolFloor, "floor_id"));
    assertEquals("c1", carpoolFloor.getStringExtra("carpool_id"));
  }

  @Test
  public void notificationsPageUpdateTheUnreadCountAndEachTypeOpensItsItem() throws Exception {
    synchronized (server.store()) { // u1's unread notifications: the three newest and the oldest (m1)
      for (JSONObject msg : server.store().findAll("messages", "userId", "u1")) {
        // Every other message of u1 is marked read, so exactly m1, m20, m21 and m22 are unread.
        Store.set(msg, "read", !msg.getString("id").matches("m(1|20|21|22)"));
      }
    }
    useGarden("g1");
    loginAs("u1");
    ShequMainActivity m = messageTab(R.id.notification);
    RefreshableListView notifications = (RefreshableListView) m.findViewById(R.id.pull_refresh_list2);
    ListView list = notifications.getRefreshableView();
    waitFor(() -> list.getAdapter().getCount() == 20);
    // Of the four unread, the three newest are on the first page of 20 and stop counting once
    // shown, leaving m1's 1.
    assertEquals(1, UserSession.getNotificationRemain()); // m1 is on the second page
    assertEquals("1", badge(m, R.id.badgeview_notification));
    assertEquals("您有一个快件已到南门快递柜", text(row(list, 0), R.id.content));

    list.setSelection(19);
    shadowOf(Looper.getMainLooper()).idle();
    pull(notifications, false);
    // The second page holds the last 2 of u1's 22 messages, m1 among them, so the count reaches 0
    // and the badge disappears.
    waitFor(() -> list.getAdapter().getCount() == 22);
    assertEquals(0, UserSession.getNotificationRemain());
    assertNull(badge(m, R.id.badgeview_notification));

    // Each business type opens its own screen with its own extra key; type 4 also passes an int
    // type of 1.
    assertEquals(".activity.mainten.MaintenInfoActivity BX20240506001", target(tapMessage(m, list, 0), "order_no"));
    assertEquals(".activity.MySuggestionInfoActivity s11", target(tapMessage(m, list, 1), "suggestion_id"));
    assertEquals(".activity.OpenExpressActivity e6", target(tapMessage(m, list, 2), "extra_express_id"));
    Intent report = tapMessage(m, list, 4);
    assertEquals(".activity.MyReportInfoActivity v12", target(report, "report_id"));
    assertEquals(1, report.getIntExtra("type", 0));
  }

  @Test
  public void unreadNotificationsChooseTheirListAndALostSessionAsksToLogInAgain() throws Exception {
    useGarden("g1");
    loginAs("u1");
    UserSession.updateNotificationRemain(0, 3); // as a push said
    // No list id is given, so the tab chooses, and it opens notifications because the pushed count
    // is above zero.
    ShequMainActivity m = messageTab(0);
    assertTrue(((RadioButton) m.findViewById(R.id.notification)).isChecked());
    assertEquals(View.VISIBLE, m.findViewById(R.id.pull_refresh_list2).getVisibility());
    ListView replies = ((RefreshableListView) m.findViewById(R.id.pull_refresh_list1)).getRefreshableView();
    waitFor(() -> !UserSession.getNotificationData().getItems().isEmpty());

    m.findViewById(R.id.feedback).performClick();
    assertEquals(View.VISIBLE, m.findViewById(R.id.pull_refresh_list1).getVisibility());
    waitFor(() -> replies.getAdapter().getCount() == 20);
    // Calls are counted once both lists have loaded; switching back and forth must send no new
    // request, since each list was loaded moments ago.
    int calls = server.calls().size();
    m.findViewById(R.id.notification).performClick(); // loaded a moment ago: kept
    m.findViewById(R.id.feedback).performClick();
    assertEquals(calls, server.calls().size());

    // With u1's sessions gone, the pull-down refresh of the replies sends a request that fails on
    // its token.
    server.store().dropSessions("u1"); // the session ends on the server
    pull(m.findViewById(R.id.pull_refresh_list1), true);
    // That failure logs the user out and shows a dialog with the token-expired message.
    waitFor(() -> !UserSession.isLoggedIn());
    View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
    assertEquals(m.getString(R.string.token_expired), text(dialog, R.id.tq_dialog_msg));
    dialog.findViewById(R.id.tq_dialog_ok).performClick();
    Intent home = started(m);
    assertEquals("tab_main", home.getStringExtra("target"));
    assertEquals(ShequMainActivity.class.getName(), home.getComponent().getClassName());
    // Confirming goes home: the main activity with target tab_main and CLEAR_TOP set, so
    // activities above it in the task are dropped.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
  }

  @Test
  public void offlineTheListSaysSoAndAnEmptyListSaysItIsEmpty() throws Exception {
    useGarden("g1");
    loginAs("u3"); // no notifications
    // Offline before opening, the notifications list shows the network-unavailable text in its
    // error view instead of rows.
    online(false);
    ShequMainActivity m = messageTab(R.id.notification);
    View list = m.findViewById(R.id.pull_refresh_list2);
    assertEquals(m.getString(R.string.errcode_network_unavailable), text(list, R.id.error_text));

    online(true);
    // Back online, a pull-down refresh loads u3's empty list, so the same error view switches to
    // the no-notification text and the count stays 0.
    pull(list, true);
    waitFor(() -> m.getString(R.string.no_notification_data).equals(text(list, R.id.error_text)));
    assertEquals(0, UserSession.getNotificationRemain());
  }
}
