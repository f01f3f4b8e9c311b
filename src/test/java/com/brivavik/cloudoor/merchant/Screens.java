package com.brivavik.cloudoor.merchant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.brivavik.cloudoor.AppTestSupport;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.network.bean.meta.ZoneUser;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.wxapi.WXPayEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.brivavik.cloudoor.AppTestSupport.nextScreen;
import static com.brivavik.cloudoor.AppTestSupport.openNext;
import static com.brivavik.cloudoor.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the merchant tests share: a screen to start others from, following screens, paying. */
final class Screens {

    /** A plain screen to call the app's start forms from (the app's own callers are tabs). */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Waits for the screen the activity starts, checks its class and opens it. */
    static <T extends Activity> T follow(final Activity from, Class<T> type) throws Exception {
        waitFor(() -> nextScreen(from) != null);
        assertEquals(type, nextScreen(from));
        return openNext(from);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Lays a view out on a phone-sized screen so lists make their rows. */
    static void layOut(View view) {
        AppTestSupport.layOut(view, 1080, 20000);
    }

    /**
     * What the home screen does after log-in: fetch the account's households and keep them with
     * the account (HomeFragment's zone-user request).
     */
    static void loadHouseholds() throws Exception {
        final int[] request = new int[1];
        final boolean[] done = new boolean[1];
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onZoneUserList(int taskId, List<ZoneUser> zoneUsers) {
                if (taskId == request[0]) {
                    AccountDao.getInstance().updateMyZones(zoneUsers);
                    done[0] = true;
                }
            }
        };
        CloudoorApi.getInstance().addListener(listener);
        request[0] = CloudoorApi.getInstance().sendMyZoneUsers();
        waitFor(() -> done[0]);
        CloudoorApi.getInstance().removeListener(listener);
    }

    /** A list row as the adapter makes and binds it (with its listeners). */
    static View row(android.support.v7.widget.RecyclerView list, int position) {
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The latest dialog's button (an AlertDialog of either kind). */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the screen starts the payment (Ping++, as WXPayEntryActivity) for a result, runs
     * the payment stand-in with the given answer (null: its own default) and hands the result
     * back to the screen. Returns the pay_result the screen got.
     */
    static String pay(final Activity screen, String answer) throws Exception {
        final ShadowActivity shadow = shadowOf(screen);
        final AtomicReference<ShadowActivity.IntentForResult> started = new AtomicReference<>();
        waitFor(() -> {
            ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent().getClassName().equals(WXPayEntryActivity.class.getName())) {
                started.set(next);
            }
            return started.get() != null;
        });
        Intent payment = started.get().intent;
        if (answer != null) {
            WXPayEntryActivity.answerNextPayment(answer);
        }
        Activity stand = Robolectric.buildActivity(WXPayEntryActivity.class, payment).create().get();
        Intent result = shadowOf(stand).getResultIntent();
        while (nextScreen(screen) == WXPayEntryActivity.class) {
            shadow.getNextStartedActivity();
        }
        shadow.receiveResult(payment, shadowOf(stand).getResultCode(), result);
        return result.getStringExtra(WXPayEntryActivity.EXTRA_PAY_RESULT);
    }

    private Screens() {
    }
}
