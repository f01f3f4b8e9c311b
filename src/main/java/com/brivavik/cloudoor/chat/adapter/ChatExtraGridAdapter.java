/*
 * Supplies a grid of five extra chat actions, each a label paired by index with an icon drawable.
 * getView builds or reuses a cell, fills it from the two parallel arrays, and attaches a click
 * listener that reports the cell's position to the ExtraSelectListener given at construction. The
 * ITEM_* constants equal those positions, so a listener can compare the reported int against them.
 */
package com.brivavik.cloudoor.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavik.cloudoor.R;

public class ChatExtraGridAdapter extends BaseAdapter {

    /**
     * Each constant is the array index of its cell. For example, ITEM_LOCATION 3 is the fourth
     * label and the fourth icon, so reordering the arrays changes what each constant means to the
     * listener.
     */
    public static final int ITEM_PICTURE = 0;
    public static final int ITEM_KEY = 1;
    public static final int ITEM_CARD = 2;
    public static final int ITEM_LOCATION = 3;
    public static final int ITEM_VIDEO = 4;

    private LayoutInflater inflater;
    private ExtraSelectListener listener;

    /**
     * labels and icons are parallel arrays read with the same position. getCount uses
     * labels.length, so icons needs at least that many entries.
     */
    private String[] labels = {"图片", "借出钥匙", "名片", "位置", "发送视频"};
    private int[] icons = {R.drawable.chat_icon_send_picture, R.drawable.chat_icon_send_key_enable,
                           R.drawable.chat_icon_send_card, R.drawable.chat_icon_send_location, R.drawable.chat_icon_send_viedo
    };
    public ChatExtraGridAdapter(Context context, ExtraSelectListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override public int getCount() {
        return labels.length;
    }

    @Override public Object getItem(int position) {
        return labels[position];
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent) {
        ExtraGridViewHolder holder;
        View fitView;
        // A new cell caches its TextView and ImageView in the view's tag, and a recycled cell
        // reads them back instead of searching the layout again.
        if (convertView == null) {
            holder = new ExtraGridViewHolder();
            fitView = inflater.inflate(R.layout.item_view_chat_grid, parent, false);
            holder.label = (TextView) fitView.findViewById(R.id.grid_tv);
            holder.icon = (ImageView) fitView.findViewById(R.id.grid_iv);
            fitView.setTag(holder);
        } else {
            fitView = convertView;
            holder = (ExtraGridViewHolder) fitView.getTag();
        }

        holder.label.setText(labels[position]);
        holder.icon.setImageResource(icons[position]);
        // The listener is set on every bind because a recycled view may have shown another
        // position. The captured final position makes the click report this cell.
        fitView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onExtraSelected(position);
            }
        });
        return fitView;
    }

    @interface ExtraGridMarker {
    }

    private class ExtraGridViewHolder {
        private TextView label;
        private ImageView icon;
    }

    public interface ExtraSelectListener {
        void onExtraSelected(int itemType);
    }
}
