/*
 * Sets the sender avatar for a row. After the base timestamp logic, bind takes the userId from the
 * message's "userInfo" JSON attribute and shows that friend's portrait from FriendDao.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.view.View;

import com.easemob.chat.EMMessage;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.database.dao.FriendDao;
import com.brivavik.cloudoor.view.CircleAvatarView;

import org.json.JSONObject;

/**
 * @description: 带头像的消息
 *
 */
public abstract class UserAvatarViewHolder extends MessageViewHolder {
    public UserAvatarViewHolder(View v, ChatMessageAdapter adapter) {
        super(v, adapter);
    }

    @Override
    public void bind(EMMessage message) {
        super.bind(message);
        CircleAvatarView.AvatarSize size = CircleAvatarView.AvatarSize.SIZE_40;
        String avatarUrl = null;
        // Any failure, such as a missing attribute or key, leaves the URL null, which is still
        // passed to setAvatar.
        try {
            JSONObject userInfo = message.getJSONObjectAttribute("userInfo");
            String userId = userInfo.getString("userId");
            avatarUrl = FriendDao.getInstance().getFriend(userId).getPortraitUrl();
        } catch (Exception e) {
            e.printStackTrace();
        }
        avatarView.setAvatar(size, avatarUrl);
    }
}
