/*
 * Tests HttpRequestClient against the test server: file parts that share one name, a reply that is
 * not JSON, and cookies kept through CookieStorage. send posts each request and runs the main
 * looper until an Answer callback marks it done, so the assertions read a finished reply.
 */
package com.tq.lib.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;


import com.tq.shequ.AppTestBase;
import com.tq.stub.server.Call;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest extends AppTestBase {

  /** Records the one answer a request gets. */
  static class Answer extends JsonResponseHandler {
    /**
     * Only onSuccess and the JSON overload of onFailure set this; the string overload leaves it
     * null.
     */
    JSONObject json;
    Throwable error;
    boolean done;

    @Override
    public void onSuccess(int statusCode, JSONObject response) {
      json = response;
      done = true;
    }

    @Override
    public void onFailure(Throwable e, String response) {
      error = e;
      done = true;
    }

    @Override
    public void onFailure(Throwable e, JSONObject response) {
      error = e;
      json = response;
      done = true;
    }
  }

  private static String api(String path) {
    return server.baseUrl() + "/api/2" + path;
  }

  /**
   * Returns only after a callback has run, or fails when waitFor times out.
   */
  private static Answer send(HttpRequestClient client, String path, RequestParams params) {
    Answer answer = new Answer();
    client.post(api(path), params, answer);
    waitFor(() -> answer.done);
    return answer;
  }

  @Test
  public void picturesSharingOneNameArriveWhole() {
    List<String> received = new ArrayList<>();
    // Records each uploaded part named imgs as name:size, in the order the server receives them.
    server.route("/parts", c -> {
      for (Call.Upload upload : c.files("imgs")) {
        received.add(upload.fileName + ":" + upload.bytes.length);
      }
      return null;
    });
    RequestParams params = new RequestParams();
    params.put("appKey", "001");
    params.putFile("imgs", new ByteArrayInputStream(new byte[3]), "a.jpeg");
    params.addFile("imgs", new ByteArrayInputStream(new byte[5]), "b.jpeg");
    // putFile, addFile and put with a stream all add a part under the same name, so all three must
    // arrive and none may replace another.
    params.put("imgs", new ByteArrayInputStream(new byte[7]), "c.jpeg");

    Answer answer = send(new HttpRequestClient(), "/parts", params);

    assertNull(answer.error);
    assertEquals(List.of("a.jpeg:3", "b.jpeg:5", "c.jpeg:7"), received);
  }

  @Test
  public void anAnswerThatIsNotJsonReachesOnFailure() {
    // No route answers this path, so the test expects an error and no JSON object.
    Answer answer = send(new HttpRequestClient(), "/noSuchPath", new RequestParams());

    assertNotNull(answer.error);
    assertNull(answer.json);
  }

  @Test
  public void aCookieSetByTheServerIsKeptAcrossANewClient() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    HttpRequestClient first = new HttpRequestClient();
    first.setCookieStore(new CookieStorage(context));
    RequestParams login = new RequestParams();
    login.put("appKey", "001");
    login.put("userName", "13800000002");
    login.put("password", "123456");
    assertEquals(0, send(first, "/login", login).json.getInt("code"));

    // A new client with a new CookieStorage on the same context must find the login's cookie, so a
    // request without a session value still gets code 0.
    HttpRequestClient second = new HttpRequestClient();
    CookieStorage cookies = new CookieStorage(context);
    second.setCookieStore(cookies);
    RequestParams noSid = new RequestParams();
    noSid.put("appKey", "001");
    assertEquals(0, send(second, "/houseAddrList", noSid).json.getInt("code"));

    // Once the stored cookies are cleared, the same request must get 17 instead of 0.
    cookies.clear();
    assertEquals(17, send(second, "/houseAddrList", noSid).json.getInt("code"));
  }
}
