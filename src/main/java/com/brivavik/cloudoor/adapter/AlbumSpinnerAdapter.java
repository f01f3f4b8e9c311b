/*
 * Supplies text rows to a spinner, using one layout for the closed selection and another for the
 * drop-down list. Each inflated view is tagged "DROPDOWN" or "NON_DROPDOWN", so a recycled view
 * built for the other purpose is inflated anew rather than reused with the wrong layout.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.cloudoor.R;

import java.util.List;

public class AlbumSpinnerAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;

    public AlbumSpinnerAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        items.clear();
    }

    /**
     * The old list is emptied before the new one is stored, so the caller's earlier list object is
     * cleared as well.
     */
    public void setItems(List<String> items) {
        if (this.items != null) {
            this.items.clear();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    public String getItemText(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A convertView that came from getView carries "NON_DROPDOWN" and fails this test, so a
        // fresh drop-down row is inflated and tagged.
        if (convertView == null ||
                !convertView.getTag().toString().equals("DROPDOWN")) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.view_album_spinner_item_dropdown, parent, false);
            convertView.setTag("DROPDOWN");
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getLabel(position));
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null ||
                !convertView.getTag().toString().equals("NON_DROPDOWN")) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.view_album_spinner_item_toolbar, parent, false);
            convertView.setTag("NON_DROPDOWN");
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getLabel(position));
        return convertView;
    }

    private String getLabel(int position) {
        // Positions outside the list yield an empty label instead of throwing, unlike getItemText,
        // which goes straight to List.get.
        return position >= 0 && position < items.size() ? items.get(position) : "";
    }

}
