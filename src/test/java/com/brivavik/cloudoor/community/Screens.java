package com.brivavik.cloudoor.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.brivavik.cloudoor.AppTestSupport;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the community tests share: a screen to start others from, dialogs, and the stand-in's rows. */
final class Screens {

    /** A plain screen the community screens are started from, as the home screen starts them. */
    static Activity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Opens the screen the host started, as the system would. */
    static <T extends Activity> T open(Activity host) throws Exception {
        return AppTestSupport.openNext(host);
    }

    /** The content fragment of a container screen. */
    static Fragment content(Activity activity) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f != null && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no content fragment");
    }

    static AlertDialog latestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return (AlertDialog) d;
    }

    static void positive() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog hands the click to its listener through the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void negative() {
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps row `index` of the list of the latest list dialog. */
    static void pickItem(int index) {
        ListView list = latestDialog().getListView();
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(index), index, list.getItemIdAtPosition(index));
    }

    static List<JsonObject> rows(AppTestSupport app, String table, String field, String value) {
        return new ArrayList<>(app.server.state.where(table, field, value));
    }

    /** Waits for the condition; on a time-out tells what the screen last showed. */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        try {
            AppTestSupport.waitFor(condition);
        } catch (AssertionError e) {
            throw new AssertionError("timed out; last toast: "
                    + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    private Screens() {
    }
}
