package com.brivavik.cloudoor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ae;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.NumberPicker;

import com.brivavik.cloudoor.R;

/**
 * Every dialog here uses AppCompatAlertDialogStyle. The which value passed to listeners is either
 * a negative DialogInterface button constant or an item index of 0 or more.
 */
public class DialogUtils {

    /**
     * Every single-choice dialog shares this field, and it is reset to 0 whenever one is built.
     * Keep only one such dialog open at a time, or the later one overwrites the earlier one's
     * choice.
     */
    private static int selectedIndex;

    public static android.support.v7.a.f_2 showConfirmDialog(Context context, String title, String message,
            DialogInterface.OnClickListener listener) {
        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        builder.a(title);
        builder.b(message);
        builder.a(R.string.confirm, listener);
        return builder.b();
    }

    /**
     * One listener is passed for both buttons, so it must branch on which.
     */
    public static android.support.v7.a.f_2 showTwoButtonDialog(Context context, String title, String message,String positiveButton,String negativeButton,
            DialogInterface.OnClickListener listener) {
        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        builder.a(title);
        builder.b(message);
        builder.a(positiveButton, listener);
        builder.b(negativeButton, listener);
        return builder.b();
    }

    /**
     * @param titleRes optional, <= 0 as null
     * @param messageRes optional, <= 0 as null
     * @param positiveRes optional, <= 0 as null
     * @param negativeRes optional, <= 0 as null
     */
    public static android.support.v7.a.f_2 showResDialogAll(Context context, @ae int titleRes,
            @ae int messageRes, @ae int positiveRes, @ae int negativeRes,
            DialogInterface.OnClickListener listener) {
        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        if (titleRes > 0) {
            builder.a(titleRes);
        }
        if (messageRes > 0) {
            builder.b(messageRes);
        }
        if (positiveRes > 0) {
            builder.a(positiveRes, listener);
        }
        if (negativeRes > 0) {
            builder.b(negativeRes, listener);
        }
        return builder.b();
    }

    /**
     * Unlike showResDialogAll, these ids are passed on without a > 0 check. All three must be real
     * resource ids.
     */
    public static android.support.v7.a.f_2 showResDialog(Context context, @ae int messageRes,
            @ae int positiveRes, @ae int negativeRes, DialogInterface.OnClickListener listener) {
        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        builder.b(messageRes);
        builder.a(positiveRes, listener);
        builder.b(negativeRes, listener);
        return builder.b();
    }

    public static android.support.v7.a.f_2 showResDialogSimple(Context context, @ae int messageRes,
            @ae int positiveRes, DialogInterface.OnClickListener listener) {
        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        builder.b(messageRes);
        builder.a(positiveRes, listener);
        return builder.b();
    }

    /**
     * listener is passed both for itemsRes and for the button. It must tell item indexes (0 or
     * more) apart from the negative button constants.
     */
    public static android.support.v7.a.f_2 showArrayDialog(Context context, String title,
            @android.support.annotation.d_2 int itemsRes, String negativeButton, DialogInterface.OnClickListener listener) {
        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        builder.a(title);
        builder.d(itemsRes, listener);
        builder.b(negativeButton, listener);
        return builder.b();
    }

    public static android.support.v7.a.f_2 showArrayDialogSimple(Context context, String title,
            @android.support.annotation.d_2 int itemsRes, DialogInterface.OnClickListener listener) {
        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        builder.a(title);
        builder.d(itemsRes, listener);
        return builder.b();
    }

    /**
     * As in showArrayDialog, listener receives item positions as well as the button's negative
     * constant.
     */
    public static android.support.v7.a.f_2 showItemsDialog(Context context, String title, CharSequence[] items,
            String negativeButton,
            DialogInterface.OnClickListener listener) {
        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        builder.a(title);
        builder.a(items, listener);
        builder.b(negativeButton, listener);
        return builder.b();
    }

    public static android.support.v7.a.f_2 showAdapterDialog(Context context, String title, ListAdapter adapter,
            String negativeButton,
            DialogInterface.OnClickListener listener) {
        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        builder.a(title);
        builder.a(adapter, listener);
        builder.b(negativeButton, listener);
        return builder.b();
    }

