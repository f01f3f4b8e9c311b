/*
 * Lists one attendance row per sign record, showing the day of the month, the weekday name and the
 * clock-in and clock-out times. Dates found in the bean's early list turn the clock-out time red,
 * and dates in the late list turn the clock-in time red; otherwise those times are blue. The three
 * lists are taken from the bean once in the constructor. Rows are recycled through a holder kept
 * in each view's tag.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.network.bean.GetOfficeSignsBean;
import com.brivavik.cloudoor.network.bean.meta.Sign;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AttendanceRecordAdapter extends BaseAdapter {

    private Context context;
    private List<Sign> signs;
    private List<String> earlies;
    private List<String> lates;

    public AttendanceRecordAdapter(Context context, GetOfficeSignsBean bean) {
        this.context = context;
        // The bean's lists are kept as returned; getView calls size() on earlies and lates for
        // every row, so both must be non-null whenever signs has rows.
        this.signs = bean.getSigns();
        this.earlies = bean.getEarlies();
        this.lates = bean.getLates();
    }

    @Override
    public int getCount() {
        return signs == null ? 0 : signs.size();
    }

    @Override
    public Object getItem(int position) {
        return signs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AttendanceViewHolder holder;

        if(convertView == null){

            holder = new AttendanceViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_attendance_record_list, parent,false);
            holder.dayView = (TextView)convertView.findViewById(R.id.day_tv);
            holder.weekView = (TextView)convertView.findViewById(R.id.week_tv);
            holder.goWorkTimeView = (TextView)convertView.findViewById(R.id.go_work_time_tv);
            holder.offWorkTimeView = (TextView)convertView.findViewById(R.id.off_work_time_tv);

            convertView.setTag(holder);

        }else{
            holder = (AttendanceViewHolder) convertView.getTag();
        }
        Sign signsItem = signs.get(position);
        holder.dayView.setText(formatDay(signsItem.getDate()));
        holder.weekView.setText(formatWeekday(signsItem.getDate()));
        // A null or empty time is written as an empty string, so a recycled row does not keep the
        // previous record's time.
        String offWorkTime = signsItem.getOff();
        if(!TextUtils.isEmpty(offWorkTime)) {
            holder.offWorkTimeView.setText(offWorkTime);
        }else {
            holder.offWorkTimeView.setText("");
        }
        String goWorkTime = signsItem.getOn();
        if(!TextUtils.isEmpty(goWorkTime)) {
            holder.goWorkTimeView.setText(goWorkTime);
        }else {
            holder.goWorkTimeView.setText("");
        }

        // Each non-matching entry sets blue, and the first match sets red and stops the loop; with
        // a non-empty list the colour ends red if the row's date string equals an entry and blue
        // otherwise. With earlies [A, B], a row dated B ends red. Dates are compared as plain
        // strings, so they must share getDate's text form.
        for(int i=0; i<earlies.size(); i++) {
            if(signsItem.getDate().equals(earlies.get(i))) {
                holder.offWorkTimeView.setTextColor(context.getResources().getColor(R.color.red_secondary));
                break;
            }else {
                holder.offWorkTimeView.setTextColor(context.getResources().getColor(R.color.blue_200));
            }
        }

        // Same pattern for late arrivals, applied to the clock-in time.
        for(int i=0; i<lates.size(); i++) {
            if(signsItem.getDate().equals(lates.get(i))) {
                holder.goWorkTimeView.setTextColor(context.getResources().getColor(R.color.red_secondary));
                break;
            }else {
                holder.goWorkTimeView.setTextColor(context.getResources().getColor(R.color.blue_200));
            }
        }

        return convertView;
    }

    private String formatDay(String date) {
        // Parsing uses the default locale and time zone. A string that does not match yyyy-MM-dd
        // prints its stack trace and leaves myDate null, which gives an empty label. DAY_OF_MONTH
        // is turned into text without padding, so a day part of 07 shows as "7".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date myDate = null;
        try {
            myDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(myDate == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(myDate);
        return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
    }

    private String formatWeekday(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date myDate = null;
        try {
            myDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(myDate == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(myDate);
        String weekday = "";
        // Each DAY_OF_WEEK constant, SUNDAY through SATURDAY, maps to its own string resource, so
        // the label follows the app's localisation, not SimpleDateFormat's.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                weekday = context.getString(R.string.monday);
                break;
            case Calendar.TUESDAY:
                weekday = context.getString(R.string.tuesday);
                break;
            case Calendar.WEDNESDAY:
                weekday = context.getString(R.string.wednesday);
                break;
            case Calendar.THURSDAY:
                weekday = context.getString(R.string.thursday);
                break;
            case Calendar.FRIDAY:
                weekday = context.getString(R.string.friday);
                break;
            case Calendar.SATURDAY:
                weekday = context.getString(R.string.saturday);
                break;
            case Calendar.SUNDAY:
                weekday = context.getString(R.string.sunday);
                break;
            default:
                weekday = "";
                break;
        }
        return weekday;
    }

    /**
     * One holder is created per inflated row and stored as its tag, so findViewById runs only when
     * a row is inflated.
     */
    class AttendanceViewHolder {
        TextView dayView;
        TextView weekView;
        TextView goWorkTimeView;
        TextView offWorkTimeView;
    }
}
