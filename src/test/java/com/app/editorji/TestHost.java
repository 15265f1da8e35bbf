package com.app.editorji;

import android.os.AsyncTask;
import android.os.Looper;

import com.app.stubserver.StubServer;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.robolectric.Shadows.shadowOf;

/** Starts the server stand-in for a test, points the app at it, and waits on the main looper. */
final class TestHost {

    private TestHost() {
    }

    static StubServer startServer() {
        StubServer server = StubServer.start(0);
        AppController.getInstance().getPrefs().edit()
                .putString("server_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
        return server;
    }

    /** Runs the task on a worker thread (as the app's own tasks do) while the main looper delivers its answers. */
    static void inBackground(Runnable task) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        new Thread(() -> {
            task.run();
            done.set(true);
        }).start();
        await(done::get);
    }

    /** Lets the app's background tasks (run one at a time) end while the main looper still delivers their answers. */
    static void finishBackground() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        await(done::get);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            Thread.sleep(20);
        }
    }
}
