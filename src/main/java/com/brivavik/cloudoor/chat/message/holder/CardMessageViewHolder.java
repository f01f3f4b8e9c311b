/*
 * Renders a shared user profile card in chat. bind pulls the profile fields from the message's
 * "data" JSON attribute and shows the avatar and nickname. It resolves the province, city and
 * district codes into names through AreaDatabase and makes the card open that user's detail
 * screen. Long-pressing the card shows the standard menu, where item 0 deletes the message.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.database.tables.AreaDatabase;
import com.brivavik.cloudoor.view.CircleAvatarView;

import org.json.JSONObject;

/**
 * @description: 名片消息viewholder
 *
 */
public class CardMessageViewHolder extends UserAvatarViewHolder {
    private CircleAvatarView cardAvatar;
    private TextView nicknameTv;
    private TextView locationTv;
    private RelativeLayout cardLayout;
    /**
     * Needed by the area-name lookup, the municipality string check and the detail-screen launch.
     */
    private ChatActivity activity;

    private DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    if (adapter != null) {
                        adapter.removeMessage(getAdapterPosition());
                    }
                    break;
            }
        }
    };

    public CardMessageViewHolder(ChatActivity activity, View v, ChatMessageAdapter adapter) {
        super(v, adapter);
        this.activity = activity;
        setupLongClickMenu(cardLayout, R.array.normal_message_menu, menuListener);
    }

    @Override
    protected void initViews(View v) {
        cardAvatar = (CircleAvatarView) v.findViewById(R.id.card_avatar);
        nicknameTv = (TextView) v.findViewById(R.id.card_nickname);
        locationTv = (TextView) v.findViewById(R.id.card_location);
        cardLayout = (RelativeLayout) v.findViewById(R.id.card_layout);
    }

    @Override
    public void bind(EMMessage message) {
        super.bind(message);
        // All fields are read before any view is touched, so a missing or non-numeric key jumps
        // straight to the catch, which blanks both texts and removes the card's click handler.
        try {
            JSONObject data = message.getJSONObjectAttribute("data");
            int cityCode = data.getInt("cityId");
            int districtCode = data.getInt("districtId");
            int provinceCode = data.getInt("provinceId");
            int sex = data.getInt("sex");
            String nickname = data.getString("nickname");
            String portraitUrl = data.getString("portraitUrl");
            String userId = data.getString("userId");

            cardAvatar.setAvatar(CircleAvatarView.AvatarSize.SIZE_40, portraitUrl);
            // A null or empty nickname is shown as an empty string.
            if (!TextUtils.isEmpty(nickname)) {
                nicknameTv.setText(nickname);
            } else {
                nicknameTv.setText("");
            }

            // The result is read as province, city and district at indices 0 to 2; when it is null
            // the location text is not updated.
            String[] areaName = AreaDatabase.getAreaNames(activity, provinceCode, cityCode, districtCode);
            if (areaName != null) {
                String provinceName = areaName[0];
                String cityName = areaName[1];
                String districtName = areaName[2];
                // When the city name equals the R.string.china_district text, only province and
                // district are joined, e.g. "P D" instead of "P C D".
                if (cityName.equals(activity.getString(R.string.china_district))) { // 直辖市或者特别行政区，不显示城市名
                    locationTv.setText(provinceName + " " + districtName);
                } else {
                    locationTv.setText(provinceName + " " + cityName + " " + districtName);
                }
            }

            // A new listener per binding captures this message's userId, so a recycled holder
            // opens the right profile.
            cardLayout.setOnClickListener(new UserCardClickListener(userId));

        } catch (Exception e) {
            e.printStackTrace();
            nicknameTv.setText("");
            locationTv.setText("");
            cardLayout.setOnClickListener(null);
        }
    }

    private class UserCardClickListener implements View.OnClickListener {
        private String userId;

        public UserCardClickListener(String userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            // An empty or null id makes the tap do nothing.
            if (!TextUtils.isEmpty(userId)) {
                UserDetailActivity.startWithId(activity, userId, null);
            }
        }
    }
}
