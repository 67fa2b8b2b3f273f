/*
 * Checks the personal tab of the main screen for a logged-out user, a user with a nickname and a
 * user without one. personal() opens the main screen for garden g1 and waits for replies so the
 * update state is known. It then taps the tab and returns the fragment's view, so lookups stay
 * within that tab. When logged out, every entry except the settings menu leads to the login.
 */
package com.tq.shequ.start;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.ShequMainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal tab. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest extends StartTestBase {

  /** The personal tab, tapped on the main screen once the app has handled the update check's answer. */
  private static View personal() throws Exception {
    useGarden("g1");
    ShequMainActivity m = open(ShequMainActivity.class, new Intent(app(), ShequMainActivity.class));
    waitForReplies();
    m.findViewById(R.id.tab_personal).performClick();
    // The fragment is looked up by the same tag that the tab switch uses.
    return m.getSupportFragmentManager().findFragmentByTag("tab_personal").getView();
  }

  private static String name(View tab) {
    return ((TextView) tab.findViewById(R.id.user_name)).getText().toString();
  }

  @Test
  public void loggedOutEveryEntryOpensTheLoginButTheSettings() throws Exception {
    View tab = personal();
    assertEquals(app().getString(R.string.login_register), name(tab));
    int[] entries = {R.id.user_name, R.id.user_image, R.id.my_topic, R.id.my_reply, R.id.my_mainten,
        R.id.my_report, R.id.my_suggestion};
    for (int id : entries) {
      tab.findViewById(id).performClick();
      assertEquals("com.tq.shequ.activity.user.Login", startedClass());
    }
    tab.findViewById(R.id.action_menu).performClick();
    assertEquals("com.tq.shequ.activity.SettingActivity", startedClass());
    assertEquals(View.VISIBLE, tab.findViewById(R.id.action_tip).getVisibility()); // 2.0.0 is out
  }

  @Test
  public void loggedInTheHeaderShowsTheNickAndTheEntriesOpenTheirScreens() throws Exception {
    useGarden("g1"); // a user logs in on the main screen, after choosing a garden
    loginAs("u1");
    View tab = personal();
    assertEquals("张三", name(tab));
    tab.findViewById(R.id.my_reply).performClick();
    Intent forum = started();
    assertEquals("com.tq.shequ.activity.MyForumActivity", forum.getComponent().getClassName());
    // The reply entry opens MyForumActivity with the tapped view's own id passed as current_id.
    assertEquals(R.id.my_reply, forum.getIntExtra("current_id", 0));
    tab.findViewById(R.id.my_mainten).performClick();
    assertEquals("com.tq.shequ.activity.mainten.MyMaintenActivity", startedClass());
    tab.findViewById(R.id.user_name).performClick();
    assertEquals("com.tq.shequ.activity.user.UserDetailActivity", startedClass());
  }

  @Test
  public void withoutANickTheHeaderShowsThePhoneTailAndNoUpdateHidesTheTip() throws Exception {
    JSONObject user = server.store().user("u2");
    JSONObject latest = server.store().config().getJSONObject("latestVersion");
    // The user and the version config are edited in place in the store. Their old values are saved
    // here and restored in the finally block.
    Object nick = user.get("nickName");
    int code = latest.getInt("versionCode");
    user.put("nickName", "");
    latest.put("versionCode", 1);
    try {
      useGarden("g1"); // a user logs in on the main screen, after choosing a garden
      loginAs("u2");
      View tab = personal();
      // With an empty nickname, the header falls back to the phone format filled with the tail
      // 0002.
      assertEquals(app().getString(R.string.format_user_phone, "0002"), name(tab));
      // Version code 1 means no newer version, so the tip next to the menu stays gone.
      assertEquals(View.GONE, tab.findViewById(R.id.action_tip).getVisibility());
    } finally {
      user.put("nickName", nick);
      latest.put("versionCode", code);
    }
  }
}
