/*
 * Fills a ListView with neighbourhood topics, showing the publisher's avatar and nickname, the
 * comment count, a location-and-time label, the text and up to four photos. Topics build up in an
 * internal list: addTopics appends to it and refreshes, while clearTopics empties it without
 * refreshing. Each row's location label depends on the current account's role, on the scope given
 * at construction, and on whether the topic's first-level zone matches the account's default zone.
 * Rows reuse their views through a holder stored in the view's tag.
 */
package com.brivavik.cloudoor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.e.image.ImageLoader;
import com.brivavik.cloudoor.network.bean.meta.Topic;
import com.brivavik.cloudoor.util.DateUtils3;
import com.brivavik.cloudoor.util.DeviceInfo;
import com.brivavik.cloudoor.view.CImageView;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {
    private Context context;
    private int scope;
    private List<Topic> topics;

    @Override
    public Object getItem(int position) {
        return getTopic(position);
    }

    /**
     * scope is read only in getView, where the value 1 makes every row for a non-role-0 account
     * say same zone.
     */
    public TopicAdapter(Context context, int scope) {
        this.context = context;
        this.scope = scope;
        topics = new ArrayList<Topic>();
    }

    /**
     * Appends rather than replaces, so each new batch goes after the rows already shown.
     */
    public void addTopics(List<Topic> topic) {
        if (this.topics != null) {
            this.topics.addAll(topic);
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify, so the list shows the emptied state only on the next notifyDataSetChanged,
     * such as the one addTopics makes.
     */
    public void clearTopics() {
        if (topics != null) {
            topics.clear();
        }
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    public Topic getTopic(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        TopicViewHolder holder;
        if (view == null) {
            holder = new TopicViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_view_circle_of_neighbourhood_list, null);
            holder.avatarView = (CircleAvatarView) view.findViewById(R.id.avatar);
            holder.commentView = (TextView) view.findViewById(R.id.comment_tv);
            holder.contentView = (TextView) view.findViewById(R.id.content_tv);
            holder.nicknameView = (TextView) view.findViewById(R.id.nickname_tv);
            holder.locationAndTimeView = (TextView) view.findViewById(R.id.location_and_time_tv);
            holder.photoLayout = (LinearLayout) view.findViewById(R.id.photo_layout);
            holder.photoViews[0] = (CImageView) view.findViewById(R.id.photo_1);
            holder.photoViews[1] = (CImageView) view.findViewById(R.id.photo_2);
            holder.photoViews[2] = (CImageView) view.findViewById(R.id.photo_3);
            holder.photoViews[3] = (CImageView) view.findViewById(R.id.photo_4);
            view.setTag(holder);
        } else {
            holder = (TopicViewHolder) view.getTag();
        }
        final Topic topic = topics.get(position);
        // avatar
        holder.avatarView.setAvatar(CircleAvatarView.AvatarSize.SIZE_48, topic.getPublishUser().getPortraitUrl(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserDetailActivity.startWithIdFromContext(context, topic.getPublishUser().getUserId(),topic.getPublishUser().getNickname());
            }
        });
        //comment count
        holder.commentView.setText(String.valueOf(topic.getCommentCnt()));
        //nickname
        holder.nicknameView.setText(topic.getPublishUser().getNickname());
        //Location&time
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        String timeString = DateUtils3.formatRelative(topic.getCreateTime(), 17);
        // Accounts with role 0 see the city name string whatever the scope or zone.
        if (account.role == 0) {
            holder.locationAndTimeView.setText(context.getString(R.string.changsha_city) + " " + timeString);
        } else {
            if (scope == 1) {
                holder.locationAndTimeView.setText(context.getString(R.string.same_zone) + " " + timeString);
            } else {
                // Falls back to same city when the account has no zone list, when the default
                // index is past its end (index 2 with 2 zones), or when the default zone's id
                // differs from the topic's. Only a matching zone gives same zone.
                if (account.l1Zones == null || account.l1Zones.size() <= account.defaultZoneIndex || !account.l1Zones.get(account.defaultZoneIndex).getL1ZoneId().equals(topic.getL1ZoneId())) {
                    holder.locationAndTimeView.setText(context.getString(R.string.same_city) + " " + timeString);
                } else {
                    holder.locationAndTimeView.setText(context.getString(R.string.same_zone) + " " + timeString);
                }
            }
        }
        //content
        holder.contentView.setText(topic.getContent());
        //photos
        if (topic.getPhotoUrls() != null && topic.getPhotoUrls().size() > 0) {
            holder.photoLayout.setVisibility(View.VISIBLE);
            int[] pixels = DeviceInfo.getScreenSize();
            // Four equal square cells. With pixels[0] = 1080 and dpToPx(44) = 132, each side is
            // (1080 - 132) / 4 = 237 px, and the first three cells also get a 4 dp right margin.
            int width = (pixels[0] - DeviceInfo.dpToPx(44.0F)) / 4;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            // Only the first four URLs are used. Slots past the topic's photo count go GONE, so a
            // recycled row does not show earlier photos.
            for (int i = 0; i < 4; i++) {
                if (i < topic.getPhotoUrls().size()) {
                    holder.photoViews[i].setVisibility(View.VISIBLE);
                    // A new LayoutParams is made for each cell because only cells 0 to 2 get the
                    // margin; sharing one object would give the last cell that margin too.
                    layoutParams = new LinearLayout.LayoutParams(width, width);
                    if (i < 3) {
                        layoutParams.setMargins(0, 0, DeviceInfo.dpToPx(4.0F), 0);
                    }
                    holder.photoViews[i].setLayoutParams(layoutParams);
                    holder.photoViews[i].loadImage((String) topic.getPhotoUrls().get(i), ImageLoader.Shape.ROUNDED_CORNER);
                } else {
                    holder.photoViews[i].setVisibility(View.GONE);
                }
            }
        } else {
            // Hiding the whole strip covers topics with a null or empty photo list.
            holder.photoLayout.setVisibility(View.GONE);
        }
        return view;
    }

    class TopicViewHolder {
        CircleAvatarView avatarView;
        TextView commentView;
        TextView contentView;
        TextView nicknameView;
        TextView locationAndTimeView;
        LinearLayout photoLayout;
        CImageView[] photoViews = new CImageView[4];
    }
}
