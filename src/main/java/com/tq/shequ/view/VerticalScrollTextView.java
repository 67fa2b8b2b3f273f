/*
 * Single-line ticker that draws user comments itself, a bracketed nickname in one colour followed
 * by the content in another. After each scrollDelay the handler receives message 1; while an
 * animation runs, onDraw paints the current comment raised by offsetY and the next one a view
 * height below it, and onAnimationEnd advances the indices, resets offsetY and schedules the next
 * step. The idle flag marks the resting state between animations, and an empty list shows a fixed
 * placeholder text.
 */
package com.tq.shequ.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.TextView;

import com.tq.shequ.StyleableIds;
import com.tq.shequ.model.UserComment;
import com.tq.shequ.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论滚动栏Textview
 */
public class VerticalScrollTextView extends TextView implements Animation.AnimationListener {
  Animation animation = new ScrollAnimation(this);
  int viewHeight;
  float offsetY;
  boolean idle;
  List items;
  Handler handler = new ScrollHandler(this);
  private int prefixColor;
  private int scrollDelay;
  private int textColor;
  private Paint paint;
  private int nextIndex;
  private int currentIndex;

  public VerticalScrollTextView(Context context) {
    this(context, null);
  }

  public VerticalScrollTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public VerticalScrollTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setGravity(Gravity.CENTER_VERTICAL); // 垂直居中
    setSingleLine(true); // 只显示一行

    TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.VerticalScrollTextView, defStyle, 0);
    // Delays below 1000 are raised to 1000; the value is later passed as milliseconds to
    // sendEmptyMessageDelayed.
    scrollDelay = array.getInteger(3, 1000);
    if (scrollDelay < 1000) {
      scrollDelay = 1000;
    }

    textColor = array.getColor(2, 0xFFFFFFFF);
    prefixColor = array.getColor(1, 0xFF000000);
    array.recycle();

    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setTextSize(getTextSize());
    paint.setTypeface(Typeface.SERIF);
    paint.setTextAlign(Paint.Align.LEFT);
  }

  /**
   * 刷新textview时在此绘制
   */
  private void drawItem(UserComment comment, Canvas canvas, float offset) {
    if (comment == null) {
      paint.setColor(textColor);
      canvas.drawText("暂无新消息", 0, offset, paint);
    } else {
      paint.setColor(prefixColor);

      String name = "【" + comment.getNickName() + "】";
      canvas.drawText(name, 0, offset, paint);

      paint.setColor(textColor);
      // The content starts where the bracketed name ends, measured with the same paint.
      canvas.drawText(comment.getContent(), paint.measureText(name), offset, paint);
    }
  }

  private void scheduleNext() {
    // Removing any queued message first keeps at most one pending step.
    handler.removeMessages(1);
    handler.sendEmptyMessageDelayed(1, scrollDelay);
  }

  public void start() {
    if (CollectionUtil.isEmpty(items)) {
      return;
    }

    scheduleNext();
  }

  public List getList() {
    return items;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // A second end callback for the same animation is ignored, so the indices advance once per
    // step.
    if (idle) {
      return;
    }

    idle = true;

    currentIndex = nextIndex;
    // Wraps around: with 3 items and nextIndex 2, current becomes 2 and next becomes 0.
    nextIndex = (++nextIndex % items.size());

    offsetY = 0;
    invalidate();

    scheduleNext();
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationStart(Animation animation) {
    idle = false;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    viewHeight = getHeight();
    if (viewHeight <= 0) {
      return;
    }

    int basline = getBaseline();

    if (CollectionUtil.isEmpty(items)) {
      drawItem(null, canvas, basline);
      return;
    }

    // With offsetY 10 and height 40, the current comment is drawn 10 px above the baseline and the
    // next one 30 px below it.
    if ((items.size() == 1) || idle) {
      drawItem((UserComment) items.get(currentIndex), canvas, basline);
    } else {
      drawItem((UserComment) items.get(currentIndex), canvas, basline - offsetY);
      drawItem((UserComment) items.get(nextIndex), canvas, basline + viewHeight - offsetY);
    }
  }

  public void setList(List comments) {
    this.idle = true;
    handler.removeMessages(1);
    if (animation.hasStarted()) {
      clearAnimation();
    }

    if (items == null) {
      items = new ArrayList();
    }
    // Comments are copied into the view's own list, so later changes to the caller's list do not
    // show.
    this.items.clear();
    if (!CollectionUtil.isEmpty(comments)) { // 非空
    	items.addAll(comments);
    }
    currentIndex = 0;
    // 1 % size gives 0 for a single item and 1 otherwise; an empty list gets 0.
    nextIndex = (items.size() > 0 ? 1 % items.size() : 0);

    offsetY = 0;
    invalidate();
    scheduleNext();
  }
}
