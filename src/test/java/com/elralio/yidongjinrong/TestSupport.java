/*
 * Helpers for the Robolectric tests. server() returns the running LenderServer, endpoint reaches
 * into its private endpoint map, and await pumps the main looper so that callbacks posted by
 * Request actually run.
 */
package com.elralio.yidongjinrong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;
import java.util.function.BooleanSupplier;

import lenderserver.LenderServer;

import org.robolectric.util.ReflectionHelpers;

/** What the tests share: the stand-in server, and waiting for answers that arrive on the main thread. */
public final class TestSupport {
    private TestSupport() {
    }

    public static LenderServer server() {
        return LenderServer.ensureStarted();
    }

    /** The stand-in's own endpoint for path, to wrap or replace and put back. */
    public static LenderServer.Endpoint endpoint(String path) {
        // Read by reflection from the private field endpoints; returns null for a path that isn't
        // registered.
        Map<String, LenderServer.Endpoint> endpoints = ReflectionHelpers.getField(server(), "endpoints");
        return endpoints.get(path);
    }

    /** Runs the main looper until cond holds (network answers are posted to it), 10 s at most. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs everything already posted, so cond sees callbacks that arrived
            // during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
