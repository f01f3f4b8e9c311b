package com.brivavik.cloudoor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brivavik.cloudoor.activity.LoginActivity;
import com.brivavik.cloudoor.stub.server.BackendServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the backend stand-in in this JVM (a rule), waiting for answers that
 * come back on other threads, the screen the app starts next, and logging in through LoginActivity.
 */
public class AppTestSupport extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = new BackendServer().start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Lays a view out width by height pixels, so that lists make their rows. */
    public static <T extends View> T layOut(T view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        return view;
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    /** The class of the next screen the app has started and no one has taken yet, or null. */
    public static Class<?> nextScreen(Activity activity) {
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            return Class.forName(next.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen the activity started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Types the mobile and password into LoginActivity and taps log in. */
    public static Activity startLogIn(String mobile, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile_input)).setText(mobile);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Logs in through LoginActivity and waits until the app opens its next screen (home). */
    public static void logIn(String mobile, String password) throws Exception {
        final Activity login = startLogIn(mobile, password);
        waitFor(() -> nextScreen(login) != null);
        shadowOf(login).getNextStartedActivity();
    }
}
