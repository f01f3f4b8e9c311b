/*
 * Shows the one comment-notification conversation that RecentChatListFragment puts in its static
 * notifyConversation field, so that fragment must have built its list first or this screen stays
 * empty. Opening the screen marks every message read. Tapping a row marks it listened and opens
 * the event or used-trade detail named in the message's "data" attribute. A confirmed long press
 * removes the message through the adapter.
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
import com.easemob.chat.EMMessage;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.EventDetailActivity;
import com.brivavik.cloudoor.activity.UsedTradeDetailActivity;
import com.brivavik.cloudoor.chat.activity.CommentChatListActivity;
import com.brivavik.cloudoor.chat.adapter.MessageCommentAdapter;
import com.brivavik.cloudoor.fragment.base.BaseFragment;
import com.brivavik.cloudoor.util.DialogUtils;

import org.json.JSONObject;

public class CommentChatListFragment extends BaseFragment {

    private CommentChatListActivity chatActivity;
    private ListView listView;
    private android.support.v7.app.AlertDialog deleteDialog;
    private MessageCommentAdapter adapter;
    /**
     * Matched against the "targetType" value in a message's "data" JSON; only the event and
     * used-trade values open a screen.
     */
    private final int targetTypeEvent = 1;
    private final int targetTypeUsedTrade = 2;
    private final int targetTypeOther = 4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast means only CommentChatListActivity can host this fragment; the activity is kept
        // so onCreateView can reach its title bar.
        chatActivity = (CommentChatListActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_chat_list, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        chatActivity.getTitleBar().setTitle("评论我的");
        initList();
        return view;
    }

    /**
     * 初始化聊天记录列表
     */
    private void initList() {
        // If no comment conversation has been found, the list gets no adapter or listeners and
        // shows nothing.
        if (RecentChatListFragment.notifyConversation != null) {
            // Marking everything read before the adapter is built clears the unread count that
            // RecentChatListFragment shows on its header badge the next time it refreshes.
            RecentChatListFragment.notifyConversation.markAllMessagesAsRead();

            adapter = new MessageCommentAdapter(chatActivity,
                    RecentChatListFragment.notifyConversation);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnItemLongClickListener(itemLongClickListener);

        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EMMessage message = adapter.getMessage(position);
            if (message != null) {
                // The message is marked listened and the list is redrawn before any detail screen
                // opens, so the row reflects the new state on return.
                EMChatManager.getInstance().setMessageListened(message);
                adapter.notifyDataSetChanged();
                // Starts at 0 so that a message without a "data" object or a "targetType" falls to
                // the default branch and opens nothing.
                int messageType = 0;
                String id2;
                try {
                    JSONObject jsonObject = message.getJSONObjectAttribute("data");
                    messageType = jsonObject.getInt("targetType");
                    id2 = jsonObject.getString("targetId");
                } catch (Exception e) {
                    e.printStackTrace();
                    id2 = null;
                }
                // Example: data {"targetType":2,"targetId":"x"} opens the used-trade detail for
                // "x", while a targetType of 4 or any other value does nothing.
                switch (messageType) {
                    case targetTypeEvent:
                        EventDetailActivity.launchWithId(getActivity(), id2);
                        break;
                    case targetTypeUsedTrade:
                        UsedTradeDetailActivity.startWithSocialId(getActivity(), id2);
                        break;
                    default:
                        break;
                }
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
        // Only the positive button deletes; any other button does nothing here, and a touch
        // outside cancels the dialog because of the setting below.
        deleteDialog = DialogUtils.showTwoButtonDialog(getActivity(),
                null, "此操作将会删除这条聊天记录，是否继续此操作？", "确定", "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                deleteMessage(position);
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
     * The position is used directly as the adapter index because this list adds no header view.
     */
    private void deleteMessage(int position) {
        EMMessage message = adapter.getMessage(position);
        if (message != null) {
            adapter.removeMessage(position);
        }
    }

}
