package com.quaneza.yshz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Runs the app's screens against the stub server: the main looper and the fake clock move on while waiting. */
public abstract class AppTestSupport {

    @Before
    public void startServer() {
        StubServer.start();
        // Reset follows start, so every test begins from the stub's seed data whatever earlier
        // tests changed.
        StubServer.reset();
    }

    static void waitFor(String what, BooleanSupplier done) {
        // The limit is 20 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each pass moves the looper clock 100 ms, so 20 s of real time may cover far more
            // looper time.
            idle();
        }
    }

    /** Runs the main looper for 100 ms of its clock, then lets other threads work for a moment. */
    static void idle() {
        // Runs queued main-thread work, including results MyHttpClient posts from OkHttp threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // The sleep gives OkHttp's threads and the stub server time to work. Without it the
            // loop could spin ahead of them.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Keeps idling the main looper for {@code millis} of real time. */
    static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Each pass sleeps at least 20 ms, so runFor(4500) makes at most about 225 passes,
        // advancing the looper up to about 22 s.
        while (System.currentTimeMillis() < end) {
            idle();
        }
    }

    /** Puts {@code interceptor} (alone) in front of the app's OkHttpClient for the rest of the test. */
    static void intercept(Interceptor interceptor) {
        OkHttpClient.Builder b = OkGo.getInstance().getOkHttpClient().newBuilder();
        // Clearing drops any interceptor from an earlier answer call, so only the latest one
        // applies.
        b.interceptors().clear();
        // Replaces OkGo's client. MyHttpClient fetches it for each request, so the change applies
        // to the following calls.
        OkGo.getInstance().setOkHttpClient(b.addInterceptor(interceptor).build());
    }

    /** Answers the app's requests to paths ending in {@code path} with {@code body}, or fails them as a lost network does when it is null. */
    static void answer(String path, String body) {
        intercept(chain -> {
            Request r = chain.request();
            if (!r.url().encodedPath().endsWith(path)) {
                // Other paths go on to the stub server.
                return chain.proceed(r);
            }
            if (body == null) {
                // The IOException reaches onFailure, which MyHttpClient retries up to the retry
                // count before reporting failure.
                throw new IOException("offline");
            }
            // Code 200 makes isSuccessful true, so a body such as "<html>" reaches the JSON
            // parser.
            return new Response.Builder().request(r).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, body)).build();
        });
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup drives the screen through create, start and resume until it is visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, null);
    }

    /** Waits until {@code from} starts a screen, checks it is {@code screen} and starts it. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // peek leaves the intent in place for the getNextStartedActivity call below.
        waitFor("a started screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Launches with the very intent sent, so its extras carry over.
        return launch(screen, intent);
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared. If it already has this text, the wait ends at once.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Dialog dialog() {
        // The latest dialog created in the test, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The visible texts (or hints of empty fields) under {@code view}, one "id: text" a line. */
    static String screenTexts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden view's whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                // Views without an id have NO_ID (-1) and are listed as "-".
                String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "-";
                out.append(id).append(": ").append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(screenTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
