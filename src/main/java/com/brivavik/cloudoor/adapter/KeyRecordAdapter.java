/*
 * Feeds a ListView with lent-key records. setRecords swaps in the whole list and refreshes it, and
 * getView fills one recycled row per record from the record and its key. Rows are reused through a
 * holder kept in each view's tag, so each bind overwrites every field. A null list counts as
 * empty.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.network.bean.meta.Key;
import com.brivavik.cloudoor.network.bean.meta.RecordKey;

import java.util.ArrayList;
import java.util.List;

/**
 * The key records (keys I lent): one row per key, with the day it was lent, the key's name and
 * type, its address and its validity.
 */
public class KeyRecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty rather than null so the adapter can be shown before the first setRecords.
     * setRecords keeps the caller's list object itself, so changes made to it later appear after
     * the next refresh.
     */
    private List<RecordKey> records = new ArrayList<>();

    public KeyRecordAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(List<RecordKey> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not follow a record when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        // Views are looked up only once per inflated row; a recycled convertView already carries
        // its holder in the tag.
        if (convertView == null) {
            holder = new RecordViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_key_record_list, parent, false);
            holder.dateTv = (TextView) convertView.findViewById(R.id.day_tv);
            holder.nameTv = (TextView) convertView.findViewById(R.id.title_tv);
            holder.keyTypeTv = (TextView) convertView.findViewById(R.id.key_type_tv);
            holder.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
            holder.validityTv = (TextView) convertView.findViewById(R.id.validity_tv);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }

        RecordKey record = records.get(position);
        Key key = record.getKey();
        holder.dateTv.setText(record.getDate());
        holder.nameTv.setText(key.getName());
        int doorType = key.getDoorType();
        // Door types 1, 2 and 3 map to pedestrian, car and registration keys. Any other value
        // clears the text so a recycled row does not keep the previous record's type.
        if (doorType == 1) {
            holder.keyTypeTv.setText(R.string.pedestrian_door_key);
        } else if (doorType == 2) {
            holder.keyTypeTv.setText(R.string.car_door_key);
        } else if (doorType == 3) {
            holder.keyTypeTv.setText(R.string.registration_door_key);
        } else {
            holder.keyTypeTv.setText("");
        }
        holder.addressTv.setText(record.getAddress());
        // The validity label is followed directly by the start value, a tilde and the end value,
        // exactly as getAuthFrom and getAuthTo return them.
        holder.validityTv.setText(context.getString(R.string.validity) + key.getAuthFrom() + "~" + key.getAuthTo());
        return convertView;
    }

    /**
     * An inner class holding the five views of one row.
     */
    class RecordViewHolder {
        TextView dateTv;
        TextView nameTv;
        TextView keyTypeTv;
        TextView addressTv;
        TextView validityTv;
    }
}
