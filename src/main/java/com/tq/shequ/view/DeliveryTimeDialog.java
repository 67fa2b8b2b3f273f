/*
 * Builds a bottom-anchored dialog with a day wheel (today and tomorrow labels) and a time wheel of
 * "start~end" delivery slots. Picking a day through onItemSelected refills the time wheel: today
 * gets only slots still ahead of the clock, tomorrow gets every whole slot. Each show() re-checks
 * the clock to drop or restore today, resets the day wheel and forces a refill. On confirm the
 * listener runs, and the caller can read the choice through getSelectedDayIndex and
 * getSelectedTime.
 */
package com.tq.shequ.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.tq.shequ.R;
import com.tq.shequ.util.DateFormatUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 订单的配送时间选择弹窗
 * 
 */
public class DeliveryTimeDialog implements View.OnClickListener, OnWheelViewListener {
  public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
  /**
   * All four bounds go through the same parser as the current time, so they can be added,
   * subtracted and divided against each other.
   */
  private static int START_TIME = DateFormatUtil.parseHourMinute("10:00");
  private static int END_TIME = DateFormatUtil.parseHourMinute("20:00");
  private static int HALF_SLOT = DateFormatUtil.parseHourMinute("00:30");
  private static int SLOT_LENGTH = DateFormatUtil.parseHourMinute("01:00");

  private Dialog dialog;
  private View.OnClickListener confirmListener;
  private ArrayList plainSlots;
  /** 30分和整点的 */
  private ArrayList fullSlots;
  private Context context;
  private WheelView timeWheel;
  private WheelView dateWheel;
  /** 营业日期 **/
  private ArrayList dayLabels;
  private String selectedDay;
  private String todayLabel, tomorrowLabel;

  /**
   * The offset is set before any setItems call, because WheelView pads its items with offset blank
   * entries when they are set; a non-positive offset keeps the wheels' default.
   */
  public DeliveryTimeDialog(Activity context, View.OnClickListener listener, int offset) {
    this.context = context;
    this.confirmListener = listener;
    todayLabel = context.getString(R.string.today);
    tomorrowLabel = context.getString(R.string.tomorrow);
    initDialog();
    if (offset > 0) {
      dateWheel.setOffset(offset);
      timeWheel.setOffset(offset);
    }

    dayLabels = new ArrayList();
    dayLabels.add(todayLabel);
    dayLabels.add(tomorrowLabel);
    dateWheel.setItems(dayLabels);
  }

  private void dismissDialog() {
    if ((this.dialog != null) && (this.dialog.isShowing())) {
      this.dialog.dismiss();
    }
  }

  private ArrayList getAvailableSlots() { // 按照当前实际时间
    if (fullSlots == null) {
      fullSlots = new ArrayList();

      // fullSlots alternates a slot starting on a SLOT_LENGTH boundary (even index) with one
      // shifted by HALF_SLOT (odd index); a shifted slot is skipped when it would end past
      // END_TIME.
      int times = (END_TIME - START_TIME) / SLOT_LENGTH;
      int startTime = START_TIME;
      for (int i = 0; i < times; i++) {
        fullSlots.add(String.format("%s~%s", DateFormatUtil.formatMinutes(startTime),
                DateFormatUtil.formatMinutes(startTime + SLOT_LENGTH)));
        if (startTime + SLOT_LENGTH + HALF_SLOT <= END_TIME) {
          fullSlots.add(String.format("%s~%s", DateFormatUtil.formatMinutes(startTime + HALF_SLOT),
                  DateFormatUtil.formatMinutes(startTime + SLOT_LENGTH + HALF_SLOT)));
        }
        startTime += SLOT_LENGTH;
      }
    }

    String now = timeFormat.format(new Date());
    int nowMinutes = DateFormatUtil.parseHourMinute(now);
    // From START_TIME on, the start index moves one entry per half SLOT_LENGTH elapsed, plus one,
    // and every second entry from there is kept. Example: exactly one SLOT_LENGTH after START_TIME
    // gives SLOT_LENGTH*2/SLOT_LENGTH+1 = 3, keeping entries 3, 5, 7 and so on. A start index at
    // or past the list size yields an empty list.
    ArrayList allSlots;
    // 10:00及以后的时间, 显示半小时
    if (nowMinutes >= START_TIME) {
      // 只显示半小时的配送时间段
      int startIndex = (nowMinutes - START_TIME) * 2 / SLOT_LENGTH + 1;
      int size = fullSlots.size();
      allSlots = new ArrayList();
      for (int i = startIndex; i < size; i += 2) {
        allSlots.add(fullSlots.get(i));
      }
    } else {
      allSlots = getAllSlots();
    }
    return allSlots;
  }

