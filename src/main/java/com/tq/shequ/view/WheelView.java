/*
 * Vertical picker built on ScrollView: a LinearLayout of single-line TextViews, one per entry,
 * padded with offset blank entries at each end so the first and last real entries can reach the
 * middle row, and sized to 2*offset+1 rows. Scrolling recolours the row nearest the middle; when
 * the finger lifts, ScrollStopChecker polls until the scroll settles, snaps to a row, sets
 * selectedItem and calls the listener. selectedItem indexes the padded list and getSeletedIndex
 * maps it back.
 */
package com.tq.shequ.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件, 用于日期和时间选择按钮
 * 
 */
public class WheelView extends ScrollView {
  public static final String TAG = WheelView.class.getSimpleName();

  public static final int TEXT_COLOR_NORMAL = Color.parseColor("#ff999999");
  public static final int TEXT_COLOR_SELECTED = Color.parseColor("#ff222222");

  private Context context;
  private LinearLayout itemContainer;
  List items;
  int visibleCount;
  /**
   * offset and selectedItem both start at 1, so before any scroll the selection is the first real
   * entry of a one-blank-padded list.
   */
  int offset = 1;
  Runnable scrollChecker;
  private OnWheelViewListener listener;
  int selectedItem = 1;
  int scrollDelay = 50;
  /** 每一项的高度, 单位px */
  int itemHeight = 0;
  int[] selectionLines;
  Paint linePaint;
  int viewWidth;
  int lastScrollY;
  /** 0-向上， 1-向下 **/
  private int scrollDirection = -1;

  public WheelView(Context context) {
    super(context);
    init(context);
  }

