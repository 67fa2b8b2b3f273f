/*
 * Drives the carpool detail screen and its two floor-reply screens through Robolectric, and checks
 * what they show against records read back from the test server's store. Each screen is reached as
 * the app reaches it: a launch helper is called on a bare Activity, and the intent it starts is
 * built with the open helper from CarpoolListTest. The list, rows, row and text helpers come from
 * the same class; they unwrap the header/footer adapter so that positions count data rows only.
 * Each test first waits with waitFor for the asynchronous load. It then taps a header, footer, row
 * or send button and waits again for the row count to change before asserting. Store reads hold
 * the store's monitor while they run.
 */
package com.tq.shequ.carpool;

import static com.tq.shequ.carpool.CarpoolListTest.list;
import static com.tq.shequ.carpool.CarpoolListTest.open;
import static com.tq.shequ.carpool.CarpoolListTest.row;
import static com.tq.shequ.carpool.CarpoolListTest.rows;
import static com.tq.shequ.carpool.CarpoolListTest.settle;
import static com.tq.shequ.carpool.CarpoolListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.tq.shequ.AppTestBase;
import com.tq.shequ.PhotoViewActivity;
import com.tq.shequ.R;
import com.tq.shequ.UserSession;
import com.tq.shequ.activity.carpool.CarpoolFloorInfoActivity;
import com.tq.shequ.activity.carpool.CarpoolFloorInfoActivity2;
import com.tq.shequ.activity.carpool.CarpoolInfoActivity;
import com.tq.shequ.activity.user.Login;
import com.tq.shequ.image.ChooseImageActivity;
import com.tq.shequ.model.Image;
import com.tq.shequ.util.ExpressionUtil;
import com.tq.stub.server.ForumData;

import java.util.ArrayList;
import java.util.List;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6-9 of the carpool area: the carpool's detail, its floors and their replies. */
@RunWith(RobolectricTestRunner.class)
public class CarpoolFloorsTest extends AppTestBase {

  /**
   * A ListView that has headers or footers wraps its adapter in HeaderViewListAdapter, and
   * position 0 of that wrapper is the first header. This returns the ride or floor header. The
   * cast fails if the list has neither headers nor footers.
   */
  private static View header(ListView list) {
    return ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
  }

  /**
   * The footer comes after every header and data row. With one header, 10 floors and one footer,
   * getCount() is 12 and position 11 is the footer.
   */
  private static View footer(ListView list) {
    HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
    return a.getView(a.getCount() - 1, null, list);
  }

  /** The carpool detail as CarpoolInfoActivity.launch starts it from another screen. */
  private static CarpoolInfoActivity carpool(String carpoolId, String floorId) {
    // A bare Activity that has been set up is the caller, so that its shadow records the intent
    // that launch() starts.
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    CarpoolInfoActivity.launch(from, carpoolId, floorId);
    // open checks that the intent targets CarpoolInfoActivity, then runs setup(), which carries
    // the activity through onCreate to onResume with the extras that launch() put in the intent.
    return open(CarpoolInfoActivity.class, shadowOf(from).getNextStartedActivity());
  }

  /** Waits until the screen shows the ride (its title, in the list's header) and the given number of floors. */
  private static void shows(ListView floors, int count) {
    // Both conditions are needed. The row count alone could pass while the header title is still
    // empty, whichever of the two loads ends last.
    waitFor(() -> rows(floors).getCount() == count && !text(header(floors), R.id.carpool_title).isEmpty());
  }

  private static List<JSONObject> floorsOf(String carpoolId) {
    // The list is taken while holding the store's monitor, the same lock the other readers below
    // use.
    synchronized (server.store()) {
      return ForumData.floors(server.store(), "carpoolId", carpoolId);
    }
  }

  private static List<JSONObject> repliesOf(String floorId) {
    // Same locking as floorsOf; the replies are returned for one floor id.
    synchronized (server.store()) {
      return ForumData.floorReplies(server.store(), floorId);
    }
  }