  private ArrayList getAllSlots() { // 销售时间段
    if (plainSlots == null) {
      plainSlots = new ArrayList();
      int startTime = START_TIME;
      int times = (END_TIME - START_TIME) / SLOT_LENGTH;
      for (int i = 0; i < times; i++) {
        plainSlots.add(String.format("%s~%s", DateFormatUtil.formatMinutes(startTime),
                DateFormatUtil.formatMinutes(startTime + SLOT_LENGTH)));
        startTime += SLOT_LENGTH;
      }
    }

    return plainSlots;
  }

  public void initDialog() {
    this.dialog = new Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar);
    this.dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;

    View view = LayoutInflater.from(this.context).inflate(R.layout.layout_choose_delivery_time, null);
    dateWheel = (WheelView) view.findViewById(R.id.wheel_view_date);
    timeWheel = (WheelView) view.findViewById(R.id.wheel_view_time);

    view.findViewById(R.id.confirm_delivery).setOnClickListener(this);
    view.findViewById(R.id.cancel).setOnClickListener(this);
    view.findViewById(R.id.content_out).setOnClickListener(this);

    view.setMinimumWidth(this.context.getResources().getDisplayMetrics().widthPixels);
    dateWheel.setOnWheelViewListener(this);

    this.dialog.setContentView(view);
  }

  @Override
  public void onItemSelected(int position, String selected) {
    // Refills only when the day changes, so stopping on the same day keeps the time choice; each
    // refill moves the time wheel to its first slot.
    if (!selected.equals(selectedDay)) {
      if (selected.equals(todayLabel)) {
        timeWheel.setItems(getAvailableSlots());
        selectedDay = todayLabel;
      } else {
        selectedDay = tomorrowLabel;
        timeWheel.setItems(getAllSlots());
      }
      timeWheel.setSeletion(0);
    }
  }

  public void show() {
    if (this.dialog == null) {
      initDialog();
    }

    // 当天是否还能配送
    String now = timeFormat.format(new Date());
    int nowMinutes = DateFormatUtil.parseHourMinute(now);
    // Today is dropped once even a slot starting now would end at or after END_TIME, and restored
    // if the dialog is shown again when today has room, such as after midnight.
    if ((dayLabels.size() > 1) && (SLOT_LENGTH + nowMinutes >= END_TIME)) {
      dayLabels.remove(0);
      dateWheel.setItems(dayLabels);
    } else if ((dayLabels.size() == 1) && (nowMinutes + SLOT_LENGTH < END_TIME)) {
      dayLabels.add(0, todayLabel);
      dateWheel.setItems(dayLabels);
    }
    dateWheel.setSeletion(0);
    // Clearing selectedDay makes the call below refill the time wheel even when the first day is
    // unchanged, so today's slots follow the current time.
    selectedDay = null;
    onItemSelected(0, (String) dayLabels.get(0));
    this.dialog.show();
  }

  /**
   * Returns 0 for today and 1 for tomorrow whatever the wheel holds: when today was removed, wheel
   * index 0 means tomorrow, so 1 is added.
   */
  public int getSelectedDayIndex() {
    String firstDay = (String) dayLabels.get(0);
    return firstDay.equals(todayLabel) ? dateWheel.getSeletedIndex() : dateWheel.getSeletedIndex() + 1;
  }

  public String getSelectedTime() {
    return timeWheel.getSeletedItem();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.confirm_delivery:
      if (confirmListener != null) {
        confirmListener.onClick(v);
      }
      dismissDialog();
      break;

    case R.id.cancel:
    case R.id.content_out:
      dismissDialog();
      break;
    }
  }
}
