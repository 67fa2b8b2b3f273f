/*
 * Sends BaseRequests through one shared HttpRequestClient, against a base URL built once from the
 * shequ.server system property. init must install the cookie store before clearCookies can use it.
 * send first applies the request's priority rule, then picks GET, POST, media POST or download
 * from the request's method, and hands the request's own listener to the client so that results
 * come back through that listener.
 */
package com.tq.shequ.api;

import android.content.Context;
import android.text.TextUtils;

import com.tq.lib.net.http.CookieStorage;
import com.tq.lib.net.http.HttpRequestClient;
import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;
import com.tq.shequ.UserSession;

public class ApiClient {

  private static HttpRequestClient client = new HttpRequestClient();

  private static String baseUrl;

  /**
   * Falls back to the default domain when the shequ.server property is unset.
   */
  public static final String SERVER_DOMAIN = System.getProperty("shequ.server", "https://www.service.example");

  static {
    if (SERVER_DOMAIN.endsWith("/")) {
      baseUrl = SERVER_DOMAIN + "api/2";
    } else {
      baseUrl = SERVER_DOMAIN + "/api/2";
    }
  }

  private static String buildUrl(String path) {
    // Request paths begin with a slash, so /startAd becomes the base URL followed by "/startAd".
    return baseUrl + path;
  }

  public static void clearCookies() {
    // Casts to CookieStorage, the type that init installs, and empties it.
    CookieStorage cs = (CookieStorage) client.getHttpContext().getAttribute("http.cookie-store");
    cs.clear();
  }

  public static void init(Context context) {
    CookieStorage cs = new CookieStorage(context);
    client.setCookieStore(cs);
  }

  public static void send(BaseRequest request) {
    // Priority 1, the BaseRequest default, matches no case and passes straight through.
    switch (request.getPriority()) {
      // priority 0 clears the stored cookies first
      case 0:
        clearCookies();
        break;

      // priority 2 needs a session id and a user id
      case 2:
        String sessionId = getSessionId();
        String userId = getUserId();
        // A missing session id or user id stops the request here and reports failure to the
        // listener without any network call.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(userId)) {
          request.getListener().onFailure(null, ShequApplication.getInstance().getString(R.string.errcode_network_cookie_required));
          return;
        }
        break;
    }

    // Method values other than 1 to 4 send nothing and never call the listener.
    switch (request.getMethod()) {
      case 1:
        client.get(buildUrl(request.getPath()),
                      request.buildParams(),
                      request.getListener());
        break;

      case 2:
        client.post(buildUrl(request.getPath()),
                      request.buildParams(),
                      request.getListener());
        break;

      case 3:
        client.postMedia(buildUrl(request.getPath()),
                      request.buildParams(),
                      request.getListener());
        break;

      case 4:
        // A download sends only the URL; no parameters are built.
        client.download(buildUrl(request.getPath()), request.getListener());
        break;
    }
  }

  public final static String getSessionId() {
    return UserSession.getSid();
  }

  public final static String getUserId() {
    // The user id used for the priority check is the stored phone number.
    return UserSession.getUserPhone();
  }

}
