/*
 * Walks each forum job through Robolectric screens against the test server: the group grid, the
 * topic list, creating a topic, search, topic detail with floors, floor replies, deletion and the
 * user's own posts. It then checks the error rules those jobs rest on. Small private helpers open
 * activities from intents, read started intents, unwrap lists to data rows and tap dialog buttons.
 * await wraps waitFor so that a timeout reports every server path called and the latest toast.
 * Most tests read results back from the server store by id, and several count calls by request
 * path to prove that a request was or was not sent.
 */
package com.tq.shequ.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.shequ.AppTestBase;
import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.MyForumActivity;
import com.tq.shequ.activity.forum.CreateTopicActivity;
import com.tq.shequ.activity.forum.SearchTopicActivity;
import com.tq.shequ.activity.forum.TopicFloorInfoActivity;
import com.tq.shequ.activity.forum.TopicFloorInfoActivity2;
import com.tq.shequ.activity.forum.TopicGroupActivity;
import com.tq.shequ.activity.forum.TopicInfoActivity;
import com.tq.shequ.activity.forum.TopicListActivity;
import com.tq.shequ.image.ChooseImageActivity;
import com.tq.stub.server.ForumData;
import com.tq.stub.server.Store;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest extends AppTestBase {

  // ---- helpers ---------------------------------------------------------------------------------------------

  private static <T extends Activity> T open(Class<T> type, Intent intent) {
    // Unlike CarpoolListTest.open, this does not check the intent's target; callers pass in
    // intents that started has already checked.
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  private static Activity parent() {
    return Robolectric.buildActivity(Activity.class).setup().get();
  }

  /** The intent the activity started last, checked to target the given screen. */
  private static Intent started(Activity from, Class<?> target) {
    // getNextStartedActivity consumes the intent it returns. Each call therefore checks the next
    // start in order, and a missing start fails with nothing started.
    Intent i = shadowOf(from).getNextStartedActivity();
    assertNotNull("nothing started", i);
    assertEquals(target.getName(), i.getComponent().getClassName());
    return i;
  }

  private static ListView list(Activity a, int id) {
    View v = a.findViewById(id);
    // Unwraps the refreshable wrapper to the ListView that holds the adapter, as in the carpool
    // tests.
    return v instanceof RefreshableListView ? ((RefreshableListView) v).getRefreshableView() : (ListView) v;
  }

  private static ListAdapter rows(ListView list) {
    ListAdapter a = list.getAdapter();
    // The header/footer wrapper is skipped, so counts and positions cover data rows only.
    return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
  }

  private static View row(ListView list, int position) {
    return rows(list).getView(position, null, list);
  }

  private static String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private static String str(int id, Object... args) {
    // Formats string resources with arguments from the application context, so the expected text
    // is the same for any screen or dialog.
    return RuntimeEnvironment.getApplication().getString(id, args);
  }

  private static void click(Activity a, int id) {
    a.findViewById(id).performClick();
  }

  private static void type(Activity a, int id, String value) {
    ((EditText) a.findViewById(id)).setText(value);
  }

  private static String toast() {
    return ShadowToast.getTextOfLatestToast();
  }

  /** Taps a button of the latest dialog (the confirm dialogs, the camera / gallery menu). */
  private static void tapDialog(int id) {
    // Uses the dialog shown most recently. The tap before this one must have opened the dialog
    // that holds the id.
    ShadowDialog.getLatestDialog().findViewById(id).performClick();
  }

  /** Tap image_add, then "gallery" in the menu, and return one picture from ChooseImageActivity. */
  private static void pickPicture(Activity a) throws Exception {
    click(a, R.id.image_add);
    tapDialog(R.id.gallery);
    // The gallery item must have started ChooseImageActivity. Its result is then faked with one
    // picture path under result_datas.
    Intent chooser = started(a, ChooseImageActivity.class);
    ArrayList<String> paths = new ArrayList<>();
    paths.add(picture(null));
    shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result_datas", paths));
  }

  private static void await(java.util.function.BooleanSupplier c) {
    try {
      waitFor(c);
    } catch (AssertionError e) {
      // The original timeout is kept as the cause, and the server's call log and the last toast
      // are added to the message.
      throw new AssertionError("calls " + server.calls() + " toast " + toast(), e);
    }
  }

  /**
   * The topic screen as TopicInfoActivity.start opens it, once it shows the topic: its floors may come first,
   * and a user taps only what the screen shows.
   */
  private static TopicInfoActivity topic(Activity p, String topicId, String floorId) {
    TopicInfoActivity.start(p, topicId, floorId);
    TopicInfoActivity a = open(TopicInfoActivity.class, started(p, TopicInfoActivity.class));
    // Waits on the topic title in the decor view, because the floor rows may be filled before it.
    await(() -> text(a.getWindow().getDecorView(), R.id.topic_title).length() > 0);
    return a;
  }

  private static JSONObject record(String table, String id) {
    // Reads under the store's monitor. Deleted records come back null, which the deletion tests
    // assert.
    synchronized (server.store()) {
      return server.store().find(table, id);
    }
  }

  /**
   * Counts exact matches of one path in the server's call log. Taking the count before and after a
   * step tells how many requests that step sent.
   */
  private static int calls(String path) {
    int n = 0;
    for (String p : server.calls()) {
      if (p.equals(path)) {
        n++;
      }
    }
    return n;
  }

  // ---- jobs ------------------------------------------------------------------------------------------------

  /** The group grid; a cell opens its topics, the search button opens topic search. */
  @Test
  public void groupGridOpensTopicsAndSearch() throws Exception {
    useGarden("g1");
    Activity p = parent();
    TopicGroupActivity a = open(TopicGroupActivity.class, new Intent(p, TopicGroupActivity.class));
    ListView grid = list(a, R.id.pull_refresh_list);
    // Each grid row holds two cells, item_first and item_second. The second cell's total is
    // formatted from 21.
    await(() -> rows(grid).getCount() == 2);
    View first = row(grid, 0);
    assertEquals("邻里闲聊", text(first.findViewById(R.id.item_first), R.id.topic_group_name));
    View second = first.findViewById(R.id.item_second);
    assertEquals("二手交易", text(second, R.id.topic_group_name));
    assertEquals(str(R.string.topic_group_total_format, 21), text(second, R.id.topic_group_total));

    // A tap on the second cell passes its group id grp2 and its name on to the topic list.
    second.performClick();
    Intent topics = started(a, TopicListActivity.class);
    assertEquals("grp2", topics.getStringExtra("topic_group_id"));
    assertEquals("二手交易", topics.getStringExtra("topic_group_name"));

    click(a, R.id.action_search);
    started(a, SearchTopicActivity.class);
  }

  /** The topic list pages by 20, refreshes, opens a topic, and starts a new topic in its group. */
  @Test
  public void topicListPagesRefreshesAndStartsANewTopic() throws Exception {
    useGarden("g1");
    loginAs("u1");
    Activity p = parent();
    TopicListActivity.start(p, "grp2", "二手交易");
    TopicListActivity a = open(TopicListActivity.class, started(p, TopicListActivity.class));
    assertEquals("二手交易", text(a.getWindow().getDecorView(), R.id.action_title));
    ListView list = list(a, R.id.pull_refresh_list);
    // Topics come in pages of 20. Selecting past the last row loads the next page, which holds one
    // topic: 21 in all.
    await(() -> rows(list).getCount() == 20);
    View top = row(list, 0);
    assertEquals("出一辆儿童自行车", text(top, R.id.topic_title));
    assertEquals("李四", text(top, R.id.topic_nick));

    list.setSelection(rows(list).getCount());
    await(() -> rows(list).getCount() == 21);

    list.setSelection(0);
    // The refresh is proven by exactly one more /noteTopicList call and by the list returning to
    // 20 rows.
    int before = calls("/noteTopicList");
    a.onPullDownToRefresh((RefreshableListView) a.findViewById(R.id.pull_refresh_list));
    await(() -> calls("/noteTopicList") == before + 1 && rows(list).getCount() == 20);

    row(list, 1).findViewById(R.id.listitem).performClick();
    // Row 1's item opens topic t6.
    assertEquals("t6", started(a, TopicInfoActivity.class).getStringExtra("topic_id"));

    // The compose action passes the list's group id to CreateTopicActivity.
    click(a, R.id.action_edit);
    assertEquals("grp2", started(a, CreateTopicActivity.class).getStringExtra("group_id"));
  }

  /** A user without nick sets one in the list header, then a profile photo. */
  @Test
  public void headerPanelSetsNickThenPhoto() throws Exception {
    useGarden("g1");
    loginAs("u7");
    Activity p = parent();
    TopicListActivity.start(p, "grp1", "邻里闲聊");
    TopicListActivity a = open(TopicListActivity.class, started(p, TopicListActivity.class));
    View nick = a.findViewById(R.id.nick);
    // u7 has no nick, so the panel shows the nick field, and the button reads commit.
    assertEquals(View.VISIBLE, nick.getVisibility());
    assertEquals(str(R.string.commit), text(a.getWindow().getDecorView(), R.id.commit));

    type(a, R.id.nick, "小七");
    click(a, R.id.commit);
    // The session nick changes only after the request returns, so the wait is on UserSession. The
    // record and the panel are checked after that.
    await(() -> "小七".equals(UserSession.getUserNick()));
    assertEquals("小七", Store.str(record("users", "u7"), "nickName"));
    assertEquals(View.GONE, nick.getVisibility());
    assertEquals(View.VISIBLE, a.findViewById(R.id.photo_hint).getVisibility());

    // The same button now asks for a photo. Its gallery item starts ACTION_GET_CONTENT, and the
    // faked result carries an 80 by 80 bitmap under data.
    click(a, R.id.commit);
    tapDialog(R.id.gallery);
    Intent pick = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    Bitmap photo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
    shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    // Once the photo is uploaded, the session head equals the stored logo and the whole panel
    // hides.
    await(() -> UserSession.getUserHead() != null);
    assertEquals(UserSession.getUserHead(), Store.str(record("users", "u7"), "logo"));
    assertEquals(View.GONE, a.findViewById(R.id.panels).getVisibility());
  }

  /** A topic with title, content and a picture; an empty content is refused first. */
  @Test
  public void createTopicWithPictureAfterEmptyContentIsRefused() throws Exception {
    useGarden("g1");
    loginAs("u1");
    Activity p = parent();
    CreateTopicActivity.start(p, "grp3");
    CreateTopicActivity a = open(CreateTopicActivity.class, started(p, CreateTopicActivity.class));
    type(a, R.id.topic_title, "有人捡到一只小狗吗");
    // A title without content is refused on the screen, with a toast and no /addNoteTopic call.
    int sent = calls("/addNoteTopic");
    click(a, R.id.action_right);
    assertEquals(str(R.string.complete_topic_data), toast());
    assertEquals(sent, calls("/addNoteTopic"));

    type(a, R.id.topic_content, "白色的，很乖。");
    pickPicture(a);
    click(a, R.id.action_right);
    // On success the screen finishes and opens the new topic. The body is stored as the topic's
    // first floor, with the picture path in imgs.
    await(a::isFinishing);
    assertEquals(str(R.string.create_topic_success), toast());
    String id = started(a, TopicInfoActivity.class).getStringExtra("topic_id");
    JSONObject topic = record("topics", id);
    assertEquals("有人捡到一只小狗吗", Store.str(topic, "title"));
    assertEquals("grp3", Store.str(topic, "groupId"));
    JSONObject body = ForumData.floors(server.store(), "topicId", id).get(0);
    assertEquals("白色的，很乖。", Store.str(body, "content"));
    assertEquals(1, Store.strings(body, "imgs").size());
  }

  /** Keyword search with paging of 10; a result opens its topic. */
  @Test
  public void searchTopicsByKeywordPagesAndOpensAResult() throws Exception {
    useGarden("g1");
    SearchTopicActivity a = open(SearchTopicActivity.class, new Intent(parent(), SearchTopicActivity.class));
    type(a, R.id.search_content, "转让");
    click(a, R.id.search_btn);
    ListView list = list(a, R.id.pull_refresh_list);
    // The first page holds at least 10 matches, and the first one contains the keyword.
    await(() -> rows(list).getCount() >= 10);
    assertTrue(text(row(list, 0), R.id.topic_title).contains("转让"));

    // Selecting past the last row loads the second page of 10, for exactly 20.
    list.setSelection(rows(list).getCount());
    await(() -> rows(list).getCount() == 20);

    row(list, 0).performClick();
    assertEquals("t6", started(a, TopicInfoActivity.class).getStringExtra("topic_id"));
  }

  /** Opened at a floor, the header loads the earlier floors; opened plainly, the footer the later. */
  @Test
  public void topicDetailPagesFloorsBothWays() throws Exception {
    useGarden("g1");
    Activity p = parent();
    // Opened at f8, the first page starts at floor 8 and holds 5 floors. The header loads the 7
    // before them, 5 + 7 = 12, and then hides.
    TopicInfoActivity a = topic(p, "t1", "f8");
    ListView list = list(a, R.id.pull_refresh_list);
    await(() -> rows(list).getCount() == 5);
    assertEquals(str(R.string.format_layer, 8), text(row(list, 0), R.id.floor_layer));
    assertEquals("小区南门的樱花开了", text(a.getWindow().getDecorView(), R.id.topic_title));
    View header = a.findViewById(R.id.layout_header);
    assertEquals(View.VISIBLE, header.getVisibility());
    header.performClick();
    await(() -> rows(list).getCount() == 12);
    assertEquals(str(R.string.format_layer, 1), text(row(list, 0), R.id.floor_layer));
    assertEquals(View.GONE, header.getVisibility());

    // Opened plainly, 10 floors come first. The footer loads the last 2 and then shows
    // topic_no_more.
    TopicInfoActivity b = topic(p, "t1", null);
    ListView list2 = list(b, R.id.pull_refresh_list);
    await(() -> rows(list2).getCount() == 10);
    click(b, R.id.layout_footer);
    await(() -> rows(list2).getCount() == 12);
    assertEquals(str(R.string.topic_no_more), text(b.getWindow().getDecorView(), R.id.foot_text));
  }

  /** A floor with text, an emoticon from the panel and a picture. */
  @Test
  public void postFloorWithTextEmoticonAndPicture() throws Exception {
    useGarden("g1");
    loginAs("u1");
    Activity p = parent();
    TopicInfoActivity a = topic(p, "t27", null);
    ListView list = list(a, R.id.pull_refresh_list);
    await(() -> rows(list).getCount() == 1);
    click(a, R.id.open_input_layout);
    type(a, R.id.content, "已经提醒物业了");
    click(a, R.id.button_expression);
    // The emoticon grid is found by walking the pager's view tree, and item 0 inserts the first
    // emoticon name.
    AdapterView<?> grid = findGrid(a.findViewById(R.id.layout_viewpager));
    grid.performItemClick(null, 0, 0);
    click(a, R.id.button_picture);
    pickPicture(a);
    click(a, R.id.button_send);
    // The stored floor's content puts the emoticon before the typed text and carries one image
    // path.
    await(() -> rows(list).getCount() == 2);
    assertEquals(str(R.string.create_floor_success), toast());
    JSONObject floor = ForumData.floors(server.store(), "topicId", "t27").get(1);
    String emoticon = com.tq.shequ.util.ExpressionUtil.EXPRESSION_NAMES[0];
    assertEquals(emoticon + "已经提醒物业了", Store.str(floor, "content"));
    assertEquals(1, Store.strings(floor, "imgs").size());
  }

  /**
   * Searches depth-first, children in order. It returns the view itself if it is an AdapterView,
   * and null if there is none at or below it.
   */
  private static AdapterView<?> findGrid(View v) {
    if (v instanceof AdapterView) {
      return (AdapterView<?>) v;
    }
    if (v instanceof android.view.ViewGroup) {
      android.view.ViewGroup g = (android.view.ViewGroup) v;
      for (int i = 0; i < g.getChildCount(); i++) {
        AdapterView<?> found = findGrid(g.getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** The author deletes a floor (popup, confirm) and then the whole topic (confirm). */
  @Test
  public void authorDeletesAFloorAndATopicAfterConfirming() throws Exception {
    useGarden("g1");
    loginAs("u1");
    Activity p = parent();
    TopicInfoActivity a = topic(p, "t5", null);
    ListView list = list(a, R.id.pull_refresh_list);
    await(() -> rows(list).getCount() == 4);
    // The reply button on the author's own floor opens a popup that offers pop_delete.
    row(list, 2).findViewById(R.id.reply).performClick();
    View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    assertEquals(View.VISIBLE, popup.findViewById(R.id.pop_delete).getVisibility());
    popup.findViewById(R.id.pop_delete).performClick();
    // Tapping tq_dialog_cancel in the confirm dialog goes on with the deletion. The row count
    // drops from 4 to 3, and record f20 is gone.
    tapDialog(R.id.tq_dialog_cancel);
    await(() -> rows(list).getCount() == 3);
    assertEquals(str(R.string.delete_topic_floor_success), toast());
    assertNull(record("floors", "f20"));

    TopicInfoActivity b = topic(p, "t28", null);
    View delete = b.findViewById(R.id.topic_delete);
    // The topic's delete button shows once the topic is loaded for its author.
    await(() -> delete.getVisibility() == View.VISIBLE);
    delete.performClick();
    // The topic's confirm dialog is answered with its middle button. The screen then finishes and
    // the topic record is gone.
    tapDialog(R.id.tq_dialog_middle);
    await(b::isFinishing);
    assertEquals(str(R.string.delete_topic_success), toast());
    assertNull(record("topics", "t28"));
  }

  /** A floor's replies from its "more" link; a reply to the floor, then to a reply, which is deleted. */
  @Test
  public void floorRepliesPageAndAnswerTheFloorOrAReply() throws Exception {
    useGarden("g1");
    loginAs("u2");
    Activity p = parent();
    TopicInfoActivity a = topic(p, "t5", null);
    ListView floors = list(a, R.id.pull_refresh_list);
    await(() -> rows(floors).getCount() >= 3);
    View f19 = row(floors, 1);
    // The preview of floor f19 reports 21 replies left. Its more link opens the floor's reply
    // screen.
    assertEquals(str(R.string.format_reply_remain, 21), text(f19, R.id.reply_remain));
    f19.findViewById(R.id.reply_more).performClick();
    TopicFloorInfoActivity b = open(TopicFloorInfoActivity.class, started(a, TopicFloorInfoActivity.class));
    ListView replies = list(b, R.id.list_reply);
    // 22 replies come first, and the footer reports 1 remaining. The footer loads it, 23 in all,
    // and then shows topic_no_more.
    await(() -> rows(replies).getCount() == 22);
    assertEquals(str(R.string.format_reply_remain, 1), text(b.getWindow().getDecorView(), R.id.foot_text));
    click(b, R.id.layout_footer);
    await(() -> rows(replies).getCount() == 23);
    assertEquals(str(R.string.topic_no_more), text(b.getWindow().getDecorView(), R.id.foot_text));

    type(b, R.id.content, "我也想申请一个");
    click(b, R.id.button_send);
    await(() -> rows(replies).getCount() == 24);
    assertEquals(str(R.string.create_floor_success), toast());
    List<JSONObject> all = ForumData.floorReplies(server.store(), "f19");
    // Sent with no reply selected, the new reply, the 24th, has no replyToId.
    assertNull(Store.str(all.get(23), "replyToId"));

    // Tapping row 1 targets that reply and prefills format_reply. The stored answer keeps its id,
    // r5, as replyToId.
    row(replies, 1).performClick();
    EditText input = (EditText) b.findViewById(R.id.content);
    assertEquals(str(R.string.format_reply, "李四"), input.getText().toString());
    input.append("三楼物业");
    click(b, R.id.button_send);
    await(() -> rows(replies).getCount() == 25);
    JSONObject answer = ForumData.floorReplies(server.store(), "f19").get(24);
    assertEquals("r5", Store.str(answer, "replyToId"));

    // Deleting the answer just sent, at row 24, removes its record from the store.
    row(replies, 24).findViewById(R.id.reply_delete).performClick();
    tapDialog(R.id.tq_dialog_cancel);
    await(() -> rows(replies).getCount() == 24);
    assertEquals(str(R.string.delete_topic_reply_success), toast());
    assertNull(record("floorReplies", Store.str(answer, "id")));

    row(replies, 23).performClick(); // the reply being answered is deleted: the answer goes to the floor
    row(replies, 23).findViewById(R.id.reply_delete).performClick();
    tapDialog(R.id.tq_dialog_cancel);
    await(() -> rows(replies).getCount() == 23);
    // The text prefilled for the deleted target is sent as is, and the reply is stored with no
    // replyToId.
    click(b, R.id.button_send);
    await(() -> rows(replies).getCount() == 24);
    assertNull(Store.str(ForumData.floorReplies(server.store(), "f19").get(23), "replyToId"));
  }

  /** My topics and my replies, refreshed and paged; rows open the topic or the floor of the reply. */
  @Test
  public void myForumTabsPageAndRowsOpenTopicOrFloor() throws Exception {
    useGarden("g1");
    loginAs("u1");
    Activity p = parent();
    int sent = calls("/myNoteTopics");
    // Starts the screen on the my_topic tab.
    MyForumActivity.start(p, R.id.my_topic);
    MyForumActivity a = open(MyForumActivity.class, started(p, MyForumActivity.class));
    ListView topics = list(a, R.id.pull_refresh_list1);
    await(() -> rows(topics).getCount() == 10);
    // Selecting past the last row fetches the second page.
    topics.setSelection(rows(topics).getCount()); // scrolled to the last row: the next page follows
    await(() -> rows(topics).getCount() > 10);
    // Two /myNoteTopics calls since the start: the first page and the next one.
    assertEquals(2, calls("/myNoteTopics") - sent);
    topics.setSelection(0); // a pull-down starts at the top
    int before = calls("/myNoteTopics");
    a.onPullDownToRefresh((RefreshableListView) a.findViewById(R.id.pull_refresh_list1));
    // A refresh sends another call and brings the list back to the first page of 10.
    await(() -> calls("/myNoteTopics") > before && rows(topics).getCount() == 10);
    View top = row(topics, 0);
    top.findViewById(R.id.listitem).performClick();
    Intent topic = started(a, TopicInfoActivity.class);
    // The tapped row's title matches the stored title of the topic it opens.
    assertEquals(text(top, R.id.topic_title), Store.str(record("topics", topic.getStringExtra("topic_id")), "title"));

    // The reply tab shows the second list. Rows are then searched for one known content, because
    // its position across pages is not fixed.
    click(a, R.id.my_reply);
    ListView replies = list(a, R.id.pull_refresh_list2);
    assertEquals(View.VISIBLE, a.findViewById(R.id.pull_refresh_list2).getVisibility());
    await(() -> rows(replies).getCount() >= 10);
    replies.setSelection(rows(replies).getCount());
    await(() -> rows(replies).getCount() >= 20);
    View mine = null;
    for (int i = 0; i < rows(replies).getCount() && mine == null; i++) {
      View r = row(replies, i);
      if (text(r, R.id.content).equals("车位问题第23条讨论")) {
        mine = r;
      }
    }
    assertNotNull(mine);
    assertTrue(text(mine, R.id.feed_topic).startsWith(str(R.string.header_feed_floor)));
    // A reply row opens the floor screen at that reply, passing the topic, floor and reply ids t5,
    // f19 and r26.
    mine.findViewById(R.id.listitem).performClick();
    Intent floor = started(a, TopicFloorInfoActivity2.class);
    assertEquals("t5", floor.getStringExtra("topic_id"));
    assertEquals("f19", floor.getStringExtra("floor_id"));
    assertEquals("r26", floor.getStringExtra("reply_id"));
  }

  /** A floor opened by ids at a reply pages earlier replies from its header and links back to the topic. */
  @Test
  public void floorOpenedByIdsPagesBackAndLinksToItsTopic() throws Exception {
    useGarden("g1");
    loginAs("u1");
    Activity p = parent();
    TopicFloorInfoActivity2.start(p, "t5", "f19", "r26");
    TopicFloorInfoActivity2 b = open(TopicFloorInfoActivity2.class, started(p, TopicFloorInfoActivity2.class));
    ListView list = list(b, R.id.list_reply);
    View header = b.findViewById(R.id.layout_header);
    await(() -> rows(list).getCount() >= 1 && header.getVisibility() == View.VISIBLE
        && text(b.getWindow().getDecorView(), R.id.floor_layer).length() > 0); // the replies and the floor
    // The header shows floor f19 as the 2nd floor, and the first row is the reply the screen was
    // opened at.
    assertEquals(str(R.string.format_layer, 2), text(b.getWindow().getDecorView(), R.id.floor_layer));
    assertTrue(text(rows(list).getView(0, null, list), R.id.reply_message).endsWith("车位问题第23条讨论"));
    // The first header tap loads 20 earlier replies and the second the last 2. The header then
    // hides.
    int after = rows(list).getCount();
    header.performClick();
    await(() -> rows(list).getCount() == after + 20);
    header.performClick();
    await(() -> rows(list).getCount() == after + 22);
    assertEquals(View.GONE, header.getVisibility());

    // The right action opens the topic at this floor and finishes the floor screen.
    click(b, R.id.action_right);
    Intent back = started(b, TopicInfoActivity.class);
    assertEquals("t5", back.getStringExtra("topic_id"));
    assertEquals("f19", back.getStringExtra("floor_id"));
    assertTrue(b.isFinishing());
  }

  // ---- rules and error paths the jobs rest on --------------------------------------------------------------

  /** Code 11: the server refuses u3's topic; from then on the screens refuse topics and replies themselves. */
  @Test
  public void deniedUserIsRefusedByTheServerThenByTheScreens() throws Exception {
    useGarden("g1");
    loginAs("u3");
    Activity p = parent();
    CreateTopicActivity.start(p, "grp1");
    CreateTopicActivity a = open(CreateTopicActivity.class, started(p, CreateTopicActivity.class));
    type(a, R.id.topic_title, "标题");
    type(a, R.id.topic_content, "内容");
    click(a, R.id.action_right);
    // After the server refuses, the session's disabled flag is set. The toast shows the server's
    // text, and the create screen stays open.
    await(() -> UserSession.isFeatureDisabled());
    assertEquals("您已被禁止发言", toast());
    assertFalse(a.isFinishing());

    TopicListActivity.start(p, "grp1", "邻里闲聊");
    TopicListActivity b = open(TopicListActivity.class, started(p, TopicListActivity.class));
    // With the flag set, the list's compose action only shows topic_create_denied and starts
    // nothing.
    click(b, R.id.action_edit);
    assertEquals(str(R.string.topic_create_denied), toast());
    assertNull(shadowOf(b).getNextStartedActivity());

    TopicInfoActivity c = topic(p, "t2", null);
    type(c, R.id.content, "回复");
    // The topic screen refuses the reply itself: it shows topic_reply_denied and sends no
    // /addNoteFloor call.
    click(c, R.id.button_send);
    assertEquals(str(R.string.topic_reply_denied), toast());
    assertEquals(0, calls("/addNoteFloor"));
  }

  /** A topic that is gone shows the server's message in the error layout; an empty reply is not sent. */
  @Test
  public void missingTopicShowsTheServerMessageAndEmptyFloorIsNotSent() throws Exception {
    useGarden("g1");
    loginAs("u2");
    Activity p = parent();
    TopicInfoActivity.start(p, "t999", null);
    TopicInfoActivity a = open(TopicInfoActivity.class, started(p, TopicInfoActivity.class));
    View error = a.findViewById(R.id.error_layout);
    // An unknown topic id shows the error layout with the message the server returned.
    await(() -> error.getVisibility() == View.VISIBLE);
    assertEquals("帖子不存在或已删除", text(error, R.id.error_text));

    TopicInfoActivity b = topic(p, "t2", null);
    // Content made only of spaces is refused on the screen with complete_floor_data.
    type(b, R.id.content, "   ");
    click(b, R.id.button_send);
    assertEquals(str(R.string.complete_floor_data), toast());
  }
}
