/*
 * Runs HTTP requests off the calling thread and hands each outcome back on the main looper. The
 * get, post, postMedia and download methods only choose a method and a body type. submit queues
 * execute on a pool of three daemon threads, where the query or body is built, stored cookies are
 * attached, the reply is read fully as text and its Set-Cookie values are saved. deliver then
 * parses that text as JSON and picks one handler callback. The cookie store is looked up in
 * httpContext on each request, so a request made while none is set carries no cookies.
 */
package com.tq.lib.net.http;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A small asynchronous HTTP client on HttpURLConnection. Requests run on a small thread pool;
 * the outcome reaches the JsonResponseHandler on the main looper. Text is UTF-8 throughout.
 */
public class HttpRequestClient {

  private static final int CONNECT_TIMEOUT = 15 * 1000;
  private static final int READ_TIMEOUT = 30 * 1000;

  /** Holds the client's attributes; "http.cookie-store" is the CookieStorage in use. */
  public static class HttpContext {
    /**
     * Access is synchronized because setCookieStore runs on the caller's thread while pool threads
     * read the store.
     */
    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public synchronized Object getAttribute(String name) {
      return attributes.get(name);
    }

    public synchronized void setAttribute(String name, Object value) {
      attributes.put(name, value);
    }
  }

  private static final String COOKIE_STORE = "http.cookie-store";

  private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
    // Numbers the threads http-request-1, -2 and so on. The method is synchronized because the
    // pool creates threads from whichever threads call execute. Daemon threads do not keep the
    // process alive.
    private int count;

