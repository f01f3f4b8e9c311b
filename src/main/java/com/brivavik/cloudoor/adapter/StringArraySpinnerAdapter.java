/*
 * Adapts a copied string array for a spinner, using one layout for the closed spinner and another
 * for its drop-down rows. Each inflated view is tagged with its kind, so a recycled view of the
 * other kind is inflated anew rather than reused.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.cloudoor.R;

import java.util.Arrays;

public class StringArraySpinnerAdapter extends BaseAdapter {

    private Context context;
    private String[] items;

    public StringArraySpinnerAdapter(Context context, final String[] items) {
        this.context = context;
        // Copies the array, so later changes to the caller's array do not show in the spinner.
        this.items = Arrays.copyOf(items, items.length);
    }

    @Override
    public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        // The tag check lets getView and getDropDownView receive each other's views without
        // binding text into the wrong layout.
        if (view == null || !(view.getTag().toString().equals("DROPDOWN"))) {
            view = LayoutInflater.from(context).inflate(R.layout.view_album_spinner_item_dropdown,
                    parent, false);
            view.setTag("DROPDOWN");
        }

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(getItemText(position));

        return view;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    public String getItemAt(int index) {
        return items[index];
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null || !(view.getTag().toString().equals("NON_DROPDOWN"))) {
            view = LayoutInflater.from(context).inflate(R.layout.view_common_spinner_item_toolbar,
                    parent, false);
            view.setTag("NON_DROPDOWN");
        }

        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(getItemText(position));

        return view;
    }

    private String getItemText(int position) {
        // Positions outside 0 to getCount() - 1 show an empty string instead of throwing.
        return (position >= 0 && position < getCount()) ? getItemAt(position) : "";
    }
}
