/*
 * Tests the main screen's tab switching, the double back press to exit, the unread badge on the
 * message tab, and the update dialog shown when the server reports a newer version. main() sets
 * garden g1 before opening the activity and waits for replies. The version check has therefore
 * been answered before a test looks at dialogs or preferences. shown() treats a tab as current
 * only when its fragment, found by tag, is visible and the radio button with the same resource
 * name is checked.
 */
package com.tq.shequ.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.ShequMainActivity;
import com.tq.shequ.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 and 7: the main screen's tabs, back twice, unread badge, and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends StartTestBase {

  /** The main screen as the splash opens it, once the app has handled the update check's answer. */
  private static ShequMainActivity main(Intent intent) throws Exception {
    useGarden("g1");
    ShequMainActivity m = open(ShequMainActivity.class, intent);
    waitForReplies();
    return m;
  }

  private static Intent intent() {
    return new Intent(app(), ShequMainActivity.class);
  }

  private static boolean shown(ShequMainActivity m, String tab) {
    Fragment f = m.getSupportFragmentManager().findFragmentByTag(tab);
    // The tab tag doubles as the radio button's id name, so tab_main resolves to R.id.tab_main.
    int button = m.getResources().getIdentifier(tab, "id", m.getPackageName());
    return f != null && f.isVisible() && ((RadioButton) m.findViewById(button)).isChecked();
  }

  @Test
  public void tabsSwitchAndTheMessageTabAsksForALogin() throws Exception {
    ShequMainActivity m = main(intent());
    assertTrue(shown(m, "tab_main"));
    m.findViewById(R.id.tab_personal).performClick();
    assertTrue(shown(m, "tab_personal"));
    assertFalse(shown(m, "tab_main"));
    m.findViewById(R.id.tab_main).performClick();
    assertTrue(shown(m, "tab_main"));

    m.findViewById(R.id.tab_message).performClick(); // logged out
    Intent login = started();
    assertEquals("com.tq.shequ.activity.user.Login", login.getComponent().getClassName());
    assertTrue(login.getBooleanExtra("to_message", false));
    // When logged out, tapping the message tab opens the login with to_message set. Both the
    // fragment and the checked button stay on the home tab.
    assertTrue(shown(m, "tab_main"));
    assertFalse(((RadioButton) m.findViewById(R.id.tab_message)).isChecked());

    // Asking for the message tab through the target extra behaves the same way while logged out.
    ShequMainActivity m2 = main(intent().putExtra("target", "tab_message"));
    assertEquals("com.tq.shequ.activity.user.Login", startedClass());
    assertTrue(shown(m2, "tab_main"));
  }

  @Test
  public void backTwiceWithinThreeSecondsExits() throws Exception {
    ShequMainActivity m = main(intent());
    // Two presses exit only if they come within 3 s of each other. At 3000 ms after the first
    // press the window has lapsed, and a press 2000 ms after the second one exits.
    m.onBackPressed();
    assertFalse(m.isFinishing());
    later(3000);
    m.onBackPressed(); // the window closed: this is a first press again
    assertFalse(m.isFinishing());
    later(2000);
    m.onBackPressed();
    assertTrue(m.isFinishing());
  }

  @Test
  public void badgeShowsTheSumOfUnreadNotificationsAndReplies() throws Exception {
    useGarden("g1"); // a user logs in on the main screen, after choosing a garden
    loginAs("u1");
    ShequMainActivity m = main(intent());
    View tab = m.findViewById(R.id.tab_message);
    // The badge is the second child of the message tab's parent layout.
    TextView badge = (TextView) ((ViewGroup) tab.getParent()).getChildAt(1);
    // The counts are stamped one day past the server's clock so they take precedence over the
    // counts already received. The badge shows their sum: 2 + 3 = 5, and 2 + 98 = 100, which is
    // above 99 and shows as 99+.
    long later = server.store().now() + 86400000L; // newer than the counts the server sent
    UserSession.updateNotificationRemain(later, 2);
    UserSession.updateFeedbackRemain(later, 3);
    waitFor(() -> "5".equals(badge.getText().toString()));
    assertEquals(View.VISIBLE, badge.getVisibility());
    UserSession.updateFeedbackRemain(later, 98);
    waitFor(() -> "99+".equals(badge.getText().toString()));
    UserSession.updateNotificationRemain(later, 0);
    UserSession.updateFeedbackRemain(later, 0);
    waitFor(() -> badge.getVisibility() == View.GONE);
  }

  @Test
  public void newerVersionShowsTheUpdateDialogAndNoneRecordsNoUpdate() throws Exception {
    ShequMainActivity m = main(intent());
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals("新版本说明", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
    assertTrue(app().getPrefs().getBoolean("has_update", false));
    assertEquals(View.VISIBLE, m.findViewById(R.id.tip_personal).getVisibility());
    dialog.findViewById(R.id.update_app_now).performClick();
    assertFalse(dialog.isShowing());
    Intent download = started();
    assertEquals(Intent.ACTION_VIEW, download.getAction());
    assertEquals(Uri.parse(server.baseUrl() + "/static/app-2.0.0.apk"), download.getData());

    // With the server's latest version code lowered to 1 there is no update. The flag left true by
    // the first run must be cleared and the tip hidden.
    server.store().config().getJSONObject("latestVersion").put("versionCode", 1); // the installed one
    ShequMainActivity next = main(intent()); // started with the stored flag still true
    assertFalse(app().getPrefs().getBoolean("has_update", true));
    assertEquals(View.GONE, next.findViewById(R.id.tip_personal).getVisibility());
    // Comparing by identity shows that the second main screen opened no dialog of its own.
    assertTrue(ShadowDialog.getLatestDialog() == dialog); // no new dialog
  }
}
