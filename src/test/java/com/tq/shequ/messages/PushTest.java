/*
 * Covers the push flow end to end. A push is delivered as the push library's MESSAGE broadcast.
 * The test then checks the notification posted under a fixed id, the intent wrapped in that
 * notification's PendingIntent, and the screens the main activity opens once that intent fires.
 * Arrival and open receipts reach the server store asynchronously, so they are polled. Binding
 * data and any receipts still pending live in the app's shared preferences. The tests switch the
 * network and the foreground task to choose between notifying now, showing only a badge, or
 * sending the receipts later.
 */
package com.tq.shequ.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.baidu.android.pushservice.PushManager;
import com.tq.shequ.R;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.UserSession;
import com.tq.shequ.model.Shop;
import com.tq.shequ.msg.PushUtil;
import com.tq.stub.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

/** Jobs 4-6: binding to the push service, the pushed messages and their notifications, push receipts. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends MessagesTestBase {

  /**
   * Holds the push binding, the garden push tag, and the ids of receipts not yet sent
   * ("push_arrive", "push_open").
   */
  private static SharedPreferences prefs() {
    return app().getPrefs();
  }

  /**
   * Returns the notification posted under this id, or null. Ids seen here: 101 unread count, 112
   * feedback count, 106 and 105 group messages, 103 notice.
   */
  private static Notification notification(int id) {
    return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
  }

  /** Taps the notification: its PendingIntent fires. */
  private static void tap(Notification n) throws Exception {
    // Firing the PendingIntent only queues its work. Idling the main looper lets the resulting
    // activity start be recorded.
    n.contentIntent.send();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String now() {
    // Count pushes carry a "time" field in the format Store.compact produces.
    return Store.compact(System.currentTimeMillis());
  }

  /** A group message (type 2) for garden g1; msgType names the screen it opens. */
  private static String groupMessage(String id, int msgType, String ext) {
    // id and ext are pasted into the JSON unescaped, so they must not contain quotes or
    // backslashes.
    return "{\"type\":2,\"groudId\":\"g1\",\"content\":{\"id\":\"" + id + "\",\"title\":\"话题\",\"msgContent\":\"有新话题\","
        + "\"extContent\":\"" + ext + "\",\"msgType\":" + msgType + "}}";
  }

  private static JSONObject receipt(String msgId) {
    // The store is read under its own lock, as the other writes in this class are. find returns
    // null until the receipt arrives.
    synchronized (server.store()) {
      return server.store().find("pushReceipts", "msgId", msgId);
    }
  }

  private static ActivityController<ShequMainActivity> home() {
    ActivityController<ShequMainActivity> home =
        Robolectric.buildActivity(ShequMainActivity.class, new Intent(app(), ShequMainActivity.class)).setup();
    waitForReplies(); // the main screen's own requests (e.g. the update check) are answered before a push
    return home;
  }

  @Test
  public void bindingStoresThePushIdChannelAndGardenTagAndTheyGoWithTheGarden() throws Exception {
    PushUtil.unbind(app()); // a fresh install, as the guide starts it
    useGarden("g1");
    loginAs("u1");
    synchronized (server.store()) {
      // Clearing pushId lets the later wait detect the app uploading the binding again.
      Store.set(server.store().user("u1"), "pushId", null);
    }
    Shop chosen = app().getCurrentGarden();
    ActivityController<ShequMainActivity> main = home();
    waitFor(() -> app().getCurrentGarden() != chosen); // the garden's info came back
    // The stored binding holds the push library's user and channel ids. The channel id is kept as
    // a long.
    assertEquals(PushManager.USER_ID, PushUtil.getPushId(app()));
    assertEquals(Long.parseLong(PushManager.CHANNEL_ID), PushUtil.getChannelId(app()));
    // The tag is "garden" followed by the garden id, so garden g1 gives "gardeng1".
    assertEquals("gardeng1", prefs().getString("push_tag", null));

    useGarden("g2"); // the user moves to another garden and comes back to the main screen
    main.pause().resume();
    // The upload happens in the background, so the test polls until pushId reappears on the user
    // record.
    waitFor(() -> Store.str(server.store().user("u1"), "pushId") != null);
    JSONObject user = server.store().user("u1");
    assertEquals(PushManager.USER_ID, Store.str(user, "pushId"));
    assertEquals("g2", Store.str(user, "gardenId"));
    assertEquals(PushManager.CHANNEL_ID, Store.str(user, "channelId"));
    // The tag change is applied on the main looper, so the looper is drained before checking it.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("gardeng2", prefs().getString("push_tag", null));
  }

  @Test
  public void pushedCountsAndMessagesPostNotificationsAndATapOpensItsScreen() throws Exception {
    useGarden("g1");
    loginAs("u1");
    // A type 0 push addressed to the logged-in user sets the unread-notification count from
    // "remain".
    push("{\"type\":0,\"time\":\"" + now() + "\",\"userId\":\"u1\",\"content\":{\"remain\":3}}");
    assertEquals(3, UserSession.getNotificationRemain());
    Notification unread = notification(101);
    assertEquals(app().getString(R.string.format_unread_notification, 3), shadowOf(unread).getContentText());
    // The saved intent is the one messageTab builds: the message tab, on the notification list.
    Intent open = shadowOf(unread.contentIntent).getSavedIntent();
    assertEquals("tab_message", open.getStringExtra("target"));
    assertEquals(R.id.notification, open.getIntExtra("current_id", 0));
    // Type 3 does the same for the feedback count, under notification 112 and the feedback list.
    push("{\"type\":3,\"time\":\"" + now() + "\",\"userId\":\"u1\",\"content\":{\"remain\":2}}");
    assertEquals(2, UserSession.getFeedbackRemain());
    assertEquals(R.id.feedback, shadowOf(notification(112).contentIntent).getSavedIntent().getIntExtra("current_id", 0));

    push(groupMessage("p1", 1, "t1")); // a new topic
    Notification topic = notification(106);
    assertEquals("话题", shadowOf(topic).getContentTitle());
    // The arrival receipt is sent without any tap and stamped with arrivedAt.
    waitFor(() -> receipt("p1") != null);
    assertNotNull(Store.str(receipt("p1"), "arrivedAt"));

    // This notice's "groudId" carries the tag form "gardeng1", while group messages carry the bare
    // "g1".
    push("{\"type\":1,\"groudId\":\"gardeng1\",\"content\":{\"id\":\"n1\",\"title\":\"停水通知\"}}"); // a later notice
    assertNotNull(notification(103));
    tap(topic); // the older notification's tap, with the app not running: the main screen opens, then the topic
    Intent mainIntent = shadowOf(app()).getNextStartedActivity();
    assertEquals(ShequMainActivity.class.getName(), mainIntent.getComponent().getClassName());
    ShequMainActivity main = Robolectric.buildActivity(ShequMainActivity.class, mainIntent).setup().get();
    Intent topicScreen = started(main);
    assertEquals(".activity.forum.TopicInfoActivity t1",
        topicScreen.getComponent().getShortClassName() + " " + topicScreen.getStringExtra("topic_id"));
    // The open receipt is recorded only after the topic screen has been reached through the tap.
    waitFor(() -> Store.str(receipt("p1"), "openedAt") != null);
  }

  @Test
  public void aNoticeWithPopupShowsItOverTheAppAndItsViewButtonOpensTheNotice() throws Exception {
    useGarden("g1");
    loginAs("u1");
    ShequMainActivity main = home().get();
    // With "popup":1 the notice is also shown as an overlay window, besides the notification.
    push("{\"type\":1,\"groudId\":\"gardeng1\",\"content\":{\"id\":\"n1\",\"title\":\"停水通知\","
        + "\"noticeTypeName\":\"物业公告\",\"popup\":1}}");
    // The notice notification's title is the current garden's name, not the notice title.
    assertEquals("翠苑一区", shadowOf(notification(103)).getContentTitle());
    WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
    // The popup is the most recently added window.
    java.util.List<View> windows = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    View popup = windows.get(windows.size() - 1);
    assertEquals("物业公告", text(popup, R.id.title));
    assertEquals("停水通知", text(popup, R.id.message));

    popup.findViewById(R.id.view).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent notice = started(main);
    assertEquals(".activity.NoticeInfoActivity n1",
        notice.getComponent().getShortClassName() + " " + notice.getStringExtra("notice_info_id"));
  }

  @Test
  public void pushesForAnotherUserOrGardenAreIgnoredAndNoneIsPostedOverTheApp() throws Exception {
    useGarden("g1");
    loginAs("u1");
    // The count push names user u2, and the group message names garden g2. Both are dropped, so
    // the count stays 0 and nothing is posted.
    push("{\"type\":0,\"time\":\"" + now() + "\",\"userId\":\"u2\",\"content\":{\"remain\":5}}");
    push(groupMessage("p3", 1, "t1").replace("\"g1\"", "\"g2\""));
    assertEquals(0, UserSession.getNotificationRemain());
    assertNull(notification(101));
    assertNull(notification(106));

    // A task whose top activity is the main screen makes the app count as in the foreground. In
    // that state a count push updates the badge instead of notifying.
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    task.topActivity = new android.content.ComponentName(app(), ShequMainActivity.class);
    shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    ShequMainActivity main = home().get();
    push("{\"type\":0,\"time\":\"" + now() + "\",\"userId\":\"u1\",\"content\":{\"remain\":120}}");
    // Counts above 99 are shown as "99+"; 120 becomes "99+".
    assertEquals("99+", badge(main, R.id.tab_message)); // the count shows on the tab, with no notification
    assertNull(notification(101));
  }

  @Test
  public void receiptsOfPushesArrivedOrOpenedOfflineAreSentLater() throws Exception {
    useGarden("g1");
    loginAs("u1");
    // While offline, receipts are not sent. Their message id is kept in the preferences instead.
    online(false);
    push(groupMessage("p2", 0, ""));
    assertEquals("p2", prefs().getString("push_arrive", null));
    // A group message with msgType 0 opens the topic group screen through the main screen.
    tap(notification(105));
    ActivityController<ShequMainActivity> main =
        Robolectric.buildActivity(ShequMainActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
    assertEquals(".activity.forum.TopicGroupActivity", started(main.get()).getComponent().getShortClassName());
    assertEquals("p2", prefs().getString("push_open", null));
    // Neither receipt has reached the server yet.
    assertNull(receipt("p2"));

    online(true);
    // Resuming with the network back sends both pending receipts and then clears their preference
    // keys.
    main.pause().resume();
    waitFor(() -> receipt("p2") != null && Store.str(receipt("p2"), "openedAt") != null
        && Store.str(receipt("p2"), "arrivedAt") != null);
    assertNull(prefs().getString("push_arrive", null));
    assertNull(prefs().getString("push_open", null));
  }
}
