package com.brivavik.cloudoor.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * A date picker dialog showing only the year and the month (spinners, the day spinner hidden).
 * The listener gets the chosen year and 0-based month, as DatePickerDialog gives them.
 */
public class YearMonthPickerDialog extends DatePickerDialog {

    public YearMonthPickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, AlertDialog.THEME_HOLO_LIGHT, listener, year, month, dayOfMonth);
        hideDayField(getDatePicker());
        setTitle(formatTitle(year, month));
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
        setTitle(formatTitle(year, month));
    }

    private static String formatTitle(int year, int month) {
        return year + "-" + (month < 9 ? "0" : "") + (month + 1);
    }

    private static void hideDayField(DatePicker datePicker) {
        datePicker.setCalendarViewShown(false);
        int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
        if (dayId != 0) {
            View day = datePicker.findViewById(dayId);
            if (day != null) {
                day.setVisibility(View.GONE);
            }
        }
    }
}
