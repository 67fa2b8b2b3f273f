package com.tq.shequ;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tq.lib.net.http.HttpRequestClient;
import com.tq.shequ.api.ApiClient;
import com.tq.shequ.model.Shop;
import com.tq.shequ.msg.PushTagManager;
import com.tq.shequ.model.User;
import com.tq.stub.server.Models;
import com.tq.stub.server.StubServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the app's tests: one stand-in server per Robolectric sandbox, started before the app is created, and
 * the setting that points the app at it.
 */
public abstract class AppTestBase {

  protected static StubServer server;

  /** Runs before the app is created for a class's first test, so that the app reads the setting. */
  @BeforeClass
  public static void startServer() throws Exception {
    if (server == null) {
      server = StubServer.startNew();
    }
    System.setProperty("shequ.server", server.baseUrl());
  }

  /**
   * Each test starts from the seed's data, on a connected network (Robolectric's default here has none), in touch
   * mode (as a finger-driven phone is; else a list selects its footer on layout).
   */
  @Before
  public void startFromTheSeed() {
    server.reset();
    server.clearCalls();
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    // A test is a new process: the app's singletons start empty (they are made again from the test's prefs).
    for (Class<?> owner : new Class<?>[] {UserSession.class, ShoppingCart.class, ItemCache.class,
        CacheRegistry.class, PushTagManager.class}) {
      try {
        Field instance = owner.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
      } catch (ReflectiveOperationException e) {
        throw new AssertionError(e);
      }
    }
  }

  /**
   * A test's requests are answered within the test: their replies would otherwise reach the next test's main
   * looper (and the server's call list) while it runs.
   */
  @After
  public void answerEveryRequest() {
    waitForReplies();
  }

  /**
   * Runs the main looper until every request the app sent has been answered and its reply handled (and the
   * requests those replies sent in turn). For what a screen does with no sign to wait for (a stored value, a
   * reply that changes nothing).
   */
  protected static void waitForReplies() {
    ThreadPoolExecutor requests = requestThreads();
    int[] quiet = {0};
    waitFor(() -> {
      boolean none = requests.getActiveCount() == 0 && requests.getQueue().isEmpty()
          && shadowOf(Looper.getMainLooper()).isIdle();
      quiet[0] = none ? quiet[0] + 1 : 0;
      return quiet[0] > 1; // twice, a looper run apart: a request just taken from the queue is active by then
    });
  }

  /** The threads ApiClient's HTTP client sends requests on. */
  private static ThreadPoolExecutor requestThreads() {
    try {
      Field client = ApiClient.class.getDeclaredField("client");
      client.setAccessible(true);
      Field executor = HttpRequestClient.class.getDeclaredField("executor");
      executor.setAccessible(true);
      return (ThreadPoolExecutor) executor.get(client.get(null));
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** A small real picture written to file (a new temp file when null), as the gallery or the camera leaves one. */
  protected static String picture(File file) throws Exception {
    if (file == null) {
      file = File.createTempFile("picture", ".jpg");
    }
    file.getParentFile().mkdirs();
    ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
    return file.getAbsolutePath();
  }

  /** The garden the user chose, as the garden chooser sets it: the server's record of that garden. */
  protected static void useGarden(String gardenId) throws Exception {
    ShequApplication.getInstance().setCurrentGarden(new Shop(Models.garden(server.store().garden(gardenId))));
  }

  /** A logged-in user, as LoginCallback stores one: the server opens the session, the app keeps it. */
  protected static void loginAs(String userId) throws Exception {
    String sid = server.store().openSession(userId);
    UserSession.login(sid, new User(Models.user(server.store(), userId)));
  }

  /**
   * Runs the main looper until the condition holds (requests answer on other threads); fails after ~30 s, which
   * leaves room for a slow machine.
   */
  protected static void waitFor(BooleanSupplier condition) {
    for (int i = 0; !condition.getAsBoolean(); i++) {
      if (i > 3000) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