  @Test
  public void detailShowsTheRideAndPagesFloorsBothWays() throws Exception {
    // Opened at floor cf3, the first page starts at that floor. That gives 10 rows, from the 3rd
    // floor to the 12th.
    CarpoolInfoActivity a = carpool("c1", "cf3");
    ListView floors = list(a, R.id.pull_refresh_list);
    shows(floors, 10);
    View top = header(floors);
    assertEquals("翠苑一区 到 杭州火车站", text(top, R.id.carpool_title));
    assertEquals("12", text(top, R.id.carpool_reply_count));
    assertEquals("3楼", text(row(floors, 0), R.id.floor_layer));
    assertEquals("12楼", text(row(floors, 9), R.id.floor_layer));
    // The header's load-earlier strip is visible because floors before the 3rd exist.
    assertEquals(View.VISIBLE, top.findViewById(R.id.layout_header).getVisibility());

    // The footer fetches the next page, which holds just one floor: 10 + 1 = 11 rows. After that
    // the footer shows topic_no_more.
    footer(floors).performClick();
    waitFor(() -> rows(floors).getCount() == 11);
    assertEquals(a.getString(R.string.topic_no_more), text(footer(floors), R.id.foot_text));

    // Tapping the strip fetches floors 1 and 2, so 11 + 2 = 13 rows. The strip then hides, since
    // nothing earlier is left.
    top.findViewById(R.id.layout_header).performClick();
    waitFor(() -> rows(floors).getCount() == 13);
    assertEquals(View.GONE, top.findViewById(R.id.layout_header).getVisibility());
    // The 1st floor is the ride itself as its owner posted it. Its content starts with the
    // starting-point label, the connector and the place, and it has no reply button.
    View first = row(floors, 0);
    assertEquals("1楼", text(first, R.id.floor_layer));
    assertTrue(text(first, R.id.user_name).startsWith("张三"));
    assertTrue(text(first, R.id.floor_content).startsWith(a.getString(R.string.carpool_starting_point)
        + a.getString(R.string.connector) + "翠苑一区\n"));
    assertEquals(View.GONE, first.findViewById(R.id.reply).getVisibility());
  }

