/*
 * Shows one month's attendance sign records and lets the user pick another month. The month text
 * on screen, in "yyyy-MM" form, is the single source for the month to load. It starts at the
 * current month and is rewritten by the picker. Each load turns the month into first-day and
 * last-day dates and sends one request through the CloudoorApi singleton. The listener is
 * registered for the fragment's whole lifetime and applies only the response whose id matches the
 * latest request.
 */
package com.brivavik.cloudoor.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.adapter.AttendanceRecordAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.GetOfficeSignsBean;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.widget.YearMonthPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AttendanceRecordFragment extends BaseFragment {
	private RelativeLayout monthPickLayout;
	private TextView monthView;
	private ListView recordList;
	private AttendanceRecordAdapter recordAdapter;
	/**
	 * Id of the most recent request; responses carrying any other id are ignored.
	 */
	private int requestId;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered in onCreate and removed in onDestroy, so responses can arrive across view
		// recreation.
		CloudoorApi.getInstance().addListener(networkListener);
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_attendance_record, container, false);
		initViews(view);
		// The first load uses the current month that initViews has just written into monthView.
		loadRecords(monthView.getText().toString());
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CloudoorApi.getInstance().removeListener(networkListener);
	}

	private void initViews(View view) {
		monthPickLayout = (RelativeLayout) view.findViewById(R.id.work_date_pick_layout);
		monthView = (TextView) view.findViewById(R.id.time_day_tv);
		recordList = (ListView) view.findViewById(R.id.attendance_record_lv);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		monthView.setText(sdf.format(startOfMonth(new Date(System.currentTimeMillis()))));
		monthPickLayout.setOnClickListener(pickClickListener);
	}

	private View.OnClickListener pickClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.work_date_pick_layout:
				// Reads the year and month back from the text. For example, month text "03" gives
				// month 3, which is passed as 2 because the dialog counts months from 0.
				String[] yearMonth = monthView.getText().toString().trim().split("-");
				int year = Integer.parseInt(yearMonth[0]);
				int month = Integer.parseInt(yearMonth[1]);
				DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						String date;
						// The callback's month is zero-based. Month 8 becomes "-09" and month 9
						// becomes "-10", so the text keeps two month digits.
						if (month < 9) {
							date = year + "-0" + (month + 1);
						} else {
							date = year + "-" + (month + 1);
						}
						monthView.setText(date);
						loadRecords(date);
					}
				};
				YearMonthPickerDialog yearMonthPickerDialog = new YearMonthPickerDialog(getActivity(),
						onDateSetListener, year, (month - 1), 1);
				yearMonthPickerDialog.show();
				break;

			default:
				break;
			}
		}
	};

	private void loadRecords(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// "-01" is appended so the yyyy-MM-dd pattern can parse the month. On a ParseException
			// only the stack trace is printed, with no progress dialog and no request.
			Date parse = sdf.parse(date + "-01");
			showProgressDialogMessageRes(R.string.requesting_attendance_record_data);
			// Only the date part is formatted, so the time fields set by the helpers do not reach
			// the request.
			requestRecords(sdf.format(startOfMonth(parse)), sdf.format(endOfMonth(parse)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void requestRecords(String startTime, String endTime) {
		requestId = CloudoorApi.getInstance().sendOfficeSigns(startTime, endTime);
	}

	private Date startOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);

		Calendar c = Calendar.getInstance();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		// The actual minimum day of month is 1; the year and month are copied from the input onto
		// a fresh Calendar.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
		c.set(Calendar.HOUR, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		Date startTime = c.getTime();
		return startTime;
	}

	private Date endOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Uses the real length of the input's month, so February gives 28 or 29 and other months
		// give 30 or 31.
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		Date endTime = cal.getTime();
		return endTime;
	}

	private ResponseListener networkListener = new ResponseListener() {
		@Override
		public void onOfficeSigns(int requestId, GetOfficeSignsBean listResponse) {
			// A reply to an earlier month request that arrives late is dropped, so the list always
			// matches the last month requested.
			if (requestId == AttendanceRecordFragment.this.requestId) {
				dismissProgressDialog();
				// A new adapter is built for each matching response, replacing the previous
				// month's list.
				recordAdapter = new AttendanceRecordAdapter(getActivity(), listResponse);
				recordList.setAdapter(recordAdapter);
			}
		}
		
		@Override
		public void onOfficeSignsFailed(int requestId, String text) {
			if (requestId == AttendanceRecordFragment.this.requestId) {
				dismissProgressDialog();
			}
		}
	};
}
