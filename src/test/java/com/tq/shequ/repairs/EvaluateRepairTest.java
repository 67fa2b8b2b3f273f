/*
 * Fills in the evaluation of a finished repair order by tapping stars on three custom rating bars
 * and typing a comment. It then checks that a double submit sends one request, and that the
 * order's status and scores are stored on the server. Reopening the order shows the read-only
 * evaluation screen with the same values and the matching filled stars. A second test leaves one
 * bar unrated and expects a toast, no request, and the form left open.
 */
package com.tq.shequ.repairs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.tq.shequ.R;
import com.tq.shequ.activity.mainten.EvaluateActivity;
import com.tq.shequ.activity.mainten.EvaluationActivity;
import com.tq.shequ.activity.mainten.MaintenInfoActivity;
import com.tq.shequ.view.MyRatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Evaluating a finished order (EvaluateActivity) and viewing the evaluation (EvaluationActivity). */
@RunWith(RobolectricTestRunner.class)
public class EvaluateRepairTest extends RepairsTestBase {

  /** A tap on the given star (1-5) of a rating bar. */
  static void rate(Activity a, int id, int star) {
    // The tap position assumes five square stars, each as wide as the bar is tall, separated by
    // six equal gaps. For a bar 600 wide and 60 tall, gap = (600 - 300) / 6 = 50, and star 3 sits
    // at x = 50 + 2 * 110 + 30 = 300, at y = 30.
    View bar = a.findViewById(id);
    int size = bar.getHeight();
    int gap = (bar.getWidth() - 5 * size) / 6;
    float x = gap + (star - 1) * (gap + size) + size / 2f;
    long t = SystemClock.uptimeMillis();
    // The down and up events share one time, which makes a plain tap.
    bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, size / 2f, 0));
    bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, size / 2f, 0));
  }

  static EvaluateActivity openEvaluation(String orderNo) {
    // The evaluation form is reached as a user reaches it, from the order's detail screen.
    MaintenInfoActivity screen = openOrder(orderNo);
    screen.findViewById(R.id.evaluate).performClick();
    return next(screen, EvaluateActivity.class);
  }

  static int value(Activity a, int id) {
    // Values are on a 0 to 10 scale, twice the star count: 5, 4 and 3 stars give 10, 8 and 6.
    return ((MyRatingBar) a.findViewById(id)).getValue();
  }

  @Test
  public void evaluatesOnceThenShowsTheEvaluation() throws Exception {
    String no = "BX20240506001"; // confirmed done
    EvaluateActivity form = openEvaluation(no);
    rate(form, R.id.order_evaluation_quality, 5);
    rate(form, R.id.order_evaluation_attitude, 4);
    rate(form, R.id.order_evaluation_speed, 3);
    ((EditText) form.findViewById(R.id.evaluate_content)).setText("师傅准时，修得很好");
    server.clearCalls();
    form.findViewById(R.id.evaluate).performClick();
    // Both taps are expected to result in a single evaluate request.
    form.findViewById(R.id.evaluate).performClick(); // a second tap while the first is on its way
    waitFor(form::isFinishing);
    assertEquals(1, server.calls().stream().filter("/evaluateMaintenOrder"::equals).count());
    assertEquals(form.getString(R.string.evaluation_create_success), ShadowToast.getTextOfLatestToast());
    // After evaluation the order's status becomes -1.
    assertEquals(-1, serverStatus(no));
    JSONObject info = serverOrder(no).getJSONObject("evaluateInfo");
    assertEquals(10, info.getInt("qualityScore"));
    assertEquals(8, info.getInt("attitudeScore"));
    assertEquals(6, info.getInt("speedScore"));

    MaintenInfoActivity screen = openOrder(no);
    assertEquals(screen.getString(R.string.mainten_evaluation), text(screen, R.id.order_status));
    screen.findViewById(R.id.order_evaluation).performClick();
    EvaluationActivity view = next(screen, EvaluationActivity.class);
    assertEquals(10, value(view, R.id.order_evaluation_quality));
    assertEquals(8, value(view, R.id.order_evaluation_attitude));
    assertEquals(6, value(view, R.id.order_evaluation_speed));
    View speed = view.findViewById(R.id.order_evaluation_speed);
    // The bitmap matches the bar's laid-out size. The shadow canvas records each drawing call as
    // text, and drawables appear in it by resource name.
    Canvas canvas = new Canvas(Bitmap.createBitmap(speed.getWidth(), speed.getHeight(), Bitmap.Config.ARGB_8888));
    speed.draw(canvas);
    // three of the five stars are drawn filled (star1), the other two empty (star2)
    String drawn = shadowOf(canvas).getDescription();
    // A split with limit -1 keeps trailing empty pieces, so the piece count minus one equals the
    // number of matches.
    assertEquals(3, drawn.split("drawable/star1", -1).length - 1);
    assertEquals(2, drawn.split("drawable/star2", -1).length - 1);
    assertEquals("师傅准时，修得很好", text(view, R.id.evaluate_content));
    // On the view screen the bars are disabled, so the scores cannot be changed.
    assertFalse(view.findViewById(R.id.order_evaluation_quality).isEnabled());
  }

  @Test
  public void refusesAnEvaluationWithAnUnratedItem() {
    // Speed is never rated here, and that unrated item alone must block the submit.
    EvaluateActivity form = openEvaluation("BX20240507001");
    rate(form, R.id.order_evaluation_quality, 4);
    rate(form, R.id.order_evaluation_attitude, 4);
    server.clearCalls();
    form.findViewById(R.id.evaluate).performClick();
    assertEquals(form.getString(R.string.evaluation_complete_score), ShadowToast.getTextOfLatestToast());
    assertFalse(form.isFinishing());
    assertFalse(server.calls().contains("/evaluateMaintenOrder"));
  }
}
