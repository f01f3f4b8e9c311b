/*
 * Connects the chat SDK's EMChatManager to the app. It registers one event listener that caches
 * sender profiles, reacts to new, offline and command messages, and marks delivery and read acks.
 * It also supplies the notifier and the notification launch intents, sends users to HomeActivity
 * on a connection conflict or account removal, and forwards friend storage calls to
 * CloudoorChatProvider. activeActivities, kept by addActiveActivity and removeActiveActivity,
 * decides whether new messages raise a notification: only when the list is empty. settings comes
 * from createSettings, which returns a CloudoorChatProvider, and getChatProvider casts it back.
 */
package com.brivavik.cloudoor.chat;

import android.app.Activity;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EasyUtils;
import com.brivavik.cloudoor.activity.HomeActivity;
import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.RecentChatListActivity;
import com.brivavik.cloudoor.chat.core.controller.BaseChatHelper;
import com.brivavik.cloudoor.chat.core.model.ChatMessageHandler;
import com.brivavik.cloudoor.chat.core.model.ChatSettings;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.dao.FriendDao;
import com.brivavik.cloudoor.database.dao.RelationDao;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.request.CloudoorApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudoorChatHelper extends BaseChatHelper {

    /**
     * Created and registered with EMChatManager in registerEventListener2.
     */
    protected EMEventListener eventListener = null;

    /**
     * Newest entry at index 0, with no duplicates; only its emptiness is checked when deciding
     * whether to notify.
     */
    private List<Activity> activeActivities = new ArrayList<Activity>();

    @Override
    public ChatSettings getSettings() {
        return getChatProvider();
    }

    public void addActiveActivity(Activity activity) {
        // The contains check keeps each activity in the list once, so a single
        // removeActiveActivity call clears it.
        if (!activeActivities.contains(activity)) {
            activeActivities.add(0, activity);
        }
    }

    public void removeActiveActivity(Activity activity) {
        // Removing an activity that was never added leaves the list unchanged.
        activeActivities.remove(activity);
    }

    @Override
    protected void initOptions() {
        super.initOptions();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // 注册消息事件监听
        registerEventListener2();
    }

    /**
     * Called from initListeners after the base listeners are set up.
     */
    protected void registerEventListener2() {
        eventListener = new EMEventListener() {
            @Override
            public void onEvent(EMNotifierEvent event) {
                // Stays null when the event data is not a single EMMessage; for example, offline
                // events carry a List.
                EMMessage message = null;
                if (event.getData() instanceof EMMessage) {
                    message = (EMMessage) event.getData();
                }
                // Any message whose "userInfo" userId equals its sender refreshes that friend in
                // FriendDao. A missing attribute, a missing key or a null message is caught here,
                // and the switch below still runs.
                try {
                    JSONObject userInfo = message.getJSONObjectAttribute("userInfo");
                    String userId = userInfo.getString("userId");
                    String nickname = userInfo.getString("nickname");
                    String portraitUrl = userInfo.getString("portraitUrl");
                    if (userId.equals(message.getFrom())) {
                        FriendDao.getInstance().saveOrUpdateFriend(new Friend(userId, nickname, portraitUrl));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                switch (event.getEvent()) {
                    case EventNewMessage:
                        // A loop-back with mType 9 is sent for every new message, whether or not
                        // an activity is active.
                        LoopBack loopBack = new LoopBack();
                        loopBack.mType = 9;
                        CloudoorApi.getInstance().sendLoopBack(loopBack);
                        // The notifier is used only when no activity has registered itself as
                        // active.
                        if (activeActivities.size() <= 0) {
                            // 使用BaseChatHelper默认的方式通知
                            BaseChatHelper.getInstance().getNotifier().onNewMessage(message);
                        }
                        break;
                    case EventOfflineMessage:
                        // 离线消息通知
                        if (activeActivities.size() <= 0) {
                            // For this event the data is the list of offline messages, so it is
                            // cast here instead of using message.
                            List<EMMessage> messages = (List<EMMessage>) event.getData();
                            BaseChatHelper.getInstance().getNotifier().onNewMessages(messages);
                        }
                        break;
                    case EventNewCMDMessage:
                        String action = ((CmdMessageBody) message.getBody()).action;
                        if ("invite".equals(action)) {
                            try {
                                // Invite: the "data" object must name the sender itself; otherwise
                                // break leaves the switch and nothing is saved.
                                JSONObject data = message.getJSONObjectAttribute("data");
                                String userId = data.getString("userId");
                                String nickname = data.getString("nickname");
                                String portraitUrl = data.getString("portraitUrl");
                                if (!userId.equals(message.getFrom())) {
                                    break;
                                }
                                // The reply with type 0 goes out only when saveFriend returns
                                // true. The relation loop-back (mType 3, flag 0, ext set to the
                                // raw data JSON) is sent either way.
                                if (CloudoorApp.getInstance().saveFriend(new Friend(userId, nickname, portraitUrl))) {
                                    CloudoorApp.getInstance().sendMessage(userId, 0, data.toString());
                                }
                                LoopBack loopBack1 = new LoopBack();
                                loopBack1.mType = 3;
                                RelationDao.Relation relation = new RelationDao.Relation();
                                relation.setOwnerId(AccountDao.getInstance().getCurrentAccount().userId);
                                relation.setUserId(userId);
                                relation.setFlag(0);
                                relation.setExt(data.toString());
                                loopBack1.mData = relation;
                                CloudoorApi.getInstance().sendLoopBack(loopBack1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("acceptInvite".equals(action)) {// 对方接受了好友邀请

                            try {
                                // acceptInvite: first answers the user named in userInfo with type
                                // 1; a failure here is printed and the local message below is
                                // still built.
                                JSONObject userInfo1 = message.getJSONObjectAttribute("userInfo");
                                String userId = userInfo1.getString("userId");
                                CloudoorApp.getInstance().sendMessage(userId, 1, null);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }

                            // The conversation is keyed by the sender, so the message built below
                            // lands in that chat's history.
                            EMConversation conversation = EMChatManager.getInstance().getConversation(
                                    message.getFrom());

                            EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
                            TextMessageBody txtBody = new TextMessageBody("我们已经成为好友，可以聊天了");
                            // attachUserInfo adds our own id, nickname and portrait, which the
                            // receiver's listener uses to cache our profile; the type attribute is
                            // set to 4.
                            attachUserInfo(msg);
                            msg.setAttribute("type", 4);
                            msg.addBody(txtBody);
                            msg.setReceipt(message.getFrom());
                            // Adding the message to the conversation first puts it in local
                            // history even if the send below fails.
                            conversation.addMessage(msg);
                            try {
                                EMChatManager.getInstance().sendMessage(msg);
                            } catch (EaseMobException e) {
                                e.printStackTrace();
                            }
                        } else if ("removeFriend".equals(action)) {
                            try {
                                // removeFriend: drops the relation for the userId in userInfo.
                                JSONObject userInfo2 = message.getJSONObjectAttribute("userInfo");
                                String userId = userInfo2.getString("userId");
                                CloudoorApp.getInstance().removeFriend(userId);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else if ("refreshData".equals(action)) {
                            try {
                                JSONObject data = message.getJSONObjectAttribute("data");
                                // Each entry in "set" triggers one sync request and unknown
                                // entries are ignored; for example ["getTags","download"] calls
                                // sendGetTags and then sendDownloadDoor. An exception stops the
                                // remaining entries.
                                JSONArray set = data.getJSONArray("set");
                                for (int i = 0; i < set.length(); i++) {
                                    if ("getProfile".equals(set.getString(i))) {// 同步自己信息

                                        CloudoorApi.getInstance().sendGetProfile();
                                    } else if ("download".equals(set.getString(i))) {

                                        CloudoorApi.getInstance().sendDownloadDoor();
                                    } else if ("getTags".equals(set.getString(i))) {// 同步标签

                                        CloudoorApi.getInstance().sendGetTags();
                                    } else if ("getMyL1Zones".equals(set.getString(i))) {// 同步楼栋

                                        CloudoorApi.getInstance().sendMyL1Zones();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case EventDeliveryAck:
                        // Acks only flip flags on the message object carried by the event.
                        message.setDelivered(true);
                        break;
                    case EventReadAck:
                        message.setAcked(true);
                        break;
                    default:
                        break;
                }
            }
        };
        EMChatManager.getInstance().registerEventListener(eventListener);
    }

    @Override
    protected ChatMessageHandler.NotificationProvider getNotificationInfoProvider() {
        // Only getLaunchIntent returns a value; the other four return null or 0.
        return new ChatMessageHandler.NotificationProvider() {

            @Override
            public String getTickerText(EMMessage message) {
                return null;
            }

            @Override
            public int getSmallIcon(EMMessage message) {
                return 0;
            }

            @Override
            public String getTitle(EMMessage message) {
                return null;
            }

            @Override
            public String getContentText(EMMessage message, int fromUsersNum, int messageNum) {
                return null;
            }

            @Override
            public Intent getLaunchIntent(EMMessage message) {
                Intent intent = new Intent(appContext, RecentChatListActivity.class);
                // Both default to 0, so a failed read falls through to the default branches. If
                // reading "type" throws, userInfo is not read at all and slientType stays 0.
                int type = 0;
                int slientType = 0;
                try {
                    type = message.getIntAttribute("type");
                    JSONObject userInfo = message.getJSONObjectAttribute("userInfo");
                    slientType = userInfo.getInt("type");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checked in order: slientType 2 gives chatType 3, slientType 3 gives chatType 4,
                // and otherwise any type but 7 gives chatType 1. For example, type 7 with
                // slientType 0 keeps RecentChatListActivity.
                if (2 == slientType) {
                    intent = new Intent(appContext, ChatActivity.class);
                    intent.putExtra("userId", message.getFrom());
                    intent.putExtra("chatType", 3);
                } else if (3 == slientType) {
                    intent = new Intent(appContext, ChatActivity.class);
                    intent.putExtra("userId", message.getFrom());
                    intent.putExtra("chatType", 4);
                } else if (7 != type) {
                    intent = new Intent(appContext, ChatActivity.class);
                    intent.putExtra("userId", message.getFrom());
                    intent.putExtra("chatType", 1);
                }
                return intent;
            }
        };
    }

    @Override
    protected void onConnectionConflict() {
        // NEW_TASK is needed because the activity is started from appContext rather than from an
        // Activity.
        Intent intent = new Intent(appContext, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A literal "conflict" key, unlike the ChatIntentKeys constant used for account removal.
        intent.putExtra("conflict", true);
        appContext.startActivity(intent);
    }

    @Override
    protected void onCurrentAccountRemoved() {
        Intent intent = new Intent(appContext, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ChatIntentKeys.ACCOUNT_REMOVED, true);
        appContext.startActivity(intent);
    }

    @Override
    protected ChatSettings createSettings() {
        // getChatProvider and the notifier cast settings back to CloudoorChatProvider, so this
        // must stay that type.
        return new CloudoorChatProvider(appContext);
    }

    @Override
    public ChatMessageHandler createNotifier() {
        return new ChatMessageHandler() {
            @Override
            public synchronized void onNewMessage(EMMessage message) {
                // Silent messages are skipped entirely. Single chats are keyed by the sender and
                // checked against the disabled-user list; group chats are keyed by the recipient
                // and have no list, so they always notify.
                if (!EMChatManager.getInstance().isSlientMessage(message)) {
                    String chatUsename = null;
                    List<String> notNotifiyUsernames = null;
                    if (message.getChatType() == EMMessage.ChatType.Chat) {
                        chatUsename = message.getFrom();
                        notNotifiyUsernames = ((CloudoorChatProvider) CloudoorChatHelper.this.settings).getDisabledUsers();
                    } else {
                        chatUsename = message.getTo();
                    }
                    if ((notNotifiyUsernames != null) && (notNotifiyUsernames.contains(chatUsename))) {
                        return;
                    }

                    // 判断app是否在后台
                    if (!EasyUtils.isAppRunningForeground(context)) {
                        // The second argument tells sendNotification whether the app is in the
                        // foreground.
                        sendNotification(message, false);
                    } else {
                        sendNotification(message, true);
                    }
                    // The alert plays in both the foreground and the background cases.
                    playNotificationAlert(message);
                }
            }
        };
    }

    public CloudoorChatProvider getChatProvider() {
        // Throws ClassCastException if createSettings ever returns another ChatSettings type.
        return (CloudoorChatProvider) settings;
    }

    public boolean addFriend(Friend friend) {
        return getChatProvider().addFriend(friend);
    }

    public void saveContactItem(String id, int flag, String ext) {
        getChatProvider().saveContactItem(id, flag, ext);
    }

    public void removeFriend(String userId) {
        getChatProvider().removeFriend(userId);
    }

    @Override
    public void logout(final EMCallBack callback) {
        // An active call is ended before logging out; errors are printed so that logout still
        // proceeds.
        endCall2();
        // Each callback is forwarded only when the caller's callback is non-null, so callers may
        // pass null.
        super.logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }

    void endCall2() {
        try {
            EMChatManager.getInstance().endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveFriends(List<Friend> contacts) {
        getChatProvider().saveFriends(contacts);
    }

    // 给消息附加userInfo
    private EMMessage attachUserInfo(EMMessage message) {
        // A JSONException is printed and whatever fields were already put are still attached as
        // "userInfo".
        AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
        JSONObject object = new JSONObject();
        try {
            object.put("userId", account.userId);
            object.put("nickname", account.nickname);
            object.put("portraitUrl", account.portraitUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        message.setAttribute("userInfo", object);
        return message;
    }
}
