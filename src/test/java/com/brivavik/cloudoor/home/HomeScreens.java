package com.brivavik.cloudoor.home;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.core.connection.CloudoorBleConnectionService;
import com.brivavik.cloudoor.core.connection.CloudoorWifiConnectionService;
import com.brivavik.cloudoor.fragment.HomeFragment;
import com.umeng.message.PushAgent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.startLogIn;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the home tests share: opening home as the app does after logging in, and finding its parts. */
final class HomeScreens {

    /**
     * Logs in through LoginActivity and opens the home it starts. Door scanning binds its
     * connection service: the real binder of that service is registered, as Android would bind it.
     */
    static HomeActivity openHome(String mobile, String password) throws Exception {
        return openHome(logIn(mobile, password));
    }

    /** Logs in through LoginActivity; answers it with home started, not yet opened. */
    static Activity logIn(String mobile, String password) throws Exception {
        final Activity login = startLogIn(mobile, password);
        waitFor(() -> nextScreen(login) != null);
        assertEquals(HomeActivity.class, nextScreen(login));
        return login;
    }

    /** Opens the home the log-in screen started. */
    static HomeActivity openHome(Activity login) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, CloudoorBleConnectionService.class),
                Robolectric.setupService(CloudoorBleConnectionService.class).onBind(new Intent()));
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, CloudoorWifiConnectionService.class),
                Robolectric.setupService(CloudoorWifiConnectionService.class).onBind(new Intent()));
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the drawer's delayed actions (250 ms) run. */
    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    static HomeFragment homeFragment(HomeActivity home) {
        return (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.activity_container_id);
    }

    /** The home page (tab) of the given class. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(HomeActivity home, Class<T> type) {
        for (Fragment fragment : homeFragment(home).getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (T) fragment;
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Every view with the id under root, in layout order. */
    static List<View> all(View root, int id) {
        List<View> found = new ArrayList<View>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    /** The texts of the TextViews with the id under root. */
    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<String>();
        for (View view : all(root, id)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** The view under root whose text is the given one (a grid tile, a row). */
    static View withText(View root, String text) {
        View found = findText(root, text);
        assertNotNull("no view shows " + text, found);
        return found;
    }

    /** The view under root whose text is the given one, or null. */
    static View findText(View root, String text) {
        return findTextIn(root, text);
    }

    private static View findTextIn(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findTextIn(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The started intent the activity has not handed on yet, taken. */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The push tags the app gave this device (kept by the Umeng push stand-in). */
    @SuppressWarnings("unchecked")
    static Set<String> pushTags() throws Exception {
        PushAgent.TagManager manager = PushAgent.getInstance(RuntimeEnvironment.getApplication()).getTagManager();
        Field tags = PushAgent.TagManager.class.getDeclaredField("tags");
        tags.setAccessible(true);
        synchronized (manager) {
            return new LinkedHashSet<String>((Set<String>) tags.get(manager));
        }
    }
}
