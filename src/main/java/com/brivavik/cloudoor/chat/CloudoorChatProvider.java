/*
 * Supplies the app's chat settings, backed by RelationDao and FriendDao. The roster is on, debug
 * mode is off, and the process name is the package name. The friend list is replaced as a whole,
 * single friends are inserted, and relations are updated or inserted and removed by user id.
 */
package com.brivavik.cloudoor.chat;

import android.content.Context;

import com.brivavik.cloudoor.chat.core.model.ChatProviderBase;
import com.brivavik.cloudoor.database.dao.FriendDao;
import com.brivavik.cloudoor.database.dao.RelationDao;
import com.brivavik.cloudoor.network.bean.meta.Friend;

import java.util.List;
import java.util.Map;

public class CloudoorChatProvider extends ChatProviderBase {

    public CloudoorChatProvider(Context context) {
        super(context);
    }

    @Override
    public boolean getUseRoster() {
        return true;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    /**
     * save contact list
     */
    public boolean saveFriends(List<Friend> contacts) {
        // Returns true whatever replaceFriends does.
        RelationDao.getInstance().replaceFriends(contacts);
        return true;
    }

    public Map<String, Friend> getFriendMap() {
        return RelationDao.getInstance().getFriends();
    }

    /**
     * save single contact
     */
    public boolean addFriend(Friend user) {
        return FriendDao.getInstance().insertFriend(user);
    }

    public boolean saveContactItem(String userId, int flag, String ext) {
        // Works as an upsert: it updates first and inserts only when the update returns false; the
        // insert's result becomes the return value.
        if (!RelationDao.getInstance().updateRelation(userId, flag, ext)) {
            return RelationDao.getInstance().insertRelation(userId, flag, ext);
        }
        return true;
    }

    public void removeFriend(String userId) {
        RelationDao.getInstance().removeRelation(userId);
    }

    @Override
    public String getAppProcessName() {
        // Uses the app's package name as the process name.
        return this.context.getPackageName();
    }

}
