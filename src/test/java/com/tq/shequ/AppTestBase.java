package com.tq.shequ;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tq.shequ.model.Shop;
import com.tq.shequ.model.User;
import com.tq.stub.server.Models;
import com.tq.stub.server.StubServer;

import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: one stand-in server per Robolectric sandbox, started before the app is created, and
 * the setting that points the app at it.
 */
public abstract class AppTestBase {

  protected static final StubServer server;

  static {
    try {
      server = StubServer.startNew();
    } catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
    System.setProperty("shequ.server", server.baseUrl());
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

  /** Runs the main looper until the condition holds (requests answer on other threads); fails after ~10 s. */
  protected static void waitFor(BooleanSupplier condition) {
    for (int i = 0; !condition.getAsBoolean(); i++) {
      if (i > 1000) {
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
