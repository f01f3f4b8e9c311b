/*
 * Shows event participants in a ListView, keeping users and their joined times in two parallel
 * lists that addParticipants grows together. getView reads both lists at the same position, so
 * they must stay the same length. Rows reuse their views through a holder stored in the view's
 * tag.
 */
package com.brivavik.cloudoor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.network.bean.meta.ChatUser;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.ArrayList;
import java.util.List;

/**
 * The users who joined an event, each with the time he joined.
 */
public class ParticipantAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ChatUser> participants = new ArrayList<>();
    /**
     * Always the same length as participants; index i holds the joined time of participant i.
     */
    private final List<String> joinedTimes = new ArrayList<>();

    public ParticipantAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * times holds the joined time of each user, in the same order; a missing one shows empty.
     */
    public void addParticipants(List<ChatUser> users, List<String> times) {
        // Appends to both lists. For example, 3 users with 2 times give the third user an empty
        // time, and a null times list gives every user an empty time. Times beyond users.size()
        // are dropped.
        for (int i = 0; i < users.size(); i++) {
            participants.add(users.get(i));
            joinedTimes.add(times != null && i < times.size() ? times.get(i) : "");
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return participants.size();
    }

    @Override
    public ChatUser getItem(int position) {
        return participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_view_participant, parent, false);
            holder = new ViewHolder();
            holder.avatarView = (CircleAvatarView) convertView.findViewById(R.id.avatar);
            holder.nicknameTv = (TextView) convertView.findViewById(R.id.nickname_tv);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem is typed ChatUser here, so no cast is needed.
        ChatUser user = getItem(position);
        holder.avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_56, user.getPortraitUrl());
        holder.nicknameTv.setText(user.getNickname());
        // Cannot go out of range, because both lists grow together in addParticipants.
        holder.timeTv.setText(joinedTimes.get(position));
        return convertView;
    }

    private static class ViewHolder {
        CircleAvatarView avatarView;
        TextView nicknameTv;
        TextView timeTv;
    }
}