  public WheelView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public WheelView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }
  
  public static int dpToPx(Context context, float dp) {
	  float density = context.getResources().getDisplayMetrics().density;
	  // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
	  return (int) (dp * density + 0.5f);
  }
  
  public static int measureAndGetHeight(View view) {
	  measureView(view);
	  return view.getMeasuredHeight();
  }

  private TextView createItemView(String item) {
    TextView itemView = new TextView(context);
    itemView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    itemView.setSingleLine(true);
    itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.f);
    itemView.setText(item);
    itemView.setGravity(Gravity.CENTER);
    int padding = dpToPx(context, 10.0f);
    itemView.setPadding(padding, padding, padding, padding);

    // The first item measured fixes itemHeight for good, and the container and this view are sized
    // to exactly visibleCount rows; this needs the view to already have layout params, so it must
    // sit in a layout when items are first set.
    if (itemHeight == 0) {
        itemHeight = measureAndGetHeight(itemView);
        Log.d(TAG, "itemHeight: " + itemHeight);
        itemContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * visibleCount));
        android.view.ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = itemHeight * visibleCount;
        setLayoutParams(lp);
    }
    return itemView;
  }

  private void updateTextColors(int scrollY) {
    int currentItem = scrollY / itemHeight + offset;
    int remainder = scrollY % itemHeight;
    int divided = scrollY / itemHeight;
    // Picks the row the middle band is closest to, by the same rule as ScrollStopChecker:
    // itemHeight 60 and scrollY 100 give divided 1 and remainder 40, above 30, so child 1+offset+1
    // is highlighted. Child indices equal padded item indices.
    int item = (remainder == 0 ? currentItem + 0 : (remainder > (itemHeight / 2) ? divided + offset + 1 : currentItem));

    int count = itemContainer.getChildCount();

    for (int i = 0; i < count; i++) {
      TextView itemView = (TextView) itemContainer.getChildAt(i);
      if (itemView == null) {
        break;
      }

      if (item == i) {
        itemView.setTextColor(TEXT_COLOR_SELECTED);
      } else {
        itemView.setTextColor(TEXT_COLOR_NORMAL);
      }
    }
  }

  private void init(Context context) {
    this.context = context;
    Log.d(TAG, "parent: " + getParent());
    setVerticalScrollBarEnabled(false);
    itemContainer = new LinearLayout(context);
    itemContainer.setOrientation(LinearLayout.VERTICAL);
    addView(itemContainer);
    scrollChecker = new ScrollStopChecker(this);
  }

  private void rebuildItems() {
    // visibleCount follows the current offset, which is why setOffset has to come before setItems.
    visibleCount = offset * 2 + 1;
    int existing = itemContainer == null ? 0 : itemContainer.getChildCount();
    int count = items.size();

    // Existing children are reused and surplus ones hidden rather than removed: with 5 children
    // and 3 items, children 0 to 2 get new text and 3 and 4 become GONE.
    int transfer = Math.min(existing, count);
    for (int i = 0; i < transfer; i++) {
      TextView itemView = (TextView) itemContainer.getChildAt(i);
      itemView.setText((CharSequence) items.get(i));
      itemView.setVisibility(View.VISIBLE);
    }

    for (int i = existing; i < count; i++) {
      itemContainer.addView(createItemView((String) items.get(i)));
    }

    for (int i = existing - 1; i >= count; i--) {
      itemContainer.getChildAt(i).setVisibility(View.GONE);
    }

    updateTextColors(0);
  }

  public static void measureView(View view) {
    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
  }

  final int[] getSelectionLines() {
    if (selectionLines == null) {
      // Top and bottom edges of the middle row, cached on first use; offset 2 and itemHeight 60
      // give 120 and 180.
      selectionLines = new int[] { itemHeight * offset, (offset + 1) * itemHeight };
    }
    return selectionLines;
  }

  final void notifyItemSelected() {
    if (listener != null) {
      listener.onItemSelected(selectedItem, (String) items.get(selectedItem));
    }
  }

  private List getItems() {
    return items;
  }

  public void startScrollCheck() {
    this.lastScrollY = getScrollY();
    postDelayed(scrollChecker, scrollDelay);
  }

  @Override
  public void fling(int velocityY) {
    // Thirds the fling speed, so 3000 px/s becomes 1000.
    super.fling(velocityY / 3);
  }

  public int getOffset() {
    return offset;
  }

  public OnWheelViewListener getOnWheelViewListener() {
    return listener;
  }

  public int getSeletedIndex() {
    // Converts to an index into the list given to setItems: offset 1 and selectedItem 3 give 2.
    return selectedItem - offset;
  }

  public String getSeletedItem() {
    return (String) items.get(selectedItem);
  }

  protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
    super.onScrollChanged(left, top, oldLeft, oldTop);
    updateTextColors(top);

    if (top > oldTop) {
      scrollDirection = 1;
    } else {
      scrollDirection = 0;
    }
  }

  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    Log.d(TAG, "w: " + w + ", h: " + h +
            ", oldw: "+ oldw  + ", oldh: " + oldh);
    viewWidth = w;
    // Passing null still installs the separator, since the override below ignores its argument.
    setBackgroundDrawable(null);
  }

  public boolean onTouchEvent(MotionEvent event) {
    // The stop check starts when the finger lifts.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      startScrollCheck();
    }
    return super.onTouchEvent(event);
  }

  public void setBackgroundDrawable(Drawable background) {
    if (viewWidth == 0) {
      // Fallback width from the display before the first size change; the context must be an
      // Activity for this cast.
      viewWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
      Log.d(TAG, "viewWidth: " + viewWidth);
    }

    if (linePaint == null) {
      linePaint = new Paint();
      linePaint.setColor(Color.parseColor("#83cde6"));
      // A 0 px stroke draws hairline lines.
      linePaint.setStrokeWidth(dpToPx(context, 0.0f));
    }

    background = new SeparatorDrawable(this);
    super.setBackgroundDrawable(background);
  }

  public void setItems(List list) {
    if (null == this.items) {
      this.items = new ArrayList();
    }

    this.items.clear();
    this.items.addAll(list);

    for (int i = 0; i < offset; i++) {
      // Pads both ends: offset 1 turns [a, b] into ["", a, b, ""]; selection and scroll position
      // are left unchanged.
      items.add(0, "");
      items.add("");
    }

    rebuildItems();
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
    this.listener = onWheelViewListener;
  }

  public void setSeletion(int position) {
    // Sets the selection at once but scrolls through a posted task, so it can run after pending
    // layout; the listener is not called here.
    selectedItem = position + offset;

    post(new ScrollToIndexTask(this, position));
  }
}