  @Test
  public void aFloorWithTextEmojiAndAPictureIsPostedAndItsPictureOpens() throws Exception {
    // The garden and the user are set before the screen opens, so that send posts rather than
    // starting Login.
    useGarden("g1");
    loginAs("u2");
    CarpoolInfoActivity a = carpool("c2", null);
    ListView floors = list(a, R.id.pull_refresh_list);
    // The expected count is read from the store rather than fixed, so the test holds however many
    // floors c2 starts with.
    int before = floorsOf("c2").size();
    shows(floors, before);
    a.findViewById(R.id.open_input_layout).performClick();
    assertEquals(View.VISIBLE, a.findViewById(R.id.input_layout).getVisibility());
    a.findViewById(R.id.button_expression).performClick();
    // settle lets the emoji panel lay out before its grid is clicked. Item 0 inserts
    // EXPRESSION_NAMES[0], and because it goes in before the text is appended, it ends up first.
    settle();
    ((GridView) a.findViewById(R.id.gv_express)).performItemClick(null, 0, 0);
    EditText content = (EditText) a.findViewById(R.id.content);
    content.append("七点见");
    String emoji = ExpressionUtil.EXPRESSION_NAMES[0];
    assertEquals(emoji + "七点见", content.getText().toString());

    // The picture button opens the picture area, image_add shows a dialog, and its gallery item
    // starts ChooseImageActivity for a result.
    a.findViewById(R.id.button_picture).performClick();
    a.findViewById(R.id.image_add).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
    IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
    assertEquals(ChooseImageActivity.class.getName(), gallery.intent.getComponent().getClassName());
    ArrayList<String> picked = new ArrayList<>();
    picked.add(picture(null));
    // The chooser's answer is faked here: one path under result_datas, with RESULT_OK.
    shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result_datas",
        picked));
    // The slot count is the container's children less one. After one pick the hint should be built
    // from 1 and slots - 1. For example, 5 children give 4 slots and a hint formatted with 1 and
    // 3.
    int slots = ((ViewGroup) a.findViewById(R.id.container)).getChildCount() - 1;
    assertEquals(a.getString(R.string.format_remain_picture, 1, slots - 1), text(a, R.id.picture_hint));

    a.findViewById(R.id.button_send).performClick();
    // Success shows as one more row. Then the toast, the cleared input and the stored floor are
    // checked.
    waitFor(() -> rows(floors).getCount() == before + 1);
    assertEquals(a.getString(R.string.create_floor_success), ShadowToast.getTextOfLatestToast());
    assertEquals("", content.getText().toString());
    // The new floor is stored last, at index before, under u2 with the emoji-prefixed text and one
    // image path.
    JSONObject posted = floorsOf("c2").get(before);
    assertEquals("u2", posted.getString("userId"));
    assertEquals(emoji + "七点见", posted.getString("content"));
    assertEquals(1, posted.getJSONArray("imgs").length());

    View row = row(floors, before);
    assertEquals(emoji + "七点见", text(row, R.id.floor_content));
    ViewGroup pictures = (ViewGroup) row.findViewById(R.id.image_content);
    assertEquals(1, pictures.getChildCount());
    // Tapping the row's single picture starts PhotoViewActivity. The stored path is passed both as
    // current_pictures and as the path of the first Image in the serializable pictures list.
    pictures.getChildAt(0).performClick();
    Intent viewer = shadowOf(a).getNextStartedActivity();
    assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
    String path = posted.getJSONArray("imgs").getString(0);
    assertEquals(path, viewer.getStringExtra("current_pictures"));
    assertEquals(path, ((Image) ((ArrayList<?>) viewer.getSerializableExtra("pictures")).get(0)).getPath());
  }

  @Test
  public void repliesOpenFromAPreviewAndAnswerAReplyOrTheFloor() throws Exception {
    useGarden("g1");
    loginAs("u1");
    CarpoolInfoActivity a = carpool("c1", null);
    ListView floors = list(a, R.id.pull_refresh_list);
    shows(floors, 10);
    // Row 2 is the 3rd floor. Its two reply previews are prefixed with their authors.
    View floor3 = row(floors, 2);
    assertEquals("李四：收到。", text(floor3, R.id.reply_msg1));
    assertEquals("张三楼主：明天见。", text(floor3, R.id.reply_msg2));
    // The second preview opens the floor's reply screen, and the input comes prefilled to answer
    // that reply's author.
    floor3.findViewById(R.id.reply2).performClick();
    CarpoolFloorInfoActivity f = open(CarpoolFloorInfoActivity.class, shadowOf(a).getNextStartedActivity());
    ListView replies = list(f, R.id.list_reply);
    int before = repliesOf("cf3").size();
    // The footer reading topic_no_more means every reply of cf3 is loaded, so the row count can be
    // compared with the store's count.
    waitFor(() -> text(footer(replies), R.id.foot_text).equals(f.getString(R.string.topic_no_more)));
    assertEquals(before, rows(replies).getCount());
    // The header here is the floor being answered, so it shows that floor's layer.
    assertEquals("3楼", text(header(replies), R.id.floor_layer));
    EditText content = (EditText) f.findViewById(R.id.content);
    assertEquals(f.getString(R.string.format_reply, "张三"), content.getText().toString());

    // The header's reply button turns the target back to the floor and clears the prefilled text.
    // The stored reply therefore has no replyToId.
    header(replies).findViewById(R.id.reply).performClick();
    assertEquals("", content.getText().toString());
    content.setText("几点出发？");
    f.findViewById(R.id.button_send).performClick();
    waitFor(() -> rows(replies).getCount() == before + 1);
    assertFalse(repliesOf("cf3").get(before).has("replyToId"));
    assertEquals("张三楼主：几点出发？", text(row(replies, before), R.id.reply_message));
    assertEquals("", content.getText().toString());

    // Row 1 is a reply by the same author. Tapping it prefills format_reply again, and the reply
    // sent is stored with that row's id, cr27, as replyToId.
    row(replies, 1).performClick();
    assertEquals(f.getString(R.string.format_reply, "张三"), content.getText().toString());
    content.append("七点");
    f.findViewById(R.id.button_send).performClick();
    waitFor(() -> rows(replies).getCount() == before + 2);
    JSONObject answer = repliesOf("cf3").get(before + 1);
    assertEquals("cr27", answer.getString("replyToId"));
    assertEquals(f.getString(R.string.format_reply, "张三") + "七点", answer.getString("content"));
  }

  @Test
  public void aFloorOpenedByIdsPagesRepliesBothWaysAndLeadsToItsCarpool() throws Exception {
    useGarden("g1");
    loginAs("u2");
    Activity from = Robolectric.buildActivity(Activity.class).setup().get();
    // Opened at reply cr10, the first page starts there: 16 rows, the 10th to the 25th reply, with
    // the footer already at topic_no_more.
    CarpoolFloorInfoActivity2.launch(from, "c1", "cf2", "cr10");
    CarpoolFloorInfoActivity2 f = open(CarpoolFloorInfoActivity2.class, shadowOf(from).getNextStartedActivity());
    ListView replies = list(f, R.id.list_reply);
    waitFor(() -> rows(replies).getCount() == 16 && !text(header(replies), R.id.floor_content).isEmpty());
    View top = header(replies);
    assertEquals("我也去火车站，能带我一个吗？", text(top, R.id.floor_content));
    assertEquals("2楼", text(top, R.id.floor_layer));
    assertEquals("李四：第10条回复", text(row(replies, 0), R.id.reply_message));
    assertEquals(f.getString(R.string.topic_no_more), text(footer(replies), R.id.foot_text));

    // Tapping the strip fetches the 9 earlier replies, so 16 + 9 = 25 rows with the 1st reply
    // first. The strip then hides.
    top.findViewById(R.id.layout_header).performClick();
    waitFor(() -> rows(replies).getCount() == 25);
    assertEquals("张三楼主：第1条回复", text(row(replies, 0), R.id.reply_message));
    assertEquals(View.GONE, top.findViewById(R.id.layout_header).getVisibility());

    // Row 9 is now the 10th reply. Answering it stores the 26th reply with replyToId cr10.
    row(replies, 9).performClick();
    EditText content = (EditText) f.findViewById(R.id.content);
    assertEquals(f.getString(R.string.format_reply, "李四"), content.getText().toString());
    content.append("好");
    f.findViewById(R.id.button_send).performClick();
    waitFor(() -> rows(replies).getCount() == 26);
    assertEquals("cr10", repliesOf("cf2").get(25).getString("replyToId"));

    // The title bar's right action opens the carpool detail at this floor, passing carpool_id and
    // floor_id, and finishes the floor screen.
    f.findViewById(R.id.action_right).performClick();
    Intent info = shadowOf(f).getNextStartedActivity();
    assertEquals(CarpoolInfoActivity.class.getName(), info.getComponent().getClassName());
    assertEquals("c1", info.getStringExtra("carpool_id"));
    assertEquals("cf2", info.getStringExtra("floor_id"));
    assertTrue(f.isFinishing());
  }

  @Test
  public void aFloorIsRefusedWhenEmptyLoggedOutOrFromABarredUser() throws Exception {
    useGarden("g1");
    // With nobody logged in, send starts the Login screen.
    UserSession.logout();
    CarpoolInfoActivity a = carpool("c4", null);
    ListView floors = list(a, R.id.pull_refresh_list);
    shows(floors, 1);
    a.findViewById(R.id.button_send).performClick();
    assertEquals(Login.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

    loginAs("u2");
    ((EditText) a.findViewById(R.id.content)).setText("  ");
    a.findViewById(R.id.button_send).performClick();
    assertEquals(a.getString(R.string.complete_floor_data), ShadowToast.getTextOfLatestToast());

    // u3 passes the screen's checks. The refusal text arrives as a toast once the request returns,
    // and the store keeps its single floor.
    loginAs("u3");
    ((EditText) a.findViewById(R.id.content)).setText("同去");
    a.findViewById(R.id.button_send).performClick();
    waitFor(() -> "您已被禁止发言".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(1, floorsOf("c4").size());
  }

  @Test
  public void anUnknownCarpoolShowsTheServersMessage() throws Exception {
    // An unknown carpool id switches the screen to its error layout, which shows the message the
    // server returned.
    CarpoolInfoActivity a = carpool("c999", null);
    waitFor(() -> a.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
    assertEquals("拼车信息不存在或已删除", text(a, R.id.error_text));
  }
}
