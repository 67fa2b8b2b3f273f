/*
 * Persists cookies across runs. HttpRequestClient passes each response's Set-Cookie values to
 * saveFromResponse and asks cookieHeader for the Cookie header of each request. The in-memory list
 * is the working copy: the constructor fills it once from SharedPreferences, and save rewrites the
 * whole list as one JSON array after a change. Both entry points are synchronized on the instance,
 * because requests run on several pool threads.
 */
package com.tq.lib.net.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Cookies kept in SharedPreferences, so they outlive the process (like a session id).
 */
public class CookieStorage {

  private static final String PREFS = "http_cookie_storage";
  private static final String KEY = "cookies";

  /**
   * One stored cookie. Name, domain and path together identify it, so a new cookie with the same
   * three replaces the old one.
   */
  private static final class Cookie {
    String name;
    String value;
    String domain;   // host the cookie came from, or the Domain attribute
    /**
     * True when the Set-Cookie had no Domain attribute; such a cookie is sent back only to that
     * exact host.
     */
    boolean hostOnly;
    String path;
    long expiry;     // epoch ms, -1 when the cookie has no expiry
    boolean secure;
  }

  private final SharedPreferences prefs;
  private final List<Cookie> cookies = new ArrayList<Cookie>();

  public CookieStorage(Context context) {
    prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    load();
  }

  public synchronized void clear() {
    cookies.clear();
    prefs.edit().remove(KEY).commit();
  }

  /** Stores the cookies of Set-Cookie header values received from uri. */
  synchronized void saveFromResponse(URI uri, List<String> headers) {
    long now = System.currentTimeMillis();
    boolean changed = false;
    for (String header : headers) {
      List<HttpCookie> parsed;
      try {
        parsed = HttpCookie.parse(header);
      } catch (IllegalArgumentException e) {
        continue;
      }
      for (HttpCookie hc : parsed) {
        Cookie c = new Cookie();
        c.name = hc.getName();
        c.value = hc.getValue();
        c.hostOnly = hc.getDomain() == null;
        // A host-only cookie is keyed by the request host. Both forms are lower-cased so that
        // domain comparisons ignore case.
        c.domain = (c.hostOnly ? uri.getHost() : hc.getDomain()).toLowerCase();
        // A Domain attribute is kept only when the request host lies inside it. For example,
        // Domain=x.y is kept from host a.x.y and dropped from host b.z.
        if (!c.hostOnly && !domainMatches(c, uri.getHost() != null ? uri.getHost().toLowerCase() : "")) {
          continue;
        }
        c.path = hc.getPath() != null ? hc.getPath() : defaultPath(uri);
        // HttpCookie reports -1 when the header set no lifetime, which keeps a session cookie.
        // Max-Age=60 at now=1000 gives an expiry of 61000 ms.
        c.expiry = hc.getMaxAge() < 0 ? -1 : now + hc.getMaxAge() * 1000;
        c.secure = hc.getSecure();
        // The old copy is removed first, so a cookie that arrives already expired (Max-Age=0)
        // deletes the stored one and is not added. The store counts as changed either way.
        remove(c.name, c.domain, c.path);
        if (c.expiry < 0 || c.expiry > now) {
          cookies.add(c);
        }
        changed = true;
      }
    }
    if (changed) {
      save();
    }
  }

  /** The Cookie header value for a request to uri, or null when no cookie applies. */
  synchronized String cookieHeader(URI uri) {
    long now = System.currentTimeMillis();
    String host = uri.getHost() != null ? uri.getHost().toLowerCase() : "";
    String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
    boolean https = "https".equalsIgnoreCase(uri.getScheme());
    StringBuilder sb = new StringBuilder();
    for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
      Cookie c = it.next();
      // Expired cookies leave the in-memory list during the scan, without a save.
      if (c.expiry >= 0 && c.expiry <= now) {
        it.remove();
        continue;
      }
      // A cookie applies when its domain matches, the request path starts with its path (a plain
      // prefix test), and, for a secure cookie, the scheme is https.
      if (!domainMatches(c, host) || !path.startsWith(c.path) || (c.secure && !https)) {
        continue;
      }
      if (sb.length() > 0) {
        sb.append("; ");
      }
      sb.append(c.name).append('=').append(c.value);
    }
    return sb.length() > 0 ? sb.toString() : null;
  }

  private static boolean domainMatches(Cookie c, String host) {
    if (c.hostOnly) {
      return host.equals(c.domain);
    }
    // A leading dot is ignored. The host matches the domain itself or any subdomain, so d=x.y
    // matches x.y and a.x.y but not ax.y.
    String d = c.domain.startsWith(".") ? c.domain.substring(1) : c.domain;
    return host.equals(d) || host.endsWith("." + d);
  }

  private static String defaultPath(URI uri) {
    String p = uri.getPath();
    // The default path is the request path up to its last slash: "/api/user/login" gives
    // "/api/user", while "/login", a null path or one without a leading slash gives "/".
    if (p == null || !p.startsWith("/") || p.lastIndexOf('/') == 0) {
      return "/";
    }
    return p.substring(0, p.lastIndexOf('/'));
  }

  private void remove(String name, String domain, String path) {
    for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
      Cookie c = it.next();
      if (c.name.equals(name) && c.domain.equals(domain) && c.path.equals(path)) {
        it.remove();
      }
    }
  }

  private void load() {
    String text = prefs.getString(KEY, null);
    if (text == null) {
      return;
    }
    try {
      JSONArray array = new JSONArray(text);
      for (int i = 0; i < array.length(); i++) {
        JSONObject o = array.getJSONObject(i);
        Cookie c = new Cookie();
        c.name = o.getString("name");
        c.value = o.getString("value");
        c.domain = o.getString("domain");
        // A missing hostOnly reads as true and a missing secure as false. Any malformed entry
        // clears everything loaded so far, so the store starts empty.
        c.hostOnly = o.optBoolean("hostOnly", true);
        c.path = o.getString("path");
        c.expiry = o.getLong("expiry");
        c.secure = o.optBoolean("secure", false);
        cookies.add(c);
      }
    } catch (JSONException e) {
      cookies.clear();
    }
  }

  private void save() {
    JSONArray array = new JSONArray();
    try {
      for (Cookie c : cookies) {
        JSONObject o = new JSONObject();
        o.put("name", c.name);
        o.put("value", c.value);
        o.put("domain", c.domain);
        o.put("hostOnly", c.hostOnly);
        o.put("path", c.path);
        o.put("expiry", c.expiry);
        o.put("secure", c.secure);
        array.put(o);
      }
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    prefs.edit().putString(KEY, array.toString()).commit();
  }
}
