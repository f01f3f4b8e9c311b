package com.brivavik.cloudoor.app;

import com.brivavik.cloudoor.app2.BaseApplication;
import com.brivavik.cloudoor.chat.CloudoorChatHelper;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.network.bean.meta.Friend;

import java.util.List;

/**
 * The application: the process-wide instance, the signed-in account's local data and the chat
 * helper's contact store.
 */
public class CloudoorApp extends BaseApplication {

    private static CloudoorApp instance;

    private Thread.UncaughtExceptionHandler defaultHandler;

    private CloudoorChatHelper chatHelper;

    public static CloudoorApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        UncaughtExceptionReporter.install(this);
        chatHelper = new CloudoorChatHelper();
        chatHelper.onInit(this);
    }

    @Override
    public void handleUncaughtException(Throwable ex) {
        // After the report the crash goes on as it would have without the reporter.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(Thread.currentThread(), ex);
        } else {
            ex.printStackTrace();
        }
    }

    /**
     * Signs the current account out: leaves chat and forgets which account is signed in.
     */
    public void logout() {
        chatHelper.logout(null);
        AccountDao.getInstance().clearLastLogin();
    }

    /**
     * Replaces the signed-in user's friends with the list the server gave.
     */
    public void updateFriendList(List<Friend> friends) {
        chatHelper.getChatProvider().saveFriends(friends);
    }

    public boolean saveFriend(Friend friend) {
        return chatHelper.addFriend(friend);
    }

    /**
     * Records a contact event for userId: type 0 an invitation (data is the invitation), type 1 a
     * friend.
     */
    public void sendMessage(String userId, int type, String data) {
        chatHelper.saveContactItem(userId, type, data);
    }

    /**
     * Called when userId is no longer a friend.
     */
    public void removeFriend(String userId) {
        chatHelper.removeFriend(userId);
    }
}
