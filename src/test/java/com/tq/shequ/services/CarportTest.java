/*
 * Tests a garden's car park list and the map screen of one area against the stub server. openMap
 * selects the garden, waits until the list has a row at the position, taps that row's name and
 * builds the map screen from the intent it started. It returns the controller, so a test can still
 * save the screen's state. The list test adds an area to the store for one reload and removes it
 * in a finally block, keeping the shared store at three areas for g1. The map test reads floor
 * fills through a Canvas subclass that records each drawRect's paint colour.
 */
package com.tq.shequ.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tq.shequ.AppTestBase;
import com.tq.shequ.CacheRegistry;
import com.tq.shequ.R;
import com.tq.shequ.activity.CarportActivity;
import com.tq.shequ.activity.CarportMapActivity;
import com.tq.shequ.model.Banner2;
import com.tq.shequ.model.ParkingAreaItem;
import com.tq.ui.widget.refreshable.RefreshableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J1-J5: the garden's car parks and the map of one. */
@RunWith(RobolectricTestRunner.class)
public class CarportTest extends AppTestBase {

  /**
   * Unwraps the inner ListView from the refreshable list.
   */
  private static ListView rows(CarportActivity a) {
    return ((RefreshableListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
  }

  /** The garden's car park list, loaded; the map screen its row at position opens. */
  private static ActivityController<CarportMapActivity> openMap(String gardenId, int position) throws Exception {
    useGarden(gardenId);
    CarportActivity list = Robolectric.buildActivity(CarportActivity.class).setup().get();
    // Waits until position is a valid adapter index before building that row.
    waitFor(() -> rows(list).getAdapter().getCount() > position);
    rows(list).getAdapter().getView(position, null, rows(list)).findViewById(R.id.map_name).performClick();
    // setup without get returns the controller, which theMapFills test needs for
    // saveInstanceState.
    return Robolectric.buildActivity(CarportMapActivity.class, shadowOf(list).getNextStartedActivity()).setup();
  }

  @Test
  public void carParksListTheGardensAreasReloadOnPullDownAndARowOpensItsMap() throws Exception {
    useGarden("g1");
    CarportActivity a = Robolectric.buildActivity(CarportActivity.class).setup().get();
    waitFor(() -> rows(a).getAdapter().getCount() == 3);
    // Loading the list also fills the garden map cache with the same three areas.
    assertEquals(3, CacheRegistry.getGardenMapCache().getItems().size());

    JSONObject added = new JSONObject("{\"id\":\"pa9\",\"gardenId\":\"g1\",\"areaName\":\"临时停车场\","
        + "\"image\":\"/static/parking/pa9_1000x600.png\",\"width\":1000,\"height\":600}");
    synchronized (server.store()) {
      server.store().table("parkingAreas").add(added);
    }
    // The area must leave the store even if the wait fails, or other tests would see a fourth
    // area.
    try {
      // The refresh callback is called directly with null rather than by a touch gesture.
      a.onPullDownToRefresh(null);
      waitFor(() -> rows(a).getAdapter().getCount() == 4);
    } finally {
      synchronized (server.store()) {
        server.store().table("parkingAreas").remove(added);
      }
    }

    // Row 1 after the reload is the area whose id is pa2; its map intent carries it as a Banner2
    // under extra_garden_map.
    View row = rows(a).getAdapter().getView(1, null, rows(a));
    assertEquals("西区地面停车场", ((TextView) row.findViewById(R.id.map_name)).getText().toString());
    row.findViewById(R.id.map_name).performClick();
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(CarportMapActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("pa2", ((Banner2) next.getSerializableExtra("extra_garden_map")).getId());
  }

  @Test
  public void theMapFillsEachFloorWithTheColourOfItsShareOfFreePlacesAndReloads() throws Exception {
    ActivityController<CarportMapActivity> c = openMap("g1", 0);
    CarportMapActivity a = c.get();
    assertEquals("东区地面停车场", ((TextView) a.findViewById(R.id.action_title)).getText().toString());
    ImageView photo = (ImageView) a.findViewById(R.id.photo);
    waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
    Bitmap map = ((BitmapDrawable) photo.getDrawable()).getBitmap();
    assertEquals(1000, map.getWidth()); // the area's map, drawn at its own size

    // The floors the screen holds (its saved state keeps them), each filled as the map draws it. Robolectric's
    // default graphics keep no pixels of a drawn rectangle, so the fills are read from a recording canvas.
    Bundle state = new Bundle();
    // Saved state holds the screen's floors under extra_floors, the only way the test reaches
    // them.
    c.saveInstanceState(state);
    List<Integer> fills = new ArrayList<>();
    // Only the drawRect(RectF, Paint) overload is recorded, so fills drawn through any other
    // canvas method would not appear in the list.
    Canvas recorder = new Canvas() {
      @Override
      public void drawRect(RectF rect, Paint paint) {
        fills.add(paint.getColor());
      }
    };
    for (Object floor : (List<?>) state.getSerializable("extra_floors")) {
      // Floors are drawn in their saved order, so the fills list lines up with them.
      a.drawFloor(recorder, map, (ParkingAreaItem) floor);
    }
    // The free shares are 62.5%, 30% and 8%, and they come out as normal, more and full in that
    // order.
    assertEquals(Arrays.asList(a.getColor(R.color.carport_normal), a.getColor(R.color.carport_more),
        a.getColor(R.color.carport_full)), fills); // 25 of 40 free, 9 of 30, 4 of 50

    // The count before the refresh lets the test check that the button makes exactly one more
    // /getParkingAreaItem request.
    long loads = server.calls().stream().filter("/getParkingAreaItem"::equals).count();
    a.findViewById(R.id.action_refresh).performClick();
    // The reload decodes a new bitmap, so the drawable's bitmap stops being the same object as
    // map.
    waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap() != map);
    assertEquals(loads + 1, server.calls().stream().filter("/getParkingAreaItem"::equals).count());
  }

  @Test
  public void anAreaWithoutFloorsShowsTheEmptyPanel() throws Exception {
    CarportMapActivity a = openMap("g2", 0).get();
    // The first area of g2 has no floors: the empty panel shows and the photo becomes INVISIBLE.
    waitFor(() -> a.findViewById(R.id.error_layout_carport).getVisibility() == View.VISIBLE);
    assertEquals(View.INVISIBLE, a.findViewById(R.id.photo).getVisibility());
  }
}
