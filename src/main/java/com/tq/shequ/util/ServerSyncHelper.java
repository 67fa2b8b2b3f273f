/*
 * Starts background requests that bring session data in line with the server. Each sync method
 * checks network and login, builds a request with the current session id, attaches a callback
 * through an ApiResponseHandler, then calls ApiClient.send. Replies arrive later in the callbacks,
 * which recheck that the user, session or garden captured here is still current.
 */
package com.tq.shequ.util;

import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;
import com.tq.shequ.ShoppingCart;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.api.ApiResponseHandler;
import com.tq.shequ.api.GardenInfoRequest2;
import com.tq.shequ.api.HouseAddrListRequest;
import com.tq.shequ.api.NoteReplayCountRequest;
import com.tq.shequ.api.ShoppingCartListRequest;
import com.tq.shequ.msg.PushUtil;

/**
 * <b>服务器同步工具</b><br><br>
 */
public class ServerSyncHelper {

    /**
     * Fresh start of the main screen: house list, garden change, cart and reply count, only for
     * logged-in users.
     */
    public static void startSync() {
        if (!UserSession.isLoggedIn()) {
            return;
        }
        // syncBasicInfo has no login check of its own, so it relies on the one above.
        syncBasicInfo();
        syncGardenChange();
        syncGardenSwitch();
        syncMessageInfo();
    }

    /**
     * Each resume of the main screen: reply count and a pending garden change.
     */
    public static void resumeSync() {
        syncMessageInfo();
        syncGardenChange();
    }

    public static void syncBasicInfo() {
        ShequApplication ctx = ShequApplication.getInstance();

        if (!com.tq.utils.NetworkUtils.isNetworkAvailable(ctx)) {
            return;
        }

        String userId = UserSession.getUserId();
        HouseAddrListRequest request = new HouseAddrListRequest(UserSession.getSid());
        // The handler is attached before sending so the reply reaches the callback; the user id is
        // captured now so a reply arriving after a user switch is dropped.
        new ApiResponseHandler(request, new MaintenStatusCallback(userId));
        ApiClient.send(request);
    }

    public static void syncMessageInfo() {
        ShequApplication ctx = ShequApplication.getInstance();

        if (!UserSession.isLoggedIn() || !com.tq.utils.NetworkUtils.isNetworkAvailable(ctx)) {
            return;
        }

        String userId = UserSession.getUserId();
        NoteReplayCountRequest request = new NoteReplayCountRequest(UserSession.getSid());
        new ApiResponseHandler(request, new FeedbackNotifyCallback(userId));
        ApiClient.send(request);
    }

    public static void syncGardenChange() {
        ShequApplication ctx = ShequApplication.getInstance();

        // Sends only while shequ_change_garden is set; GardenChangeCallback clears it on success,
        // so each resumeSync resends until an attempt succeeds.
        if (!UserSession.isLoggedIn() || !ctx.getPrefs().getBoolean("shequ_change_garden", false)) {
            return;
        }

        if (!com.tq.utils.NetworkUtils.isNetworkAvailable(ctx)) {
            return;
        }

        String garden = ShequApplication.getInstance().getGardenId();
        String sid = UserSession.getSid();
        GardenInfoRequest2 request = new GardenInfoRequest2(sid, garden,
                PushUtil.getPushId(ctx), PushUtil.getChannelId(ctx));
        new ApiResponseHandler(request, new GardenChangeCallback(sid, garden));
        ApiClient.send(request);
    }

    public static void syncGardenSwitch() {
        ShequApplication ctx = ShequApplication.getInstance();
        String garden = ctx.getGardenId();
        String sid = UserSession.getSid();

        // Skipped when the cart already belongs to the current user; CarpoolSyncCallback repeats
        // that check when the reply arrives.
        if (!com.tq.utils.NetworkUtils.isNetworkAvailable(ctx) || !UserSession.isLoggedIn()
                || ShoppingCart.belongsToCurrentUser()) {
            return;
        }

        ShoppingCartListRequest request = new ShoppingCartListRequest(sid, garden);
        new ApiResponseHandler(request, new CarpoolSyncCallback(sid, garden));
        ApiClient.send(request);
    }
}
