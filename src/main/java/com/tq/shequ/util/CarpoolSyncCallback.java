/*
 * Applies a shopping-cart list reply to ShoppingCart, with the receive time and garden, but only
 * when the session id and garden captured at request time are still current; a stale, failed or
 * non-zero reply is dropped.
 */
package com.tq.shequ.util;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.ShoppingCart;
import com.tq.shequ.UserSession;
import com.tq.shequ.api.BasicResponse;
import com.tq.shequ.api.ResponseCallback;
import com.tq.shequ.api.ShoppingCartListResponse;

class CarpoolSyncCallback implements ResponseCallback {
    private final String sid;
    private final String garden;

    CarpoolSyncCallback(String sid, String garden) {
        this.sid = sid;
        this.garden = garden;
    }

    @Override
    public void onResult(BasicResponse response, String error) {
        if (!UserSession.isCurrentSid(sid)) {
            return;
        }

        ShequApplication ctx = ShequApplication.getInstance();
        if (!garden.equals(ctx.getGardenId())) {
            return;
        }

        // A cart already owned by the current user is kept, so this reply never overwrites it.
        if (ShoppingCart.belongsToCurrentUser()) {
            return;
        }

        if (response == null || response.code != 0) {
            return;
        }

        ShoppingCartListResponse resp = (ShoppingCartListResponse) response;
        ShoppingCart.setCart(resp.merchants, resp.products, System.currentTimeMillis(), garden);
    }
}
