/*
 * Backs a dialog's option list with two parallel arrays of resource ids: position i shows the
 * string textResIds[i] with the drawable iconResIds[i] at its left. The row count comes from the
 * text array, so the icon array must be at least as long.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.cloudoor.R;

/**
 * 展示Dialog的选项列表
 *
 */
public class DialogOptionAdapter extends BaseAdapter {
    private Context context;
    private int[] iconResIds;
    private int[] textResIds;

    public DialogOptionAdapter(Context context, int[] textResIds, int[] iconResIds) {
        super();
        this.textResIds = textResIds;
        this.iconResIds = iconResIds;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null text array gives an empty list.
        return textResIds == null ? 0 : textResIds.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the boxed text resource id, not the resolved string.
        return textResIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_view_dialog_option_list, null,
                    false);
            holder = new OptionViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.dialog_text);
            convertView.setTag(holder);
        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }
        bindOption(holder, position);
        return convertView;
    }

    private void bindOption(OptionViewHolder holder, int position) {
        int textResId = textResIds[position];
        int iconResId = iconResIds[position];
        holder.textView.setText(context.getString(textResId));
        // The icon goes in the left slot; 0 leaves the other three sides without a drawable.
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
    }

    private class OptionViewHolder {
        private TextView textView;
    }
}
