package com.lorrivia.xiaozufan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.lorrivia.xiaozufan.action.EventHandler;
import com.lorrivia.xiaozufan.cache.GroupInfoDao;
import com.lorrivia.xiaozufan.cache.UserInfoDao;
import com.lorrivia.xiaozufan.common.AppContext;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import stub.server.StubServer;

/**
 * Test helper: the server stand-in on one free port for the whole run (ApiUrls reads xzf.api once),
 * started anew with its seed state for each test; the app's singletons, which outlive one
 * Robolectric application, dropped; and the main looper turned until Volley's answer has arrived.
 */
public final class TestSupport {
    private static int port;
    private static StubServer server;
    private static RequestQueue queue;

    private TestSupport() {
    }

    /** Starts the stand-in with fresh seed state and points the app at it. */
    public static synchronized StubServer freshServer() {
        try {
            if (port == 0) {
                try (ServerSocket socket = new ServerSocket(0)) {
                    port = socket.getLocalPort();
                }
                System.setProperty("xzf.api", "http://localhost:" + port);
            }
            if (server != null) {
                server.stop();
            }
            server = StubServer.start(port);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the singletons and event handlers left by an earlier test, then starts a fresh stand-in. */
    public static StubServer setUp() {
        if (queue != null) {   // answers of an earlier test must not reach this one
            queue.cancelAll(request -> true);
            queue.stop();
        }
        resetSingletons();
        StubServer started = freshServer();
        queue = AppContext.getInstance().getRequestQueue();
        return started;
    }

    public static void resetSingletons() {
        try {
            for (Class<?> c : new Class<?>[] {UserInfoDao.class, GroupInfoDao.class}) {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
            Field handlers = EventHandler.class.getDeclaredField("handlers");
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether every request the app has sent has had its answer. */
    public static boolean answered() {
        Set<?> pending = ReflectionHelpers.getField(AppContext.getInstance().getRequestQueue(), "mCurrentRequests");
        synchronized (pending) {
            return pending.isEmpty();
        }
    }

    /** Turns the main looper until the condition holds (Volley answers on the main looper). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
