/*
 * Lists carpool ride offers and wires each row to profile, chat and phone actions. The constructor
 * fixes the role and direction for the adapter's whole life, and the backing list starts empty.
 * addRides and removeRide change that list and redraw. getView reuses row views through a holder
 * tag, then fills in the publisher's avatar and name, a time and address chosen by direction, the
 * cost share and, for role 2, the car details. Click listeners are set again on every bind, so
 * they act on the ride currently shown rather than the one the view was first built for.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.network.bean.meta.RideInfo;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.ArrayList;
import java.util.List;

public class RideInfoAdapter extends BaseAdapter {

    private Context context;
    private int direction;
    private int roleType;
    private List<RideInfo> rides;

    /**
     * Role and direction cannot change after construction, so one adapter instance shows rides for
     * only one direction.
     */
    public RideInfoAdapter(Context context, int roleType, int direction) {
        this.context = context;
        this.direction = direction;
        this.roleType = roleType;
        rides = new ArrayList<>();
    }

    /**
     * New rides are appended after the existing ones. ArrayList.addAll throws NullPointerException
     * if given a null list.
     */
    public void addRides(List<RideInfo> rides) {
        this.rides.addAll(rides);
        notifyDataSetChanged();
    }

    /**
     * The position must be in range. Rows after it shift down by one, so positions the caller
     * keeps for them change.
     */
    public void removeRide(int position) {
        rides.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rides.size();
    }

    public RideInfo getRide(int position) {
        return rides.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getRide(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RideHolder holder;
        if (convertView == null) {
            holder = new RideHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_view_ride_info_list, null);
            holder.avatarView = (CircleAvatarView) convertView.findViewById(R.id.avatar);
            holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname_tv);
            holder.rideTimeView = (TextView) convertView.findViewById(R.id.ride_time_type_tv);
            holder.chatView = (TextView) convertView.findViewById(R.id.chat_tv);
            holder.callView = (TextView) convertView.findViewById(R.id.call_tv);
            holder.locationDescriptionView = (TextView) convertView.findViewById(R.id.ride_location_description_tv);
            holder.locationView = (TextView) convertView.findViewById(R.id.ride_location_tv);
            holder.apportionView = (TextView) convertView.findViewById(R.id.ride_apportion_tv);
            holder.extraOwnerLayout = (LinearLayout) convertView.findViewById(R.id.extra_owner_layout);
            holder.carView = (TextView) convertView.findViewById(R.id.car_tv);
            convertView.setTag(holder);
        } else {
            holder = (RideHolder) convertView.getTag();
        }
        // The ride is final so that the anonymous click listeners below can capture it.
        final RideInfo ride = rides.get(position);
        // Tapping the avatar opens the publisher's detail screen using their user id and nickname.
        holder.avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_48, ride.getPublishUser().getPortraitUrl(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailActivity.startWithIdFromContext(context, ride.getPublishUser().getUserId(),
                        ride.getPublishUser().getNickname());
            }
        });
        holder.nicknameView.setText(ride.getPublishUser().getNickname());
        // Direction 1: ride to work, otherwise ride home
        if (direction == 1) {
            // substring(11, 16) takes characters 11 to 15 of the time string. For text shaped like
            // yyyy-MM-dd HH:mm:ss, that is the HH:mm part. A string shorter than 16 characters
            // throws StringIndexOutOfBoundsException.
            holder.rideTimeView.setText(ride.getWorkTime().substring(11, 16) + context.getString(R.string.go_work));
            holder.locationDescriptionView.setText(context.getString(R.string.work_address));
        } else {
            holder.rideTimeView.setText(ride.getHomeTime().substring(11, 16) + context.getString(R.string.off_work));
            holder.locationDescriptionView.setText(context.getString(R.string.off_address));
        }
        // District, block and address are joined with no separators between them.
        holder.locationView.setText(ride.getDistrict() + ride.getBlock()
                + ride.getAddress());
        // The cost share is appended as-is after the rmb string, with no cents conversion.
        holder.apportionView.setText(context.getString(R.string.rmb) + ride.getApportion());
        // Role type 2 shows the car owner's details
        if (roleType == 2) {
            holder.extraOwnerLayout.setVisibility(View.VISIBLE);
            // With a licence, this shows the licence in upper case, a space, then the model;
            // without one, only the model shows.
            if (!TextUtils.isEmpty(ride.getCarLicense())) {
                holder.carView.setText(ride.getCarLicense().toUpperCase() + " " + ride.getCarModel());
            } else {
                holder.carView.setText(ride.getCarModel());
            }
        } else {
            // GONE hides the owner block and frees its space in the row.
            holder.extraOwnerLayout.setVisibility(View.GONE);
        }
        holder.chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chat with the publisher, passing their id, their nickname and the value
                // 1.
                ChatActivity.start(context, ride.getPublishUser().getUserId(), ride.getPublishUser().getNickname(),
                        1);
            }
        });
        holder.callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                dialIntent.setData(Uri.parse("tel:" + ride.getPublishUser().getMobile()));
                // If no app can handle the dial intent, the tap does nothing instead of letting
                // startActivity throw ActivityNotFoundException.
                if (dialIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(dialIntent);
                }
            }
        });
        return convertView;
    }

    class RideHolder {
        CircleAvatarView avatarView;
        TextView nicknameView;
        TextView rideTimeView;
        TextView chatView;
        TextView callView;
        TextView locationDescriptionView;
        TextView locationView;
        TextView apportionView;
        LinearLayout extraOwnerLayout;
        TextView carView;
    }
}
