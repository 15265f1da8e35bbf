package com.app.editorji;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.app.models.VideoModels;
import com.app.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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

    /** Lists a chat app, labelled "Chat", among the apps that take shared text. */
    static void addChatShareTarget(String packageName, String activityName) {
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = packageName;
        chat.activityInfo.name = activityName;
        chat.nonLocalizedLabel = "Chat";
        shadowOf(AppController.getInstance().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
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

    /** A server that answers every request with the body, the app's server address pointed at it. */
    static HttpServer answering(String body) throws IOException {
        byte[] out = body.getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        AppController.getInstance().getPrefs().edit()
                .putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
        return server;
    }

    /** Runs the main looper, its clock 100 ms on a round, until the condition holds; fails after ten seconds. */
    static void awaitTicking(Callable<Boolean> condition) throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    /**
     * How many endless animators run on the main thread, one that a closed screen left behind among them. The host ends
     * an endless animator after two rounds, so a test that counts first pauses the host's frames.
     */
    static int endlessAnimators() throws Exception {
        Object handler = ReflectionHelpers.callStaticMethod(Class.forName("android.animation.AnimationHandler"), "getInstance");
        int n = 0;
        for (Object a : (List<?>) ReflectionHelpers.getField(handler, "mAnimationCallbacks")) {
            if (a instanceof ValueAnimator && shadowOf((ValueAnimator) a).getActualRepeatCount() == ValueAnimator.INFINITE) n++;
        }
        return n;
    }

    /**
     * As fast scrolling does, binds the first row of a laid-out list to videos.get(0), whose thumbnail answers late,
     * then to videos.get(1), whose thumbnail answers at once: when the late answer has come too, the row still shows
     * the second thumbnail.
     */
    static void rebindKeepsTheLatestThumbnail(RecyclerView list, List<VideoModels> videos, int imageId) throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/placeholder.png"));
        CountDownLatch answer = new CountDownLatch(1);
        AtomicInteger served = new AtomicInteger();
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.setExecutor(Executors.newCachedThreadPool());
        images.createContext("/", x -> {
            try {
                if (x.getRequestURI().getPath().equals("/late.png")) answer.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            served.incrementAndGet();
            x.sendResponseHeaders(200, png.length);
            x.getResponseBody().write(png);
            x.close();
        });
        images.start();
        String base = "http://127.0.0.1:" + images.getAddress().getPort() + "/";
        AtomicInteger late = new AtomicInteger(), now = new AtomicInteger();
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        RequestQueue.RequestEventListener count = (r, event) -> {
            AtomicInteger open = r.getUrl().equals(base + "late.png") ? late : r.getUrl().equals(base + "now.png") ? now : null;
            if (open != null && event == RequestQueue.RequestEvent.REQUEST_QUEUED) open.incrementAndGet();
            if (open != null && event == RequestQueue.RequestEvent.REQUEST_FINISHED) open.decrementAndGet();
        };
        queue.addRequestEventListener(count);
        try {
            videos.get(0).setVideoThumbnailUrl(base + "late.png");
            videos.get(1).setVideoThumbnailUrl(base + "now.png");
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            ImageView image = row.itemView.findViewById(imageId);
            list.getAdapter().onBindViewHolder(row, 0);
            list.getAdapter().onBindViewHolder(row, 1);
            awaitAnswered(now);
            assertEquals(1, served.get());
            Object shown = image.getDrawable();
            answer.countDown();
            awaitAnswered(late);
            assertSame(shown, image.getDrawable());
        } finally {
            answer.countDown();
            queue.removeRequestEventListener(count);
            images.stop(0);
        }
    }

    /** Runs the main looper until the requests counted are done and their images set. */
    private static void awaitAnswered(AtomicInteger open) throws Exception {
        awaitTicking(() -> open.get() == 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
