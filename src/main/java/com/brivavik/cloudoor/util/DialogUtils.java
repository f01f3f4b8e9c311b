/*
 * Builds and shows AppCompat alert dialogs in the app's dialog style and returns each shown dialog
 * so the caller can dismiss it. The plain variants set title, message and buttons from strings or
 * resource ids and give the same listener to every button and item, so that listener tells them
 * apart by its which argument. The choice and input variants wrap the caller's callback in their
 * own listeners, which gather state (a checked array, the static selectedIndex, an EditText) and
 * report it only when the positive button is pressed. In those variants the negative button has no
 * listener and just dismisses.
 */
package com.brivavik.cloudoor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.NumberPicker;

import com.brivavik.cloudoor.R;

public class DialogUtils {

    /**
     * Static and shared by every single-choice dialog; holds the index last tapped in the most
     * recently built one and is reset to 0 each time showSingleChoiceDialog runs.
     */
    private static int selectedIndex;

    public static android.support.v7.app.AlertDialog showConfirmDialog(Context context, String title, String message,
            DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.confirm, listener);
        // show() creates and displays the dialog in one step; the confirm button uses the
        // R.string.confirm text and the caller's listener.
        return builder.show();
    }

    public static android.support.v7.app.AlertDialog showTwoButtonDialog(Context context, String title, String message,String positiveButton,String negativeButton,
            DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButton, listener);
        // Both buttons share the listener; which is BUTTON_POSITIVE or BUTTON_NEGATIVE.
        builder.setNegativeButton(negativeButton, listener);
        return builder.show();
    }

    /**
     * @param titleRes optional, <= 0 as null
     * @param messageRes optional, <= 0 as null
     * @param positiveRes optional, <= 0 as null
     * @param negativeRes optional, <= 0 as null
     */
    public static android.support.v7.app.AlertDialog showResDialogAll(Context context, @StringRes int titleRes,
            @StringRes int messageRes, @StringRes int positiveRes, @StringRes int negativeRes,
            DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        // Any id of 0 or less leaves that part unset, so passing 0 for negativeRes gives a dialog
        // with only the positive button.
        if (titleRes > 0) {
            builder.setTitle(titleRes);
        }
        if (messageRes > 0) {
            builder.setMessage(messageRes);
        }
        if (positiveRes > 0) {
            builder.setPositiveButton(positiveRes, listener);
        }
        if (negativeRes > 0) {
            builder.setNegativeButton(negativeRes, listener);
        }
        return builder.show();
    }

    public static android.support.v7.app.AlertDialog showResDialog(Context context, @StringRes int messageRes,
            @StringRes int positiveRes, @StringRes int negativeRes, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        // Unlike showResDialogAll, no id is checked here, so all three must be valid string
        // resources.
        builder.setMessage(messageRes);
        builder.setPositiveButton(positiveRes, listener);
        builder.setNegativeButton(negativeRes, listener);
        return builder.show();
    }

    public static android.support.v7.app.AlertDialog showResDialogSimple(Context context, @StringRes int messageRes,
            @StringRes int positiveRes, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(messageRes);
        builder.setPositiveButton(positiveRes, listener);
        return builder.show();
    }

    public static android.support.v7.app.AlertDialog showArrayDialog(Context context, String title,
            @android.support.annotation.ArrayRes int itemsRes, String negativeButton, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        // Tapping an item calls the listener with the item's index (0 or more), while the negative
        // button calls it with the negative BUTTON_NEGATIVE constant, so the two cannot clash.
        builder.setItems(itemsRes, listener);
        builder.setNegativeButton(negativeButton, listener);
        return builder.show();
    }

    public static android.support.v7.app.AlertDialog showArrayDialogSimple(Context context, String title,
            @android.support.annotation.ArrayRes int itemsRes, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        // With no buttons, the dialog closes by tapping an item or by cancelling.
        builder.setItems(itemsRes, listener);
        return builder.show();
    }

    public static android.support.v7.app.AlertDialog showItemsDialog(Context context, String title, CharSequence[] items,
            String negativeButton,
            DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        // Same index scheme as showArrayDialog, but with items passed in directly.
        builder.setItems(items, listener);
        builder.setNegativeButton(negativeButton, listener);
        return builder.show();
    }

    public static android.support.v7.app.AlertDialog showAdapterDialog(Context context, String title, ListAdapter adapter,
            String negativeButton,
            DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        // The adapter supplies the rows; the listener gets the row position on a row tap.
        builder.setAdapter(adapter, listener);
        builder.setNegativeButton(negativeButton, listener);
        return builder.show();
    }

    public static android.support.v7.app.AlertDialog showMultiChoiceDialog(Context context, String title,
            @android.support.annotation.ArrayRes int itemsRes, String positiveButton, String negativeButton, final MultiChoiceListener listener) {
        // convert items from array retrieved by res to array supplied by
        // dialog builder
        String[] items = context.getResources().getStringArray(itemsRes);
        // Starts all false and also serves as the initial check state given to
        // setMultiChoiceItems, so every item opens unchecked.
        final boolean[] checked = new boolean[items.length];
        DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // which is the item index, so the array mirrors the boxes as the user toggles
                // them.
                checked[which] = isChecked;
            }
        };
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button reports, passing the live checked array; the negative
                // button has a null listener.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        listener.onConfirm(checked);
                        break;
                }
            }
        };

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMultiChoiceItems(items, checked, multiChoiceListener);
        builder.setPositiveButton(positiveButton, clickListener);
        builder.setNegativeButton(negativeButton, null);
        return builder.show();
    }

    public static android.support.v7.app.AlertDialog showSingleChoiceDialog(Context context, String title,
            @android.support.annotation.ArrayRes int itemsRes, String positiveButton, String negativeButton, final SingleChoiceListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        // Reset so a new dialog starts at item 0, which matches the initial checked item passed to
        // setSingleChoiceItems.
        selectedIndex = 0;
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // BUTTON_POSITIVE is negative, so item taps (index 0 or more) fall through to
                // default.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // If the user confirms without tapping any item, 0 is reported.
                        listener.onSelected(selectedIndex);
                        break;
                    default:
                        selectedIndex = which;
                        break;
                }
            }
        };
        builder.setTitle(title);
        // The same listener receives item taps and the positive button, which is why it needs the
        // switch above.
        builder.setSingleChoiceItems(itemsRes, 0, clickListener);
        builder.setPositiveButton(positiveButton, clickListener);
        builder.setNegativeButton(negativeButton, null);
        return builder.show();
    }

    public static android.support.v7.app.AlertDialog showInputDialogWithLimit(Context context, String title, String message, String positiveButton, String negativeButton, int maxLimit, final InputCallback callback) {
        final EditText input = new EditText(context);
        // A maxLimit of 0 or less adds no length filter; showInputDialog passes 0.
        if (maxLimit > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLimit)});
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The text is read at the moment of the click, so it reflects the final
                        // edit.
                        callback.onTextInput(input.getText().toString());
                        break;
                }
            }
        };

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(input);
        builder.setPositiveButton(positiveButton, listener);
        builder.setNegativeButton(negativeButton, null);
        return builder.show();
    }

    public static android.support.v7.app.AlertDialog showInputDialog(Context context, String title, String message, String positiveButton, String negativeButton, final InputCallback callback) {
        // Delegates with a limit of 0, so the input length is unbounded.
        return showInputDialogWithLimit(context, title, message, positiveButton, negativeButton, 0, callback);
    }

    public static android.support.v7.app.AlertDialog showNumberPickerDialog(Context context, String title, String message, NumberPicker[] pickers, String positiveButton, String negativeButton, DialogInterface.OnClickListener listener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        LinearLayout layout = new LinearLayout(context);
        // Padding and margins are 10dp each, converted to pixels by DeviceInfo.dpToPx.
        layout.setPadding(DeviceInfo.dpToPx(10.0f), 0, DeviceInfo.dpToPx(10.0f), 0);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        // Width 0 with weight 1.0 splits the row evenly, so three pickers each get a third.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(DeviceInfo.dpToPx(10.0f), 0, DeviceInfo.dpToPx(10.0f), 0);
        for (NumberPicker picker : pickers) {
            // The same LayoutParams object is reused for every picker.
            layout.addView(picker, params);
        }
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(layout);
        builder.setPositiveButton(positiveButton, listener);
        // The caller's listener receives both buttons and reads the values from the pickers it
        // passed in.
        builder.setNegativeButton(negativeButton, listener);
        return builder.show();
    }

    public static android.support.v7.app.AlertDialog showCustomViewDialog(Context context, String title, String message, View customView) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setView(customView);
        // Only a cancel button with no listener; any other action must come from customView
        // itself.
        builder.setNegativeButton(R.string.cancel, null);
        return builder.show();
    }

    /**
     * Receives the index chosen in showSingleChoiceDialog.
     */
    public interface SingleChoiceListener {
        void onSelected(int id);
    }

    /**
     * Receives the EditText text from showInputDialog or showInputDialogWithLimit.
     */
    public interface InputCallback {
        void onTextInput(String input);
    }

    /**
     * Receives the checked state of each item, in the order of the item array.
     */
    public interface MultiChoiceListener {
        void onConfirm(boolean[] checked);
    }

}
