/*
 * Loads every chat-manager conversation, drops the empty ones and splits the rest three ways. The
 * conversation whose last message has type 7 becomes the static notifyConversation, shown as a
 * header row with an unread badge. Conversations with user type 3 go to the static conversations
 * list that MerchantChatListFragment reads, and the rest are sorted newest first into this
 * screen's adapter. The list is rebuilt on resume and on every new-message event, and peers
 * missing from the friend database trigger a user-detail request whose reply fills that database.
 * Scanned QR codes either open a user profile or request zone authorization.
 */
package com.brivavik.cloudoor.chat.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.FriendListActivity;
import com.brivavik.cloudoor.chat.CloudoorChatHelper;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.CommentChatListActivity;
import com.brivavik.cloudoor.chat.activity.MerchantChatListActivity;
import com.brivavik.cloudoor.chat.activity.RecentChatListActivity;
import com.brivavik.cloudoor.chat.activity.SearchUserActivity;
import com.brivavik.cloudoor.chat.activity.UserDetailActivity;
import com.brivavik.cloudoor.chat.adapter.ConversationListAdapter;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.database.dao.FriendDao;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.network.bean.UserDetailBean;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.network.request.CloudoorApi;
import com.brivavik.cloudoor.network.request.ResponseListener;
import com.brivavik.cloudoor.qrcode.BaseBean;
import com.brivavik.cloudoor.qrcode.CaptureActivityAnyOrientation;
import com.brivavik.cloudoor.qrcode.UserQrCode;
import com.brivavik.cloudoor.qrcode.ZoneBean;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class RecentChatListFragment extends BaseFragment {

    /*Notifications*/
    public static EMConversation notifyConversation;
    /**
     * Replaced with a new list on every getConversationList call; it holds the conversations whose
     * last message has user type 3.
     */
    public static List<EMConversation> conversations;
    private RecentChatListActivity chatActivity;
    private android.support.v7.app.AlertDialog deleteDialog;
    private ListView listView;
    private ConversationListAdapter adapter;
    private View emptyView;
    private View headerView;
    private CircleAvatarView headerAvatar;
    private CircleAvatarView notifyAvatar;
    /**
     * Ids of the latest user-detail and zone-authorization requests; apiListener ignores replies
     * that carry any other request id.
     */
    private int friendRequestId;
    private int authRequestId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatActivity = (RecentChatListActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_chat_list, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        chatActivity.getTitleBar().setTitle("消息");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The API listener is registered before loadConversations, because building the list can
        // already send a user-detail request whose reply must be caught; onDestroy removes both
        // listeners.
        CloudoorApi.getInstance().addListener(apiListener);
        // Builds the list only when logged in; otherwise the adapter stays null and
        // refreshConversations in onResume builds it later.
        loadConversations();
        EMChatManager.getInstance().registerEventListener(eventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When an adapter exists, only its data is replaced; otherwise setupList builds the header
        // and the adapter.
        refreshConversations();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CloudoorApi.getInstance().removeListener(apiListener);
        EMChatManager.getInstance().unregisterEventListener(eventListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu so that only this fragment's menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_recent_chat, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_friend:
                SearchUserActivity.start(chatActivity);
                break;

            case R.id.action_scan_qr_code:
                // Starts the scanner with the any-orientation capture screen, orientation unlocked
                // and the beep off; handleScanResult decodes the scanned contents.
                IntentIntegrator parser = new IntentIntegrator(getActivity());
                parser.setCaptureActivity(CaptureActivityAnyOrientation.class);
                parser.setOrientationLocked(false);
                parser.setBeepEnabled(false);
                parser.initiateScan();
                break;
            case R.id.action_contact_list:
                FriendListActivity.launch(chatActivity);
                break;
            case R.id.action_merchant_chat_list:
                MerchantChatListActivity.start(chatActivity);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The result must not be null. Its contents are Base64 text of a JSON object whose "type"
     * selects the action: "1" is parsed as UserQrCode and opens that user's detail, "2" is parsed
     * as ZoneBean and requests authorization for its L1 zone id, and any other type does nothing.
     */
    public void handleScanResult(IntentResult result) {
        String resultTrim = result.getContents();
        // TextUtils.isEmpty covers both null and empty contents, which are ignored silently. Any
        // failure in decoding or parsing, including a missing type field, shows the
        // can't-recognize toast.
        if (!TextUtils.isEmpty(resultTrim)) {
            Gson jsonParser = new Gson();
            try {
                byte[] data = Base64.decode(resultTrim, Base64.DEFAULT);
                String text = new String(data);
                BaseBean responseBean = jsonParser.fromJson(text, BaseBean.class);
                if (responseBean.getType().equals("1")) {
                    UserQrCode responseBean2 = jsonParser.fromJson(text, UserQrCode.class);
                    UserDetailActivity.startWithId(getActivity(), responseBean2.getUserId(), "");
                } else if (responseBean.getType().equals("2")) {
                    ZoneBean responseBean2 = jsonParser.fromJson(text, ZoneBean.class);
                    requestAuthorization(responseBean2.getL1ZoneId());
                }

            } catch (Exception e) {
                showToastRes(R.string.can_not_recognize);
                e.printStackTrace();
            }

        }
    }

    public void refreshConversations() {
        if (adapter != null) {
            adapter.setConversations(getConversationList());
        } else {
            setupList();
        }
    }

    private EMEventListener eventListener = new EMEventListener() {
        @Override
        public void onEvent(EMNotifierEvent event) {
            switch (event.getEvent()) {
                case EventNewMessage:
                    // The refresh is posted to the UI thread because it changes the adapter and
                    // the header badge, and view objects may only be touched there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshConversations();
                        }
                    });
                    break;
            }
        }
    };
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int headerViewCount = listView.getHeaderViewsCount();
            // With one header, position 0 is the comment row and opens the comment list; position
            // 3 maps to adapter index 3 - 1 = 2.
            if (position < headerViewCount && position == 0) {
                CommentChatListActivity.start(getActivity());
            } else {
                EMConversation conversation = adapter.getConversation(position - headerViewCount);
                if (conversation != null) {
                    String id4chat = conversation.getUserName();
                    // A conversation whose user name is the current account's own id shows a toast
                    // instead of opening a chat.
                    if (id4chat.equals(AccountDao.getInstance().getCurrentAccount().userId)) {
                        showToast("不能和自己聊天");
                    } else {
                        // userType stays 0 if reading either attribute throws, and then the chat
                        // opens with the value 1.
                        int userType = 0;
                        try {
                            conversation.getLastMessage().getIntAttribute("type");
                            userType = conversation.getLastMessage().getJSONObjectAttribute("userInfo").getInt("type");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (userType == 2) {
                            //物业处
                            ChatActivity.start(getActivity(), id4chat, 3);
                        } else {
                            //普通人员
                            ChatActivity.start(getActivity(), id4chat, 1);
                        }
                    }
                }
            }
        }
    };
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            int headerViewCount = listView.getHeaderViewsCount();
            // Header rows cannot be deleted; other rows pass their adapter index, with the header
            // count already subtracted.
            if (adapter == null || position < headerViewCount) {
                return false;
            } else {
                showDeleteDialog(position - headerViewCount);
                return true;
            }
        }
    };

    private void loadConversations() {
        if (CloudoorChatHelper.getInstance().isLoggedIn()) {
            // Stored conversations are loaded into the chat manager before setupList reads them
            // through getAllConversations.
            EMChatManager.getInstance().loadAllConversations();
            setupList();
        }
    }

    private void addHeaderView() {
        // The header row gets the comment icon and title; notifyAvatar is kept so that
        // getConversationList can set its unread badge.
        headerView = LayoutInflater.from(chatActivity).inflate(R.layout.view_recent_chat_header,
                null);
        notifyAvatar = (CircleAvatarView) headerView.findViewById(R.id.avatar);
        notifyAvatar.setAvatar(CircleAvatarView.AvatarSize.SIZE_56,
                R.drawable.chat_icon_comment_conversation);
        TextView name = (TextView) headerView.findViewById(R.id.name_tv);
        name.setText(R.string.comment_me);
        listView.addHeaderView(headerView);
    }

    /**
     * 初始化聊天列表
     */
    private void setupList() {
        // The header is added first because getConversationList writes the badge to notifyAvatar,
        // and ListView headers go in before setAdapter.
        addHeaderView();
        adapter = new ConversationListAdapter(chatActivity, getConversationList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * Example: A has no messages, B's last message has type 7, C has user type 3, and D and E are
     * ordinary chats, with E unknown to FriendDao. A is dropped, B becomes notifyConversation and
     * sets the badge, C goes to the static merchant list, and D and E are returned sorted. E's
     * user name is sent to fetchUserDetails.
     */
    private List<EMConversation> getConversationList() {
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance()
                .getAllConversations();
        List<EMConversation> list = new ArrayList<EMConversation>(conversations.values());
        List<String> unMarkList = new ArrayList<>();
        List<EMConversation> removeList = new ArrayList<>();
        List<String> ids = FriendDao.getInstance().getAllUserIds();
        // Replaced on every call, so MerchantChatListFragment always sees the most recent split.
        RecentChatListFragment.conversations = new ArrayList<EMConversation>();
        for (EMConversation conversation : list) {
            if (conversation.getMsgCount() == 0) {
                removeList.add(conversation);
            } else {
                int messageType = 0;
                int userType = 0;
                try {
                    // If the "type" read throws, userType is not read either, so both stay 0 and
                    // the conversation stays in the main list.
                    messageType = conversation.getLastMessage().getIntAttribute("type");
                    userType = conversation.getLastMessage().getJSONObjectAttribute("userInfo")
                            .getInt("type");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (messageType == 7) {
                    //评论消息留出来
                    notifyConversation = conversation;

                } else if (userType == 3) {
                    // merchants' chats go to MerchantChatListActivity
                    RecentChatListFragment.conversations.add(conversation);
                }
            }
            // The unknown-user check runs for every conversation, including empty, merchant and
            // comment ones.
            if (!ids.contains(conversation.getUserName())) {
                unMarkList.add(conversation.getUserName());
            }
        }
        /*移除*/
        list.removeAll(removeList);
        list.removeAll(RecentChatListFragment.conversations);
        // The badge shows the comment conversation's unread count; the conversation itself appears
        // only as the header row, not as a list row.
        if (notifyConversation != null) {
            int count = notifyConversation.getUnreadMsgCount();
            notifyAvatar.setNotify(count);
            list.remove(notifyConversation);
        }
        // Only sent when some user names are unknown; the reply is handled in onUserDetailList.
        if (unMarkList.size() > 0) {
            fetchUserDetails(unMarkList);
        }

        // 排序
        sortConversations(list);
        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private void sortConversations(List<EMConversation> conversationList) {
        // Newest first: the comparator returns 1 when rhs has the later last-message time, so lhs
        // 100 against rhs 200 puts rhs ahead.
        Collections.sort(conversationList, new Comparator<EMConversation>() {

            @Override
            public int compare(EMConversation lhs, EMConversation rhs) {

                EMMessage lastMessage = lhs.getLastMessage();
                EMMessage lastMessage2 = rhs.getLastMessage();
                if (lastMessage2.getMsgTime() == lastMessage.getMsgTime()) {
                    return 0;
                } else if (lastMessage2.getMsgTime() > lastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    private void showDeleteDialog(final int position) {
        deleteDialog = DialogUtils.showTwoButtonDialog(getActivity(),
                null, "此操作将会删除这条记录，是否继续此操作？", "确定", "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteConversation3(position);
                                break;
                            default:
                                break;
                        }

                    }
                });
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
    }

    /**
     * The position is already an adapter index, because the long-click handler subtracted the
     * header count. The conversation is deleted from the chat manager first and then from the
     * adapter.
     */
    private void deleteConversation3(int position) {
        EMConversation conversation = adapter.getConversation(position);
        if (conversation != null) {
            EMChatManager.getInstance().deleteConversation(conversation.getUserName(),
                    conversation.isGroup());
            adapter.removeConversation(position);
        }
    }

    /*网络请求*/
    private void fetchUserDetails(List<String> ids) {
        // Each new request overwrites the stored id, so only the reply to the latest request is
        // applied.
        friendRequestId = CloudoorApi.getInstance().sendUsersDetail(ids);
    }

    private void requestAuthorization(String zoneId) {
        authRequestId = CloudoorApi.getInstance().sendTempAuthForPublicZone(zoneId);
        // The dialog is dismissed by onTempAuthForPublicZoneFailed or onTempZoneAuthGranted once
        // the reply matches authRequestId.
        showProgressDialogMessageRes(R.string.authorizing);
    }

    private ResponseListener apiListener = new ResponseListener() {

        @Override
        public void onUserDetailList(int requestId, List<UserDetailBean> userDetailBeen) {
            // On a matching reply, each user is saved to FriendDao, with the property-office
            // suffix added to the nickname for type 2. The adapter is then redrawn so the rows
            // show the stored names.
            if (friendRequestId == requestId) {
                if (userDetailBeen != null) {
                    Friend f;
                    for (UserDetailBean userDetailBean : userDetailBeen) {
                        if (userDetailBean.getType() == 2) {
                            //物业处
                            userDetailBean.setNickname(userDetailBean.getNickname() + "物业管理处");
                        }
                        f = new Friend(userDetailBean.getUserId(), userDetailBean.getNickname(),
                                userDetailBean.getPortraitUrl());
                        FriendDao.getInstance().insertFriend(f);
                    }

                }
                /*刷新*/
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onUsersDetailFailed(int requestId, String errMsg) {
            if (friendRequestId == requestId) {
                showToast(errMsg);
            }
        }

        @Override
        public void onTempAuthForPublicZoneFailed(int requestId, String errMsg) {
            if (authRequestId == requestId) {
                dismissProgressDialog();
                showToast(errMsg);

            }
        }

        @Override
        public void onTempZoneAuthGranted(int requestId) {
            if (authRequestId == requestId) {
                dismissProgressDialog();
                showToastRes(R.string.auth_success);
            }
        }

    };
}
