/*
 * Tests the useful-phones screen against the stub server. A group index sits beside a phone list
 * with group headers; the index follows scrolling, and tapping it jumps the list. Calling a phone
 * needs a confirm dialog first, and a phone's detail screen opens its picture in the viewer.
 * openList loads garden g1's list and waits for the content layout. settle idles the main looper
 * so scroll and selection callbacks run before the test asserts.
 */
package com.tq.shequ.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.shequ.AppTestBase;
import com.tq.shequ.PhotoViewActivity;
import com.tq.shequ.R;
import com.tq.shequ.activity.ContactActivity;
import com.tq.shequ.activity.ContactInfoActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J11-J15: the garden's useful phones and one phone. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends AppTestBase {

  private static ContactActivity openList() throws Exception {
    useGarden("g1");
    ContactActivity a = Robolectric.buildActivity(ContactActivity.class).setup().get();
    // The content layout becomes visible once the phones are loaded.
    waitFor(() -> a.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
    return a;
  }

  private static void settle() {
    // 100 ms of looper time is enough here for the pending scroll and selection messages to run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  private static boolean groupHighlighted(ListView groups, int position) {
    // A freshly built index row shows the adapter's current highlighted group through its name's
    // selected state.
    return groups.getAdapter().getView(position, null, groups).findViewById(R.id.name).isSelected();
  }

  @Test
  public void phonesGroupedWithAnIndexThatJumpsAndFollowsAndACallAfterConfirming() throws Exception {
    ContactActivity a = openList();
    ListView groups = (ListView) a.findViewById(R.id.listview_group);
    ListView phones = (ListView) a.findViewById(R.id.listview_contact);
    assertEquals(3, groups.getAdapter().getCount());
    // Sixteen rows in the phone list across three groups.
    assertEquals(16, phones.getAdapter().getCount());
    View row4 = phones.getAdapter().getView(4, null, phones); // first phone of the second group, under its header
    assertEquals("桶装水配送", ((TextView) row4.findViewById(R.id.contact_name)).getText().toString());
    assertEquals("便民服务", ((TextView) row4.findViewById(R.id.name)).getText().toString());

    phones.setSelection(9); // scrolled into the third group: the index follows
    settle();
    assertTrue(groupHighlighted(groups, 2));

    // Tapping group 1 in the index scrolls the phone list to that group's first phone at position
    // 4 and moves the highlight from group 2.
    groups.getAdapter().getView(1, null, groups).findViewById(R.id.name).performClick();
    settle();
    assertEquals(4, phones.getFirstVisiblePosition());
    assertTrue(groupHighlighted(groups, 1));
    assertFalse(groupHighlighted(groups, 2));

    // The call button on row 0 asks first; only confirming starts the ACTION_CALL intent with a
    // tel: URI.
    phones.getAdapter().getView(0, null, phones).findViewById(R.id.contact_call).performClick();
    Dialog confirm = ShadowDialog.getLatestDialog();
    assertEquals("拨打电话 0571-88000101？", ((TextView) confirm.findViewById(R.id.tq_dialog_msg)).getText().toString());
    confirm.findViewById(R.id.tq_dialog_cancel).performClick(); // the confirm button
    Intent call = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:0571-88000101", call.getData().toString());
  }

  @Test
  public void aPhoneShowsItsDetailsAndItsPictureOpensTheViewer() throws Exception {
    ContactActivity list = openList();
    ListView phones = (ListView) list.findViewById(R.id.listview_contact);
    // Tapping a row's item opens that phone's detail screen.
    phones.getAdapter().getView(0, null, phones).findViewById(R.id.listitem).performClick();
    ContactInfoActivity a =
        Robolectric.buildActivity(ContactInfoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    assertEquals("物业服务中心", ((TextView) a.findViewById(R.id.contact_name)).getText().toString());
    assertEquals("0571-88000101", ((TextView) a.findViewById(R.id.contact_phone)).getText().toString());
    assertEquals("工作日8:00-22:00，报修、投诉、咨询",
        ((TextView) a.findViewById(R.id.contact_introduction)).getText().toString());
    // The divider and picture area show because this phone has a picture.
    assertEquals(View.VISIBLE, a.findViewById(R.id.divider).getVisibility());
    assertEquals(View.VISIBLE, a.findViewById(R.id.contact_picture).getVisibility());

    ((ViewGroup) a.findViewById(R.id.image_content)).getChildAt(0).performClick();
    Intent viewer = shadowOf(a).getNextStartedActivity();
    assertEquals(PhotoViewActivity.class.getName(), viewer.getComponent().getClassName());
    assertEquals("/static/phone/office.jpg", viewer.getStringExtra("current_pictures"));
  }
}
