/*
 * Drives an expandable list of door keys in up to two groups, borrowed keys and owned keys. The
 * groups are held as two parallel lists, where a title and its child key list share the same
 * index. The caller builds the groups with clearGroups and addGroup, then changes them through
 * removeKey and markKeyLent, which refresh the list. getChildView colours each key row by whether
 * today is still within the key's validity. Depending on the group, it shows a button to return a
 * borrowed car key or lend an owned active key, reporting taps through the KeyActionListener.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.network.bean.meta.DetailKey;
import com.brivavik.cloudoor.network.bean.meta.Key;
import com.brivavik.cloudoor.util.DateUtils2;

import java.util.ArrayList;
import java.util.List;

public class KeyManagementAdapter extends BaseExpandableListAdapter{

    /**
     * Type codes for addGroup; each group's position comes from the order the caller adds groups,
     * not from these values.
     */
    public static final int GROUP_BORROWED = 0;
    public static final int GROUP_OWNED = 1;

    /**
     * Parallel to groupChildren: index i of both lists is the same group, and the title text is
     * what getChildView tests to choose borrowed or owned behaviour.
     */
    private List<String> groupTitles;
    private List<List<DetailKey>> groupChildren;

    private Context context;

    private KeyActionListener listener;

    public KeyManagementAdapter(Context context) {
        this.groupTitles = new ArrayList<>();
        this.groupChildren = new ArrayList<>();

        this.context = context;
    }

    /**
     * The title follows the type code; the key list is kept by reference, so removeKey later
     * removes entries from the caller's own list.
     */
    public void addGroup(List<DetailKey> keys, int type) {
        if (type == GROUP_BORROWED) {
            groupTitles.add(context.getString(R.string.my_borrow_keys));
        } else if (type == GROUP_OWNED){
            groupTitles.add(context.getString(R.string.my_keys));
        }

        groupChildren.add(keys);
    }

    /**
     * Unlike removeKey and markKeyLent, this does not call notifyDataSetChanged.
     */
    public void clearGroups() {
        groupTitles.clear();
        groupChildren.clear();
    }

    /**
     * Removes one key; if that empties its group, the title goes too and every later group shifts
     * down one index, e.g. the former group 1 becomes group 0. The full refresh then rebinds rows,
     * so click handlers capture the new positions.
     */
    public void removeKey(int groupPosition, int childPosition) {
        groupChildren.get(groupPosition).remove(childPosition);

        if (groupChildren.get(groupPosition).size() == 0) {
            groupChildren.remove(groupPosition);
            groupTitles.remove(groupPosition);
        }

        notifyDataSetChanged();
    }

    /**
     * getChildView treats status 2 as lent for a car-door key in the owned group; the key also
     * loses the lend button that status 1 shows.
     */
    public void markKeyLent(int groupPosition, int childPosition) {
        getKey(groupPosition, childPosition).getKey().setAuthStatus(2);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupChildren.get(groupPosition).size();
    }

    public String getGroupTitle(int groupPosition) {
        return groupTitles.get(groupPosition);
    }
    public DetailKey getKey(int groupPosition, int childPosition) {
        return groupChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupTitle(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getKey(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Child IDs repeat across groups, which hasStableIds returning false allows.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_view_key_management_group_list, null);
            holder.titleTv = (TextView) convertView.findViewById(R.id.group_title_tv);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.titleTv.setText(groupTitles.get(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_view_key_management_child_list, null);
            holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.bg_layout);
            holder.divider = convertView.findViewById(R.id.divider);
            holder.doKeyTv = (TextView) convertView.findViewById(R.id.do_key_tv);
            holder.keyTypeTv = (TextView) convertView.findViewById(R.id.key_type_tv);
            holder.statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            holder.addressTv = (TextView) convertView.findViewById(R.id.address_tv);
            holder.validityTv = (TextView) convertView.findViewById(R.id.validity_tv);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        DetailKey key = getKey(groupPosition, childPosition);
        Key k = key.getKey();
        int doorType = key.getKey().getDoorType();

        // A recycled row may still carry a button or status from an earlier key, so both are reset
        // before the branches below set them again.
        holder.doKeyTv.setVisibility(View.GONE);
        holder.statusTv.setText("");

        // Uses the same zero-padded pattern as the stored validity end, so string comparison
        // follows time order; a key stays active up to and including its authTo instant.
        String today = DateUtils2.getTodayFormatted("yyyy-MM-dd HH:mm:ss");
        if (today.compareTo(k.getAuthTo()) <= 0) {
            holder.bgLayout.setBackgroundResource(R.drawable.shape_rect_ebf5ff_bg_d3dfeb_border);
            holder.divider.setBackgroundColor(context.getResources().getColor(R.color.blue_500));

            holder.keyTypeTv.setTextColor(context.getResources().getColor(R.color.blue_500));
            holder.statusTv.setTextColor(context.getResources().getColor(R.color.C_B22893FF));

            holder.addressTv.setTextColor(context.getResources().getColor(R.color.C_B22893FF));
            holder.addressTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key_management_icon_blue_location_28x36, 0, 0, 0);

            holder.validityTv.setTextColor(context.getResources().getColor(R.color.C_B22893FF));
            holder.validityTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key_management_icon_blue_time_32x32, 0, 0, 0);
        } else {
            holder.bgLayout.setBackgroundResource(R.drawable.shape_rect_f8f8f8_bg_e5e5e5_border);
            holder.divider.setBackgroundColor(context.getResources().getColor(R.color.C_CCCCCC));

            int color = context.getResources().getColor(R.color.black_disable);
            holder.keyTypeTv.setTextColor(color);
            holder.statusTv.setTextColor(color);

            holder.addressTv.setTextColor(color);
            holder.addressTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key_management_icon_black_location_28x36, 0, 0, 0);

            holder.validityTv.setTextColor(color);
            holder.validityTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.key_management_icon_black_time_32x32, 0, 0, 0);
        }

        // The group kind is found by matching the title against the same string resources addGroup
        // used.
        if (groupTitles.get(groupPosition).equals(context.getString(R.string.my_borrow_keys))){
            // Only car-door keys (type 2) can be returned; the handler captures the positions this
            // row was bound with.
            if (doorType == 2) {
                holder.doKeyTv.setText(context.getString(R.string.remand_key));
                holder.doKeyTv.setVisibility(View.VISIBLE);
                holder.doKeyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onKeyAction(v, groupPosition, childPosition, KeyActionListener.ACTION_REMAND);
                    }
                });
            }

            // Borrowed keys show who lent them before the address.
            holder.addressTv.setText(context.getString(R.string.key_from) + k.getFromNickname() + "  " + key.getAddress());

        } else if (groupTitles.get(groupPosition).equals(context.getString(R.string.my_keys))){
            // An owned active key with status 1 gets a lend button. A car-door key with status 2,
            // as set by markKeyLent, gets the lent label and no button, and any other status shows
            // neither. Expired owned keys show the invalid label.
            if (today.compareTo(k.getAuthTo()) <= 0) {
                if (k.getAuthStatus() == 1) {
                    holder.doKeyTv.setText(context.getString(R.string.lend_key));
                    holder.doKeyTv.setVisibility(View.VISIBLE);
                    holder.doKeyTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onKeyAction(v, groupPosition, childPosition, KeyActionListener.ACTION_LEND);
                        }
                    });
                } else if (doorType == 2 && k.getAuthStatus() == 2) {
                    holder.statusTv.setText(R.string.lent);
                }
            } else {
                holder.statusTv.setText(context.getString(R.string.has_invalid));
            }


            holder.addressTv.setText(key.getAddress());
        }

        // Door types 1, 2 and 3 map to the pedestrian, car and registration key labels.
        if (doorType == 1) {
            holder.keyTypeTv.setText(context.getString(R.string.pedestrian_door_key));
        } else if (doorType == 2) {
            holder.keyTypeTv.setText(context.getString(R.string.car_door_key));
        } else if (doorType == 3) {
            holder.keyTypeTv.setText(context.getString(R.string.registration_door_key));
        }
        // Takes the first ten characters of each bound, the yyyy-MM-dd date part, and swaps dashes
        // for dots, giving yyyy.MM.dd~yyyy.MM.dd after the validity label.
        holder.validityTv.setText(context.getString(R.string.validity)
                + k.getAuthFrom().substring(0, 10).replace("-", ".")
                + "~"
                + k.getAuthTo().substring(0, 10).replace("-", "."));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows cannot be selected, so the lend and return buttons are the only actions a key row
        // offers.
        return false;
    }

    class GroupViewHolder {
        TextView titleTv;
    }

    class ChildViewHolder {
        RelativeLayout bgLayout;
        View divider;

        TextView statusTv;
        TextView keyTypeTv;

        TextView addressTv;
        TextView validityTv;

        TextView doKeyTv;
    }

    /**
     * Must be set before any lend or return button is tapped, since the click handlers call it
     * without a null check.
     */
    public void setKeyActionListener(KeyActionListener listener) {
        this.listener = listener;
    }

    /**
     * The view argument is the tapped button, the positions are those the row had when last bound,
     * and action is ACTION_LEND or ACTION_REMAND.
     */
    public interface KeyActionListener {
        int ACTION_LEND = 0;
        int ACTION_REMAND = 1;

        void onKeyAction(View view, int groupPosition, int childPosition, int action);
    }
}
