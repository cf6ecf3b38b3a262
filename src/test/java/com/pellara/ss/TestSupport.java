/*
 * Shared helpers for the Robolectric tests. A JUnit rule runs the local backend for each test.
 * Polling helpers run the main looper until a condition holds or until the HTTP client is idle.
 * Reflection reads private fields and clears MainActivity's first-open flag. The app's HTTP
 * answers are posted to the main looper, so tests must drive it through waitFor or settle to see
 * them.
 */
package com.pellara.ss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import backend.BackendServer;

import com.pellara.ss.api2.HttpService;
import com.pellara.ss.ui.activity.MainActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.rules.ExternalResource;
import org.robolectric.android.controller.ActivityController;

public final class TestSupport {

    /**
     * Starts the backend stand-in for each test and points the app's backend setting at it; after the
     * test it waits for the calls still under way, so none of them runs on into the next test.
     */
    public static class Backend extends ExternalResource {
        /**
         * Set in before(), so it is null outside a running test.
         */
        public BackendServer server;

        @Override
        protected void before() {
            server = BackendServer.start();
            // Requests made after this go to this test's server. VpnConnectTest sets the same
            // property to switch servers mid-test.
            System.setProperty("api.base.url", server.baseUrl());
        }

        @Override
        protected void after() {
            // Settling first keeps answers from calls still in flight from running after the
            // server stops.
            settle();
            server.stop();
        }
    }

    /** Runs the main looper until the condition holds; the app's HTTP callbacks land there. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            // The looper runs before each check, so a condition met by already-posted work returns
            // without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The sleep gives OkHttp's threads time to answer. After 30 s the test fails
                // instead of hanging.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in 30 s");
    }

    /** Waits until no backend call is running or queued and the main looper has run what their answers posted. */
    public static void settle() {
        // HttpService's static CLIENT is read by reflection; its dispatcher counts running and
        // queued calls.
        Dispatcher calls = ((OkHttpClient) field(HttpService.class, "CLIENT")).dispatcher();
        // Both counts and the looper are checked together, because an answer can post work after
        // its call has left the dispatcher.
        waitFor(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Recreates the screen as a rotation does, once its calls are done, and waits for the new one's calls. */
    public static <T extends Activity> T rotate(ActivityController<T> controller) {
        // Settling before recreate keeps answers meant for the old screen from landing on the new
        // one.
        settle();
        controller.recreate();
        settle();
        return controller.get();
    }

    /** Reads a private field of the object, or a static one of the class (the main screen keeps its answers in fields). */
    public static Object field(Object target, String name) {
        try {
            // A Class target selects that class's static field; any other object selects a field
            // of its own class. getDeclaredField does not find inherited fields.
            Field f = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clears MainActivity's static flag: the fallback shows the uninitialized state once a process. */
    public static void resetFirstOpen() throws ReflectiveOperationException {
        Field shown = MainActivity.class.getDeclaredField("sShowFirstOpen");
        shown.setAccessible(true);
        // The target is null because the field is static.
        shown.set(null, false);
    }
}
