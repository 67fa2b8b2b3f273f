/*
 * Maps an order status code 0 to 7 to the string resource id for its label; for example 6 gives
 * order_status_apply_refund.
 */
package com.tq.shequ.util;

import com.tq.shequ.R;

public class OrderStatusMapper {
   /** 
    * 转换状态为对应的字符串
    */
    public static int getOrderStatusRes(int status) {
        switch(status) {
        case 0:
            return R.string.order_status_wait_pay;
        case 1:
            return R.string.order_status_un_pay;
        case 2:
            return R.string.order_status_has_pay;
        case 3:
            return R.string.order_status_start;
        case 4:
            return R.string.order_status_evaluate;
        case 5:
            return R.string.order_status_evaluation;
        case 6:
            return R.string.order_status_apply_refund;
        case 7:
            return R.string.order_status_refund;
        // Negative and unlisted codes land here, so callers always get a usable resource id.
        default:
            return R.string.unknow;
        }
    }
}
