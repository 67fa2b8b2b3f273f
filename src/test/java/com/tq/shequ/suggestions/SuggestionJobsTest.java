/*
 * Drives the suggestion screens under Robolectric: the public list with paging and refresh,
 * creating a thread with a type and a picture, reading a thread, the user's own threads, and
 * replying. It also covers an empty type list, a closed thread and the picture limit. Screens are
 * mostly opened from the intent the previous screen started, so extras reach them as in the app.
 * Results are checked on rows bound by the list adapter and in the store tables "suggestions" and
 * "suggestionPosts".
 */
package com.tq.shequ.suggestions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tq.shequ.PhotoViewActivity;
import com.tq.shequ.R;
import com.tq.shequ.activity.CreateSuggestionActivity;
import com.tq.shequ.activity.MySuggestionActivity;
import com.tq.shequ.activity.MySuggestionInfoActivity;
import com.tq.shequ.activity.PublicSuggestionActivity;
import com.tq.shequ.activity.SuggestionInfoActivity;
import com.tq.shequ.image.ChooseImageActivity;
import com.tq.stub.server.Store;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuggestionJobsTest extends SuggestionsTestSupport {

  /**
   * Takes a View rather than an Activity so it can read inside a single bound row as well as a
   * window's decor view.
   */
  private static String text(View v, int id) {
    return ((TextView) v.findViewById(id)).getText().toString();
  }

  private static <T extends Activity> T open(Class<T> c, Intent intent) {
    return Robolectric.buildActivity(c, intent).setup().get();
  }

  /**
   * Consumes the next started intent of `from` and fails unless it names c. It throws
   * NullPointerException if nothing was started, and unlike waitForStart it does not wait.
   */
  private static <T extends Activity> T openNext(Activity from, Class<T> c) {
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(c.getName(), next.getComponent().getClassName());
    return open(c, next);
  }

  /**
   * Posts come back in store order, so index before is the reply added after `before` posts
   * existed.
   */
  private static List<JSONObject> posts(String threadId) {
    return server.store().findAll("suggestionPosts", "suggestionId", threadId);
  }

  @Test
  public void publicSuggestionsPageRefreshAndOpen() {
    server.clearCalls();
    PublicSuggestionActivity a = open(PublicSuggestionActivity.class, new Intent());
    // Thirteen rows: s12, which has no answer, is left out of the public list, and row 0 is s14;
    // the two list calls are the two pages.
    waitFor(() -> scrolledRows(a) == 13); // s12 has no answer yet
    assertEquals("楼下流浪猫太多", text(row(a, 0), R.id.content)); // s14, the newest answered thread
    assertEquals(2, calls("/publicSuggestionList"));
    a.onPullDownToRefresh(null);
    // The refresh reloads both pages, bringing the log from 2 to 4 calls with the same 13 rows.
    waitFor(() -> calls("/publicSuggestionList") == 4 && scrolledRows(a) == 13);

    // The click goes to the listitem view inside the row, not the row itself; row 1 is s13.
    row(a, 1).findViewById(R.id.listitem).performClick();
    assertEquals("s13", shadowOf(a).getNextStartedActivity().getStringExtra("suggestion_id"));
    a.findViewById(R.id.action_right).performClick();
    assertEquals(CreateSuggestionActivity.class.getName(),
        shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void createSuggestionWithTypeAndPicture() throws Exception {
    loginAs("u1");
    PublicSuggestionActivity list = open(PublicSuggestionActivity.class, new Intent());
    list.findViewById(R.id.action_right).performClick();
    CreateSuggestionActivity a = openNext(list, CreateSuggestionActivity.class);
    GridView types = a.findViewById(R.id.gridview);
    // Types load asynchronously; the grid is filled once the four types arrive.
    waitFor(() -> types.getAdapter().getCount() == 4);

    ((EditText) a.findViewById(R.id.suggestion_content)).setText("单元门禁夜里不亮");
    // Content is written but no type is chosen, so submitting must only toast
    // complete_suggestion_type.
    a.findViewById(R.id.action_right).performClick(); // no type chosen yet
    assertEquals(a.getString(R.string.complete_suggestion_type), ShadowToast.getTextOfLatestToast());

    // getView with a null convertView binds a fresh view for position 2; clicking its select_image
    // picks the third type, which the store records as "st3".
    types.getAdapter().getView(2, null, types).findViewById(R.id.select_image).performClick();
    // button_picture first reveals the picture bar; after one gallery picture, the hint is
    // format_remain_picture filled with 1 and 3.
    a.findViewById(R.id.button_picture).performClick();
    chooseFrom(a, R.id.gallery);
    galleryReturns(a, picture(null));
    assertEquals(a.getString(R.string.format_remain_picture, 1, 3), text(a.getWindow().getDecorView(), R.id.picture_hint));
    a.findViewById(R.id.action_right).performClick();

    // Submitting opens SuggestionInfoActivity, whose suggestion_id names the new thread; the
    // picture lands on the thread's first post.
    String id = waitForStart(a, SuggestionInfoActivity.class).getStringExtra("suggestion_id");
    JSONObject thread = server.store().find("suggestions", id);
    assertEquals("st3", Store.str(thread, "typeId"));
    assertEquals("u1", Store.str(thread, "userId"));
    assertEquals(1, Store.strings(posts(id).get(0), "images").size());

    MySuggestionActivity mine = open(MySuggestionActivity.class, new Intent());
    waitFor(() -> rows(mine) > 0);
    // The user's list shows the new thread first.
    assertEquals("单元门禁夜里不亮", text(row(mine, 0), R.id.content));
  }

  @Test
  public void threadShowsPostsAndOpensPictures() {
    PublicSuggestionActivity list = open(PublicSuggestionActivity.class, new Intent());
    waitFor(() -> scrolledRows(list) == 13);
    row(list, 0).findViewById(R.id.listitem).performClick();
    SuggestionInfoActivity a = openNext(list, SuggestionInfoActivity.class);
    // s14 holds two posts, an ask and an answer; the public thread view hides the reply bar.
    waitFor(() -> rows(a) == 2);

    assertEquals(View.GONE, a.findViewById(R.id.input_layout).getVisibility());
    View ask = row(a, 0);
    assertEquals(a.getString(R.string.ask), text(ask, R.id.suggestion_type));
    assertEquals(a.getResources().getColor(R.color.text_color_primary),
        ((TextView) ask.findViewById(R.id.suggestion_content)).getCurrentTextColor());
    assertEquals(a.getString(R.string.answer), text(row(a, 1), R.id.suggestion_type));

    ((ViewGroup) row(a, 1).findViewById(R.id.image_content)).getChildAt(0).performClick();
    Intent photo = shadowOf(a).getNextStartedActivity();
    assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
    assertEquals("/static/suggestion/s14-a.jpg", photo.getStringExtra("current_pictures"));
  }

  @Test
  public void mySuggestionsPageAndOpenMyThread() throws Exception {
    loginAs("u1");
    MySuggestionActivity a = open(MySuggestionActivity.class, new Intent());
    // Twelve threads exceed a page, so scrolledRows must page before the count matches.
    int mine = server.store().findAll("suggestions", "userId", "u1").size(); // 12 seeded, more than a page
    waitFor(() -> scrolledRows(a) == mine);
    // Calls are cleared after the first load, so the 2 counted are the refresh's own pages.
    server.clearCalls();
    a.onPullDownToRefresh(null);
    waitFor(() -> calls("/mySuggestionList") == 2 && scrolledRows(a) == mine);

    // Row 0 must match the last entry findAll returns for u1.
    String first = server.store().findAll("suggestions", "userId", "u1").get(mine - 1).getString("id");
    row(a, 0).performClick();
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(MySuggestionInfoActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(first, next.getStringExtra("suggestion_id"));
  }

  @Test
  public void replyInMyThreadWithTextAndPicture() throws Exception {
    loginAs("u1");
    MySuggestionActivity list = open(MySuggestionActivity.class, new Intent());
    // start() with the list as context records the intent on the list's shadow, which openNext
    // then consumes.
    MySuggestionInfoActivity.start(list, "s11");
    MySuggestionInfoActivity a = openNext(list, MySuggestionInfoActivity.class);
    int before = posts("s11").size();
    // Each post is one row, so the row count equals the stored post count.
    waitFor(() -> rows(a) == before);

    // Sending with no text and no picture toasts complete_suggestion_data and posts nothing.
    a.findViewById(R.id.button_send).performClick(); // nothing written
    assertEquals(a.getString(R.string.complete_suggestion_data), ShadowToast.getTextOfLatestToast());

    ((EditText) a.findViewById(R.id.content)).setText("五号楼今天又坏了");
    a.findViewById(R.id.button_picture).performClick();
    chooseFrom(a, R.id.camera);
    cameraTakes(a);
    a.findViewById(R.id.button_send).performClick();

    // The reply appears as row `before`, the input is cleared, and the stored post carries u1 and
    // the one camera picture.
    waitFor(() -> rows(a) == before + 1);
    assertEquals("五号楼今天又坏了", text(row(a, before), R.id.suggestion_content));
    assertEquals("", ((EditText) a.findViewById(R.id.content)).getText().toString());
    JSONObject reply = posts("s11").get(before);
    assertEquals("u1", Store.str(reply, "userId"));
    assertEquals(1, Store.strings(reply, "images").size());
  }

  // ---- rules and error paths the jobs rest on ------------------------------------------------------------------

  @Test
  public void typesThatCameBackEmptyCanBeLoadedAgain() throws Exception {
    // table() hands back the server's own list, so clearing it makes the type request come back
    // empty.
    List<JSONObject> types = server.store().table("suggestionTypes");
    List<JSONObject> saved = new ArrayList<>(types);
    types.clear();
    CreateSuggestionActivity a;
    try {
      a = open(CreateSuggestionActivity.class, new Intent());
      View retry = a.findViewById(R.id.load_button);
      waitFor(() -> retry.getVisibility() == View.VISIBLE);
    } finally {
      // The types are restored in finally, so the table is refilled even if the wait fails; it
      // must happen before retry is tapped, so the reload finds four types.
      types.addAll(saved);
    }
    a.findViewById(R.id.load_button).performClick();
    GridView grid = a.findViewById(R.id.gridview);
    waitFor(() -> grid.getVisibility() == View.VISIBLE);
    assertEquals(4, grid.getAdapter().getCount());
  }

  @Test
  public void closedThreadHidesTheReplyBar() throws Exception {
    loginAs("u1");
    Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
    MySuggestionInfoActivity.start(parent, "s2");
    MySuggestionInfoActivity a = openNext(parent, MySuggestionInfoActivity.class);
    // s2 is a closed thread: the reply bar is GONE and suggestion_end is shown.
    waitFor(() -> rows(a) == 2);
    assertEquals(View.GONE, a.findViewById(R.id.input_layout).getVisibility());
    assertEquals(View.VISIBLE, a.findViewById(R.id.suggestion_end).getVisibility());
  }

  @Test
  public void galleryIsAskedOnlyForTheFreeSlots() throws Exception {
    CreateSuggestionActivity a = open(CreateSuggestionActivity.class, new Intent());
    chooseFrom(a, R.id.gallery);
    // Three pictures leave one free slot, so the next gallery request carries max 1 while
    // image_add stays visible.
    galleryReturns(a, picture(null), picture(null), picture(null));
    chooseFrom(a, R.id.gallery);
    Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
    assertEquals(ChooseImageActivity.class.getName(), gallery.getComponent().getClassName());
    assertEquals(1, gallery.getIntExtra("max", 0));
    assertEquals(View.VISIBLE, a.findViewById(R.id.image_add).getVisibility());
    shadowOf(a).receiveResult(gallery, Activity.RESULT_OK,
        new Intent().putStringArrayListExtra("result_datas", new ArrayList<>(List.of(picture(null)))));
    // The fourth picture fills every slot, which hides image_add and switches the hint to
    // format_picture_over.
    assertEquals(View.GONE, a.findViewById(R.id.image_add).getVisibility());
    assertEquals(a.getString(R.string.format_picture_over), text(a.getWindow().getDecorView(), R.id.picture_hint));
  }
}
