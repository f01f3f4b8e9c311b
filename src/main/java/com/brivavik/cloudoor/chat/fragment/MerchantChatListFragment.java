/*
 * Lists the conversations that RecentChatListFragment sorted into its static conversations list
 * (those whose last message has user type 3), newest first. That fragment must have filled the
 * list beforehand; while it is null, nothing is shown. Tapping a row opens ChatActivity for the
 * conversation's user name with the value 4. A confirmed long press deletes the conversation from
 * both the chat manager and the adapter.
 */
package com.brivavik.cloudoor.chat.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.MerchantChatListActivity;
import com.brivavik.cloudoor.chat.adapter.ConversationListAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.util.DialogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MerchantChatListFragment extends BaseFragment {

    private MerchantChatListActivity chatActivity;
    private ListView listView;
    private android.support.v7.app.AlertDialog deleteDialog;
    private ConversationListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means only MerchantChatListActivity can host this fragment; its title bar is
        // set in onCreateView.
        chatActivity = (MerchantChatListActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_chat_list, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        chatActivity.getTitleBar().setTitle(getString(R.string.merchant_feedback));
        initList();
        return view;
    }

    /**
     * 初始化聊天记录列表
     */
    private void initList() {
        if (RecentChatListFragment.conversations != null) {
            // The shared static list is sorted in place, so RecentChatListFragment's copy is
            // reordered too, and the adapter is built on that same list object.
            sortConversations(RecentChatListFragment.conversations);
            adapter = new ConversationListAdapter(chatActivity, RecentChatListFragment.conversations);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnItemLongClickListener(itemLongClickListener);
        }
    }

    /**
     * Orders newest first: it returns 1 when rhs has the later last-message time. Example: lhs
     * time 100 and rhs time 200 return 1, so rhs sorts ahead. Equal times return 0 and keep their
     * order, because Collections.sort is stable. Each conversation needs a last message;
     * RecentChatListFragment adds only conversations that have at least one message.
     */
    private void sortConversations(List<EMConversation> mConversations) {
        Collections.sort(mConversations, new Comparator<EMConversation>() {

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

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EMConversation conversation = adapter.getConversation(position);
            if (conversation != null) {
                // The conversation's user name is the peer id that ChatActivity opens.
                String id4chat = conversation.getUserName();
                ChatActivity.start(getActivity(), id4chat, 4);
            }
        }
    };
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter == null) {
                return false;
            } else {
                showDeleteDialog(position);
                return true;
            }
        }
    };

    private void showDeleteDialog(final int position) {
        // Only the positive button deletes; a touch outside cancels the dialog because of the
        // setting below.
        deleteDialog = DialogUtils.showTwoButtonDialog(getActivity(),
                null, "此操作将会删除这条聊天记录，是否继续此操作？", "确定", "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteConversation(position);
                                break;
                            default:
                                break;
                        }

                    }
                });
        deleteDialog.setCanceledOnTouchOutside(true);
        deleteDialog.show();
    }

    private void deleteConversation(int position) {
        EMConversation conversation = adapter.getConversation(position);
        if (conversation != null) {
            // The conversation is deleted from the chat manager first and then from the adapter,
            // so both the stored record and the visible row go; isGroup tells the manager which
            // kind of conversation to delete.
            EMChatManager.getInstance().deleteConversation(conversation.getUserName(),
                    conversation.isGroup());
            adapter.removeConversation(position);
        }
    }

}
