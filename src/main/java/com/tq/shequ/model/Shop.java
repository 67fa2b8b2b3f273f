/*
 * Holds one shop from JSON and works out whether it is open right now. The workTime object
 * supplies working days as a digit string and morning and afternoon times as "HH:mm" strings.
 * getBusinessStatus compares the device clock against them. It returns null when the shop is open
 * or when the hours are incomplete, and a formatted closed message otherwise.
 */
package com.tq.shequ.model;

import android.content.Context;
import android.text.TextUtils;

import com.tq.shequ.R;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import com.tq.shequ.util.JsonUtil;
import com.tq.shequ.util.TabConverter;

public class Shop implements Serializable {
    private String shopId;
    private String name;
    private String addr;
    private String phone;
    private String modules;

    //营业时间:
    private String workDay; //营业日,1-6分别表示周一至周六,7表示周日
    private String amBeginTime;
    private String amEndTime;
    private String pmBeginTime;
    private String pmEndTime;

    public Shop() {

    }

    public Shop(JSONObject o) throws JSONException {
        // The id is optional here and can also be set later through setShopId.
        shopId = JsonUtil.optString(o, "id");
        name = o.getString("name");
        addr = o.getString("addr");
        phone = o.getString("phone");
        // The modules array is passed to TabConverter.joinTabNames even when JsonUtil.optJSONArray
        // finds nothing.
        modules = TabConverter.joinTabNames(JsonUtil.optJSONArray(o, "modules"));
        JSONObject workTime = JsonUtil.optJSONObject(o, "workTime");
        // Without workTime every hour field stays null, so getBusinessStatus treats the shop as
        // open.
        if (workTime != null) {
            workDay = JsonUtil.optString(workTime, "workDay");
            amBeginTime = JsonUtil.optString(workTime, "amBTime");
            amEndTime = JsonUtil.optString(workTime, "amETime");
            pmBeginTime = JsonUtil.optString(workTime, "pmBTime");
            pmEndTime = JsonUtil.optString(workTime, "pmETime");
        }
    }

    /**
     * Turns "HH:mm" into minutes after midnight. For example, "08:30" becomes 8*60+30 = 510. A
     * string with no colon throws ArrayIndexOutOfBoundsException, and non-digits throw
     * NumberFormatException.
     */
    private static int parseMinutes(String time) {
        String[] array = time.split(":");
        return Integer.parseInt(array[0]) * 60 + Integer.parseInt(array[1]);
    }

    public String getShopId() {
        return shopId;
    }

    /**
     * 获取商家营业状态，返回null，则表示营业中，非null，则为非营业状态
     */
    public String getBusinessStatus(Context context) {
        // Only workDay, amBeginTime and pmEndTime are needed. If any of them is empty the status
        // is unknown and the shop is reported as open.
        if (TextUtils.isEmpty(workDay) || TextUtils.isEmpty(amBeginTime) || TextUtils.isEmpty(pmEndTime))
            return null;

        Calendar calendar = Calendar.getInstance();
        // The current time is expressed in the same minutes-after-midnight form as parseMinutes.
        // For example, 14:05 becomes 845.
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // Calendar numbers Sunday as 1 through Saturday as 7. Subtracting 1 gives 0 to 6, and 0 is
        // then mapped to 7 to match the workDay codes 1 to 7.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (day == 0)
            day = 7;
        // A plain substring test: with workDay "12345", a Saturday (day 6) is not found, so the
        // closed-day message is returned.
        if (workDay.indexOf(String.valueOf(day)) == -1) {//不在营业日内
            return context.getString(R.string.format_work_day);
        }

        //是否在营业时间内
        if (TextUtils.isEmpty(amEndTime) || TextUtils.isEmpty(pmBeginTime)) {//全天营业
            // With no break the open window is [amBeginTime, pmEndTime). For hours 08:00 to 20:00,
            // at 20:00 minute is 1200 >= 1200, so the shop is closed.
            if (minute < parseMinutes(amBeginTime) || minute >= parseMinutes(pmEndTime)) {
                return String.format(context.getString(R.string.format_work_time1), amBeginTime, pmEndTime);
            }
        } else { //不是全天营业
            // With a break, the shop is also closed in [amEndTime, pmBeginTime). For a 12:00 to
            // 13:30 break, at 12:45 the value 765 falls in [720, 810), so the shop is closed.
            if (minute < parseMinutes(amBeginTime)
                    || minute >= parseMinutes(pmEndTime)
                    || (parseMinutes(amEndTime) <= minute && minute < parseMinutes(pmBeginTime))) {
                return String.format(context.getString(R.string.format_work_time2), amBeginTime, amEndTime,
                        pmBeginTime, pmEndTime);
            }
        }

        return null;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getName() {
        return name;
    }

    public String getAddr() {
        return addr;
    }

    public String getPhone() {
        return phone;
    }

    public String getModules() {
        return modules;
    }
}