    public static android.support.v7.a.f_2 showMultiChoiceDialog(Context context, String title,
            @android.support.annotation.d_2 int itemsRes, String positiveButton, String negativeButton, final MultiChoiceListener listener) {
        // convert items from array retrieved by res to array supplied by
        // dialog builder
        String[] items = context.getResources().getStringArray(itemsRes);
        // All entries start false and are indexed by item position. The array is sized from the
        // resource array, so which always fits. Each toggle updates it in place, and this same
        // array is handed to onConfirm.
        final boolean[] checked = new boolean[items.length];
        DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checked[which] = isChecked;
            }
        };
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button reports. Any other which is ignored here.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        listener.onConfirm(checked);
                        break;
                }
            }
        };

        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        builder.a(title);
        builder.a(items, checked, multiChoiceListener);
        builder.a(positiveButton, clickListener);
        // This button has no listener, so pressing it never calls listener.
        builder.b(negativeButton, null);
        return builder.b();
    }

    public static android.support.v7.a.f_2 showSingleChoiceDialog(Context context, String title,
            @android.support.annotation.d_2 int itemsRes, String positiveButton, String negativeButton, final SingleChoiceListener listener) {
        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        // The reset runs before the dialog is built, so an earlier dialog's choice does not carry
        // over. Confirming without tapping an item reports 0.
        selectedIndex = 0;
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // BUTTON_POSITIVE is negative and so never equals an item index. Every other which
                // is stored as the current selection.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        listener.onSelected(selectedIndex);
                        break;
                    default:
                        selectedIndex = which;
                        break;
                }
            }
        };
        builder.a(title);
        builder.a(itemsRes, 0, clickListener);
        builder.a(positiveButton, clickListener);
        builder.b(negativeButton, null);
        return builder.b();
    }

    public static android.support.v7.a.f_2 showInputDialogWithLimit(Context context, String title, String message, String positiveButton, String negativeButton, int maxLimit, final InputCallback callback) {
        final EditText input = new EditText(context);
        // A maxLimit of 0 or less means no length cap. showInputDialog passes 0 to get this.
        if (maxLimit > 0) {
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLimit)});
        }

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The text is read at click time, so it holds the final edit. Only the
                        // positive button calls callback.
                        callback.onTextInput(input.getText().toString());
                        break;
                }
            }
        };

        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        builder.a(title);
        builder.b(message);
        builder.b(input);
        builder.a(positiveButton, listener);
        builder.b(negativeButton, null);
        return builder.b();
    }

    public static android.support.v7.a.f_2 showInputDialog(Context context, String title, String message, String positiveButton, String negativeButton, final InputCallback callback) {
        return showInputDialogWithLimit(context, title, message, positiveButton, negativeButton, 0, callback);
    }

    public static android.support.v7.a.f_2 showNumberPickerDialog(Context context, String title, String message, NumberPicker[] pickers, String positiveButton, String negativeButton, DialogInterface.OnClickListener listener) {
        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(DeviceInfo.dpToPx(10.0f), 0, DeviceInfo.dpToPx(10.0f), 0);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 splits the row equally among the pickers. All pickers share this
        // one params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(DeviceInfo.dpToPx(10.0f), 0, DeviceInfo.dpToPx(10.0f), 0);
        // A picker that already has a parent makes addView throw IllegalStateException. An empty
        // array leaves the layout empty.
        for (NumberPicker picker : pickers) {
            layout.addView(picker, params);
        }
        builder.a(title);
        builder.b(message);
        builder.b(layout);
        builder.a(positiveButton, listener);
        builder.b(negativeButton, listener);
        return builder.b();
    }

    public static android.support.v7.a.f_2 showCustomViewDialog(Context context, String title, String message, View customView) {
        android.support.v7.a.f_2.a_2 builder = new android.support.v7.a.f_2.a_2(context, R.style.AppCompatAlertDialogStyle);
        builder.a(title);
        builder.b(message);
        builder.b(customView);
        builder.b(R.string.cancel, null);
        return builder.b();
    }

    public interface SingleChoiceListener {
        void onSelected(int id);
    }

    public interface InputCallback {
        void onTextInput(String input);
    }

    public interface MultiChoiceListener {
        void onConfirm(boolean[] checked);
    }

}
