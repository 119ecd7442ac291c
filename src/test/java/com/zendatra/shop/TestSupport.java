package com.zendatra.shop;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.zendatra.shop.server.StubServer;

import java.util.function.BooleanSupplier;

/** Shared by the tests: the stub backend, and waiting for its answers on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The stub backend on the port of R.string.server_url, back in its seeded state. */
    public static StubServer server() throws Exception {
        StubServer server = StubServer.startOnce();
        server.reset();
        return server;
    }

    /** Runs the main looper until done holds; Volley delivers its answers there. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The activity's fragment of the given class. */
    public static <T extends Fragment> T fragment(AppCompatActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
