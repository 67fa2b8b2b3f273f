/*
 * Exercises the repair order screen and the screens it opens, against the stub server. Each test
 * opens an order with openOrder, which waits until the status text is filled. It then clicks
 * views, answers the confirm dialog and waits on the screen or on the store. The server's records
 * are changed and read under the store's lock. server.clearCalls before an action lets a test tell
 * whether that action fetched /maintenOrderInfo. The status numbers checked on the server are -2
 * after a cancel, 5 after confirming the repair and 4 once work has started.
 */
package com.tq.shequ.repairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tq.shequ.R;
import com.tq.shequ.activity.mainten.MaintenDetailActivity;
import com.tq.shequ.activity.mainten.MaintenInfoActivity;
import com.tq.shequ.activity.mainten.QueueInfoActivity;
import com.tq.shequ.provider.UserDataProvider;
import com.tq.stub.server.Store;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The order screen (MaintenInfoActivity) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class RepairOrderTest extends RepairsTestBase {

  @Test
  public void showsStatusWorkersCostsDescriptionAndPhotos() {
    MaintenInfoActivity screen = openOrder("BX20240507001"); // done by the workers, not yet confirmed
    assertEquals(screen.getString(R.string.mainten_finish), text(screen, R.id.order_status));
    // Worker rows start at child 1 of the container; the tests never read child 0 as a worker.
    LinearLayout workers = screen.findViewById(R.id.container);
    assertEquals("赵师傅", text(workers.getChildAt(1), R.id.worker_name));
    assertEquals("钱师傅", text(workers.getChildAt(2), R.id.worker_name));
    assertEquals("50元", text(screen, R.id.cost));
    // The cost breakdown stays hidden until the cost panel is tapped; the same tap fills and shows
    // it.
    assertEquals(View.GONE, screen.findViewById(R.id.cost_des).getVisibility());
    screen.findViewById(R.id.cost_panels).performClick();
    assertEquals("更换窗户密封条 20元，人工费 30元", text(screen, R.id.cost_des));
    assertEquals(View.VISIBLE, screen.findViewById(R.id.cost_des).getVisibility());
    // The evaluate button shows for an order the workers have finished.
    assertEquals(View.VISIBLE, screen.findViewById(R.id.evaluate).getVisibility());

    screen.findViewById(R.id.order_detail).performClick();
    MaintenDetailActivity detail = next(screen, MaintenDetailActivity.class);
    assertEquals("卧室窗户关不严", text(detail, R.id.description));
    LinearLayout photos = detail.findViewById(R.id.container);
    // Only the photo slots the order's images fill are shown; here slot 0 is shown and slot 1
    // hidden.
    assertEquals(View.VISIBLE, photos.getChildAt(0).getVisibility());
    assertEquals(View.GONE, photos.getChildAt(1).getVisibility());
  }

  @Test
  public void cancelsAnOrder() {
    String no = "BX20240401001";
    MaintenInfoActivity screen = openOrder(no);
    screen.findViewById(R.id.cancel_order).performClick();
    // The dialog's message is the cancel confirmation; confirm taps its confirm button.
    assertEquals(screen.getString(R.string.mainten_cancel_confirm), dialogMessage());
    confirm();
    // The cancel request answers asynchronously, so the test waits until the status text turns to
    // cancelled.
    waitFor(() -> text(screen, R.id.order_status).equals(screen.getString(R.string.mainten_cancel)));
    assertEquals(-2, serverStatus(no));
    assertEquals(View.GONE, screen.findViewById(R.id.button_layout).getVisibility());
    // The cancel is written to the local record as well as the server, with the same status -2.
    assertEquals(-2, UserDataProvider.getObjectRecord(screen, no, null).getStatus());

    // Opened again, the cancelled order comes from the local record: no fetch.
    server.clearCalls();
    MaintenInfoActivity again = openOrder(no);
    assertEquals(screen.getString(R.string.mainten_cancel), text(again, R.id.order_status));
    assertFalse(server.calls().contains("/maintenOrderInfo"));
  }

  @Test
  public void confirmsARepairDone() {
    String no = "BX20240404001"; // in progress
    MaintenInfoActivity screen = openOrder(no);
    screen.findViewById(R.id.complete).performClick();
    assertEquals(screen.getString(R.string.mainten_complete_confirm), dialogMessage());
    confirm();
    // The evaluate button appearing marks the handled reply to the confirm request.
    waitFor(() -> screen.findViewById(R.id.evaluate).getVisibility() == View.VISIBLE);
    assertEquals(5, serverStatus(no));
    assertEquals(screen.getString(R.string.mainten_finish), text(screen, R.id.order_status));
    assertEquals(View.GONE, screen.findViewById(R.id.complete).getVisibility());
  }

  @Test
  public void showsTheQueue() {
    MaintenInfoActivity screen = openOrder("BX20240511001");
    // Position 6 in the queue, formatted with the screen's own queue_format string, as both
    // screens show it.
    String position = String.format(screen.getString(R.string.queue_format), 6);
    assertEquals(position, text(screen, R.id.queue));
    screen.findViewById(R.id.queue_layout).performClick();
    QueueInfoActivity queue = next(screen, QueueInfoActivity.class);
    ListView list = queue.findViewById(R.id.listview);
    // The queue screen loads five entries of its own after it opens.
    waitFor(() -> list.getAdapter().getCount() == 5);
    assertEquals(position, text(queue, R.id.queue));
    View first = list.getAdapter().getView(0, null, list); // u2's urgent order, the oldest
    assertEquals("李**", text(first, R.id.queue_name));
    assertEquals(View.VISIBLE, first.findViewById(R.id.queue_urgent).getVisibility());
    assertEquals(queue.getString(R.string.queue_wait), text(first, R.id.queue_status1));
  }

  @Test
  public void queueOfflineShowsItsErrorLayout() {
    MaintenInfoActivity screen = openOrder("BX20240511001");
    // The network is turned off only after the order loaded, so just the queue screen's request
    // meets no network.
    online(false);
    screen.findViewById(R.id.queue_layout).performClick();
    QueueInfoActivity queue = next(screen, QueueInfoActivity.class);
    assertEquals(View.VISIBLE, queue.findViewById(R.id.error_layout).getVisibility());
    assertEquals(queue.getString(R.string.errcode_network_unavailable), text(queue, R.id.error_text));
  }

  @Test
  public void callsAWorker() {
    MaintenInfoActivity screen = openOrder("BX20240509001");
    LinearLayout workers = screen.findViewById(R.id.container);
    workers.getChildAt(1).findViewById(R.id.worker_name).performClick();
    // The dial confirmation names the worker's phone; confirming starts an ACTION_CALL intent with
    // a tel: URI of that number.
    assertEquals(String.format(screen.getString(R.string.format_dial_confirm), "13900000001"), dialogMessage());
    confirm();
    Intent call = shadowOf(screen).getNextStartedActivity();
    assertEquals(Intent.ACTION_CALL, call.getAction());
    assertEquals("tel:13900000001", call.getData().toString());
  }

  @Test
  public void offlineOrderRetriesByPullingTheErrorPanel() {
    // Offline from the start, the first load fails and the error panel shows instead of the order.
    online(false);
    Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
    MaintenInfoActivity.start(parent, "BX20240510001");
    MaintenInfoActivity screen = next(parent, MaintenInfoActivity.class);
    assertEquals(screen.getString(R.string.errcode_network_unavailable), text(screen, R.id.error_text));
    online(true);
    // Pulling the error panel down retries the load, now online.
    pullDown(screen.findViewById(R.id.error_layout));
    waitFor(() -> screen.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
    assertEquals(screen.getString(R.string.mainten_accepted), text(screen, R.id.order_status));
  }

  @Test
  public void cancelRefusedOnceTheWorkHasStarted() {
    String no = "BX20240402001";
    MaintenInfoActivity screen = openOrder(no); // accepted
    synchronized (server.store()) {
      // The server moves the order to status 4 while the screen still shows it as accepted.
      Store.set(serverOrder(no), "status", 4); // meanwhile a worker started
    }
    screen.findViewById(R.id.cancel_order).performClick();
    confirm();
    waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    // The server's refusal is shown as a toast; its status stays 4, and the screen keeps showing
    // accepted.
    assertEquals("当前状态不能取消", ShadowToast.getTextOfLatestToast());
    assertEquals(4, serverStatus(no));
    assertEquals(screen.getString(R.string.mainten_accepted), text(screen, R.id.order_status));
  }

  @Test
  public void workerRowsFollowARefresh() throws Exception {
    String no = "BX20240403001"; // one worker assigned
    MaintenInfoActivity screen = openOrder(no);
    LinearLayout workers = screen.findViewById(R.id.container);
    assertEquals("孙师傅", text(workers.getChildAt(1), R.id.worker_name));
    // With no workers, row 1 is hidden, not removed; with two phones, row 1 shows again and row 2
    // shows the second phone's worker.
    refreshWith(screen, no, new JSONArray());
    assertEquals(View.GONE, workers.getChildAt(1).getVisibility());
    refreshWith(screen, no, new JSONArray().put("13900000003").put("13900000001"));
    assertEquals(View.VISIBLE, workers.getChildAt(1).getVisibility());
    assertEquals("赵师傅", text(workers.getChildAt(2), R.id.worker_name));
  }

  /** The office changes the order's workers; the user pulls the order screen down. */
  private static void refreshWith(MaintenInfoActivity screen, String no, JSONArray workerPhones) {
    // The worker list is replaced on the server under the store's lock.
    synchronized (server.store()) {
      Store.set(serverOrder(no), "workers", workerPhones);
    }
    // Clearing calls first makes the wait below see this refresh's request, not the one made when
    // the screen opened.
    server.clearCalls();
    pullDown(screen.findViewById(R.id.pull_refresh_scrollview));
    waitFor(() -> server.calls().contains("/maintenOrderInfo"));
    waitForReplies(); // the screen stays shown while it reloads: the answer is in once it is handled
  }
}