    @Override
    public synchronized Thread newThread(Runnable r) {
      Thread t = new Thread(r, "http-request-" + (++count));
      t.setDaemon(true);
      return t;
    }
  });

  private final HttpContext httpContext = new HttpContext();

  public HttpContext getHttpContext() {
    return httpContext;
  }

  public void setCookieStore(CookieStorage cookieStore) {
    httpContext.setAttribute(COOKIE_STORE, cookieStore);
  }

  /** GET with the params as the query string. */
  public void get(String url, RequestParams params, JsonResponseHandler handler) {
    submit("GET", url, params, false, handler);
  }

  /** POST, form-urlencoded, or multipart/form-data when the params hold files. */
  public void post(String url, RequestParams params, JsonResponseHandler handler) {
    // Multipart is chosen only when at least one file part was added.
    submit("POST", url, params, params != null && params.hasFiles(), handler);
  }

  /** POST as multipart/form-data, files or not. */
  public void postMedia(String url, RequestParams params, JsonResponseHandler handler) {
    submit("POST", url, params, true, handler);
  }

  /** A plain GET of url. */
  public void download(String url, JsonResponseHandler handler) {
    submit("GET", url, null, false, handler);
  }

  private void submit(final String method, final String url, final RequestParams params,
                      final boolean multipart, final JsonResponseHandler handler) {
    executor.execute(new Runnable() {
      @Override
      public void run() {
        execute(method, url, params, multipart, handler);
      }
    });
  }

  private void execute(String method, String url, RequestParams params, boolean multipart,
                       JsonResponseHandler handler) {
    int status = 0;
    String body = null;
    IOException error = null;
    HttpURLConnection conn = null;
    try {
      String target = url;
      // Only GET puts params in the URL. For example, url "a/list?page=1" with params k=v becomes
      // "a/list?page=1&k=v". POST sends its params in the body instead.
      if ("GET".equals(method) && params != null) {
        String query = params.encode();
        if (query.length() > 0) {
          target += (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
      }
      // A URL the URI parser rejects gives null, which only skips cookie handling. The new URL
      // below still reports its own malformed-URL error as an IOException.
      URI uri = toUri(target);
      conn = (HttpURLConnection) new URL(target).openConnection();
      conn.setConnectTimeout(CONNECT_TIMEOUT);
      conn.setReadTimeout(READ_TIMEOUT);
      conn.setRequestMethod(method);
      conn.setUseCaches(false);
      conn.setRequestProperty("Accept", "application/json");
      conn.setRequestProperty("Accept-Charset", "UTF-8");
      CookieStorage cookies = (CookieStorage) httpContext.getAttribute(COOKIE_STORE);
      if (cookies != null && uri != null) {
        String cookie = cookies.cookieHeader(uri);
        if (cookie != null) {
          conn.setRequestProperty("Cookie", cookie);
        }
      }

      if ("POST".equals(method)) {
        byte[] content;
        if (multipart) {
          // The boundary is "----" plus the 32 hex digits of a random UUID with its hyphens
          // removed.
          String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
          content = multipartBody(params, boundary);
          conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        } else {
          content = (params != null ? params.encode() : "").getBytes(StandardCharsets.UTF_8);
          conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        }
        conn.setDoOutput(true);
        // The body is built fully in memory first, so its exact length is known for fixed-length
        // streaming.
        conn.setFixedLengthStreamingMode(content.length);
        OutputStream out = conn.getOutputStream();
        try {
          out.write(content);
        } finally {
          out.close();
        }
      }

      // getResponseCode sends the request and waits for the status line. A connect or read timeout
      // lands in the catch with status still 0.
      status = conn.getResponseCode();
      if (cookies != null && uri != null) {
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
          // Header names are compared ignoring case. The status line's entry has a null key and
          // never matches.
          if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
            cookies.saveFromResponse(uri, header.getValue());
          }
        }
      }
      // For 4xx and 5xx replies the body is on the error stream, which may be null; body then
      // stays null.
      InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
      body = in != null ? readText(in) : null;
    } catch (IOException e) {
      error = e;
    } finally {
      if (conn != null) {
        // The connection is released whether the request succeeded or failed. deliver runs after
        // it, so the handler hears about failures too.
        conn.disconnect();
      }
    }
    deliver(handler, status, body, error);
  }

  private static URI toUri(String url) {
    try {
      return new URI(url);
    } catch (URISyntaxException e) {
      return null;
    }
  }

  /**
   * Text parts come first, then file parts. Each part opens with a boundary line and ends with
   * CRLF, and the closing boundary ends the body; with null params only the closing boundary is
   * written. Each file stream is read to its end and closed here, so one send uses up the file
   * parts.
   */
  private static byte[] multipartBody(RequestParams params, String boundary) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (params != null) {
      for (String[] pair : params.texts) {
        writeText(out, "--" + boundary + "\r\n"
            + "Content-Disposition: form-data; name=\"" + pair[0] + "\"\r\n"
            + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
            + pair[1] + "\r\n");
      }
      for (RequestParams.FilePart part : params.files) {
        writeText(out, "--" + boundary + "\r\n"
            + "Content-Disposition: form-data; name=\"" + part.name + "\"; filename=\"" + part.fileName + "\"\r\n"
            + "Content-Type: " + part.contentType + "\r\n\r\n");
        try {
          byte[] buffer = new byte[8192];
          int n;
          while ((n = part.stream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
          }
        } finally {
          part.stream.close();
        }
        writeText(out, "\r\n");
      }
    }
    writeText(out, "--" + boundary + "--\r\n");
    return out.toByteArray();
  }

  private static void writeText(OutputStream out, String text) throws IOException {
    out.write(text.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Reads the whole stream and decodes it as UTF-8, whatever charset the server named. The stream
   * is closed even when reading fails.
   */
  private static String readText(InputStream in) throws IOException {
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
    } finally {
      in.close();
    }
  }

  /** Sorts the outcome into the handler's callbacks and posts them to the main looper. */
  private static void deliver(final JsonResponseHandler handler, final int status, final String body,
                              final IOException error) {
    if (handler == null) {
      return;
    }
    Object json = null;
    JSONException jsonError = null;
    // Parsing happens on the worker thread and only for a non-blank body without an I/O error.
    // nextValue may yield an array, string or number as well as an object.
    if (error == null && body != null && body.trim().length() > 0) {
      try {
        json = new JSONTokener(body).nextValue();
      } catch (JSONException e) {
        jsonError = e;
      }
    }
    final boolean ok = error == null && status >= 200 && status < 300;
    final boolean empty = error == null && (body == null || body.trim().length() == 0);
    final JSONObject object = json instanceof JSONObject ? (JSONObject) json : null;
    final Throwable failure;
    // An I/O error takes precedence, then a non-2xx status, then a 2xx body that is not a JSON
    // object. A 404 with body {"msg":"x"} gives IOException "HTTP status 404" and goes to
    // onFailure(Throwable, JSONObject). A 200 with body [1,2] gives a JSONException and goes to
    // onFailure(Throwable, String). A 204 with an empty body goes to onSuccess with null.
    if (error != null) {
      failure = error;
    } else if (!ok) {
      failure = new IOException("HTTP status " + status);
    } else if (object == null && !empty) {
      failure = jsonError != null ? jsonError : new JSONException("Not a JSON object: " + body);
    } else {
      failure = null;
    }

    // A new Handler per call posts to the main looper, so the callbacks run on the main thread
    // rather than a pool thread.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (failure == null) {
          handler.onSuccess(status, object);
        } else if (!ok && object != null) {
          handler.onFailure(failure, object);
        } else {
          handler.onFailure(failure, body);
        }
      }
    });
  }
}
