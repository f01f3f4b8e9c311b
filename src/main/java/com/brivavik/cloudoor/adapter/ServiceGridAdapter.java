/*
 * Builds a grid of service shortcuts from parallel arrays of string and drawable resource ids,
 * choosing the items by role at construction. Role 2 gets two items; every other role gets all
 * seven, in array order. getView binds each item's title, icon and badge dot through a holder tag.
 * A tap passes the item's title resource id to the listener, so listeners tell services apart by
 * that id, not by grid position.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavik.cloudoor.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceGridAdapter extends BaseAdapter {
    /**
     * Each TYPE value equals the index of its service in titleResIds and iconResIds.
     */
    public static final int TYPE_PAY = 0;
    public static final int TYPE_ANNOUNCEMENT = 1;
    public static final int TYPE_COMMEND = 2;
    public static final int TYPE_COMPLAIN = 3;
    public static final int TYPE_REPORT_TO_REPAIR = 4;
    public static final int TYPE_QUERY = 5;
    public static final int TYPE_CONTACT_WUYE = 6;
    /**
     * The two arrays are parallel: index i in one must describe the same service as index i in the
     * other, and buildItems relies on that pairing.
     */
    private int[] titleResIds = new int[]{R.string.pay, R.string.announcement,
            R.string.commend, R.string.complain, R.string.report_to_repair, R.string.query, R.string.contact_wuye};
    private int[] iconResIds = new int[]{R.drawable.service_icon_pay, R.drawable.service_icon_announcement,
            R.drawable.service_icon_commend, R.drawable.service_icon_complain,
            R.drawable.service_icon_report_to_reapir, R.drawable.service_icon_query, R.drawable.service_icon_contact_wuye};
    private Context context;
    private LayoutInflater inflater;
    private OnServiceClickListener listener;
    private List<ServiceItem> items;

    public ServiceGridAdapter(Context context, int role, OnServiceClickListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        items = new ArrayList<>();
        buildItems(role);
    }

    /**
     * Picks items by index from the list built in the constructor, so the role here should match
     * the constructor's. With matching roles, both branches return the announcement and query
     * items: indices 0 and 1 of the two-item list, or 1 and 5 of the full list. A two-item list
     * asked for another role throws IndexOutOfBoundsException at index 5. The returned items are
     * the same objects the grid draws, so setHasBadge on them shows on the next redraw.
     */
    public ServiceItem[] getItemsFor(int role) {
        if (role == 2) {
            return new ServiceItem[]{items.get(0), items.get(1)};
        } else {
            return new ServiceItem[]{items.get(1), items.get(5)};
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ServiceItem item = items.get(position);
        GridHolder holder;
        if (convertView == null) {
            holder = new GridHolder();
            convertView = inflater.inflate(R.layout.item_view_service_grid, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.grid_tv);
            holder.iconView = (ImageView) convertView.findViewById(R.id.grid_iv);
            holder.badgeView = convertView.findViewById(R.id.grid_point);
            convertView.setTag(holder);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        holder.titleView.setText(item.titleResId);
        holder.iconView.setImageResource(item.iconResId);
        // INVISIBLE rather than GONE keeps the dot's space, so titles and icons stay in the same
        // place whether or not a badge shows.
        if (item.hasBadge) {
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.badgeView.setVisibility(View.INVISIBLE);
        }
        // The listener is set again on each bind, so a recycled cell reports the item it currently
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onServiceClick(item.titleResId);
            }
        });
        return convertView;
    }

    // Role 2 only gets the announcement and query services
    private void buildItems(int role) {
        if (role == 2) {
            items.add(new ServiceItem(titleResIds[1], iconResIds[1], false));
            items.add(new ServiceItem(titleResIds[5], iconResIds[5], false));
        } else {
            // The loop runs over titleResIds.length and indexes iconResIds, so the two arrays must
            // be the same length.
            for (int index = 0; index < titleResIds.length; index ++) {
                items.add(new ServiceItem(titleResIds[index], iconResIds[index], false));
            }
        }
    }

    public static class ServiceItem {

        private int titleResId;
        private int iconResId;
        private boolean hasBadge;

        public ServiceItem(int titleResId, int iconResId, boolean hasBadge) {
            this.titleResId = titleResId;
            this.iconResId = iconResId;
            this.hasBadge = hasBadge;
        }

        /**
         * getView reads this flag only when binding, so a change appears after
         * notifyDataSetChanged.
         */
        public void setHasBadge(boolean hasBadge) {
            this.hasBadge = hasBadge;
        }
    }

    private class GridHolder {

        private TextView titleView;
        private ImageView iconView;
        private View badgeView;
    }

    public interface OnServiceClickListener {

        /**
         * Receives the title string resource id of the tapped item, such as R.string.pay.
         */
        void onServiceClick(int titleResId);
    }

    @interface ServiceMarker {

    }
}
