/*
 * Dialog for choosing a day within the next seven, an hour and a five-minute step, then handing
 * the combined text to a Callback. onCreateView fills dateValues and dayLabels before bindViews
 * gives the labels to the day picker, so a picker index maps straight into dateValues. Confirm
 * builds the result from the three picker indexes and dismisses; cancel only dismisses.
 */
package com.brivavik.cloudoor.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.util.DateUtils2;
import com.brivavik.cloudoor.widget.CustomPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PublishTimePickerFragment extends DialogFragment {

	private CustomPicker	dayPicker;
	private CustomPicker	hourPicker;
	private CustomPicker	minutePicker;
	private Callback		callback;

	private TextView		confirmView;
	private TextView		cancelView;

	/**
	 * The same index in both arrays refers to the same day: index 0 is today and 6 is six days
	 * ahead.
	 */
	private String[]		dateValues	= new String[7];
	private String[]		dayLabels	= new String[7];
	private String[]		hourValues	= new String[] { "00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20",
			"21", "22", "23" };
	/**
	 * Twelve five-minute steps, so a minute such as 07 cannot be chosen.
	 */
	private String[]		minuteValues = new String[] { "00", "05", "10", "15", "20", "25", "30", "35", "40", "45",
			"50", "55" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.fragment_publish_activity_time_picker_dialog, container, false);
		// Must run before bindViews, which hands dayLabels to the day picker.
		initDayLabels();
		bindViews(view);
		return view;
	}

	private void bindViews(View parent) {
		confirmView = (TextView) parent.findViewById(R.id.confirm_tv);
		cancelView = (TextView) parent.findViewById(R.id.cancel_tv);
		dayPicker = (CustomPicker) parent.findViewById(R.id.day_picker);
		hourPicker = (CustomPicker) parent.findViewById(R.id.hour_picker);
		minutePicker = (CustomPicker) parent.findViewById(R.id.minute_picker);

		confirmView.setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);

		dayPicker.setDataArray(dayLabels);
		hourPicker.setDataArray(hourValues);
		minutePicker.setDataArray(minuteValues);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.confirm_tv:
					// The result is the full date, a space and HH:mm; day index 0, hour index 9
					// and minute index 6 give dateValues[0] + " 09:30". setCallback must have been
					// called before this.
					callback.onTimeSelected(dateValues[dayPicker.getValue()] + " " + hourValues[hourPicker.getValue()] + ":" + minuteValues[minutePicker.getValue()]);
					dismiss();
					break;
				case R.id.cancel_tv:
					dismiss();
					break;
			}
		}
	};

	/** 生成未来7天的日期及显示标签 **/
	private void initDayLabels() {
		for (int i = 0; i < dateValues.length; i++) {
			dateValues[i] = DateUtils2.getDateOffsetFormatted(i, "yyyy年MM月dd日");
			if (i == 0) {
				// substring(5, 11) keeps the "MM月dd日" part of "yyyy年MM月dd日"; the first three days
				// get today, tomorrow and day-after labels, later days a weekday name.
				dayLabels[i] = DateUtils2.getDateOffsetFormatted(i, "yyyy年MM月dd日").substring(5, 11) + " " + getString(R.string.today);
			} else if (i == 1) {
				dayLabels[i] = DateUtils2.getDateOffsetFormatted(i, "yyyy年MM月dd日").substring(5, 11) + " " + getString(R.string.tomorrow);
			} else if (i == 2) {
				dayLabels[i] = DateUtils2.getDateOffsetFormatted(i, "yyyy年MM月dd日").substring(5, 11) + " " + getString(R.string.day_after_tomorrow);
			} else {
				// The year and month markers become dashes and the day marker is removed, giving
				// the yyyy-MM-dd form that getWeekdayName parses.
				dayLabels[i] = DateUtils2.getDateOffsetFormatted(i, "yyyy年MM月dd日").substring(5, 11) + " " + getWeekdayName(dateValues[i].replace(getString(R.string.year), "-").replace(getString(R.string.month), "-").replace(getString(R.string.day), ""));
			}
		}
	}

	private String getWeekdayName(String strDate) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = f.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A string that fails to parse yields an empty weekday name.
		if (date == null) {
			return "";
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String weekName = "";
		// Calendar numbers days from 1 for Sunday to 7 for Saturday.
		switch (cal.get(Calendar.DAY_OF_WEEK)) {
			case 1:
				weekName = getString(R.string.sunday);
				break;
			case 2:
				weekName = getString(R.string.monday);
				break;
			case 3:
				weekName = getString(R.string.tuesday);
				break;
			case 4:
				weekName = getString(R.string.wednesday);
				break;
			case 5:
				weekName = getString(R.string.thursday);
				break;
			case 6:
				weekName = getString(R.string.friday);
				break;
			case 7:
				weekName = getString(R.string.saturday);
				break;
		}

		return weekName;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public interface Callback {
		void onTimeSelected(String formattedTime);
	}

}
