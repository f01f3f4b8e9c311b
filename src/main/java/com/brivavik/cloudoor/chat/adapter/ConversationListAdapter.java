/*
 * Fills a list with recent conversations, one row per EMConversation, showing an avatar, a
 * nickname, the time of the last message and a preview of it. getView builds or reuses a row, and
 * bindConversation fills it. It looks the other user up through FriendDao and turns the last
 * message into text through getMessagePreview. The list is held by reference: setConversations
 * replaces it, removeConversation removes from it, and both then refresh the whole list.
 */
package com.brivavik.cloudoor.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.database.dao.FriendDao;
import com.brivavik.cloudoor.network.bean.meta.Friend;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.Date;
import java.util.List;

public class ConversationListAdapter extends BaseAdapter {

    /**
     * Child views of one row, cached in the row's tag so that recycled rows skip findViewById.
     */
    class ConversationViewHolder {
        CircleAvatarView avatar;
        TextView nickname;
        TextView time;
        TextView lastMessage;
    }

    private Context context;
    private LayoutInflater inflater;
    private List<EMConversation> conversations;

    public ConversationListAdapter(Context context, List<EMConversation> conversations) {
        this.context = context;
        this.conversations = conversations;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows. getConversation and getItem index the list directly
        // without this check.
        return conversations != null ? conversations.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getConversation(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public EMConversation getConversation(int position) {
        return conversations.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationViewHolder holder;
        View fitView;
        if (convertView == null) {
            holder = new ConversationViewHolder();
            fitView = inflater.inflate(R.layout.item_view_recent_chat_list, parent, false);
            holder.avatar = (CircleAvatarView) fitView.findViewById(R.id.avatar);
            holder.nickname = (TextView) fitView.findViewById(R.id.nickname_tv);
            holder.time = (TextView) fitView.findViewById(R.id.time_tv);
            holder.lastMessage = (TextView) fitView.findViewById(R.id.last_message_tv);
            fitView.setTag(holder);
        } else {
            fitView = convertView;
            holder = (ConversationViewHolder) fitView.getTag();
        }
        bindConversation(getConversation(position), holder);
        return fitView;
    }

    public void setConversations(List<EMConversation> conversations) {
        this.conversations = conversations;
        notifyDataSetChanged();
    }

    /**
     * Removes from the same list object the caller handed in, so the caller's list shrinks too.
     */
    public void removeConversation(int position) {
        conversations.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Rows for users that FriendDao does not return show no name and no portrait. Assumes the
     * conversation has a last message.
     */
    private void bindConversation(EMConversation conversation, ConversationViewHolder holder) {
        Friend friend = FriendDao.getInstance().getFriend(conversation.getUserName());
        String nickname = friend != null ? friend.getNickname() : null;
        String portrait = friend != null ? friend.getPortraitUrl() : null;
        // The last message is read twice, once for its time and once for the preview.
        String strTime = DateUtils.getTimestampString(new Date(conversation.getLastMessage().getMsgTime()));
        String message = getMessagePreview(conversation.getLastMessage());
        // Nickname and time are cleared when empty. The avatar, unread badge and
        // preview are always written.
        if(!TextUtils.isEmpty(nickname)){
            holder.nickname.setText(nickname);
        } else {
            holder.nickname.setText("");
        }
        // The avatar and its unread badge are written on every bind, so a recycled row takes this
        // conversation's portrait and unread count.
        holder.avatar.setAvatar(CircleAvatarView.AvatarSize.SIZE_56, portrait);
        holder.avatar.setNotify(conversation.getUnreadMsgCount());
        if (!TextUtils.isEmpty(strTime)) {
            holder.time.setText(strTime);
        } else {
            holder.time.setText("");
        }
        holder.lastMessage.setText(message);
    }

    /**
     * Maps the last message to short preview text. For example, TXT with "type" 3 gives the card
     * string, and TXT with no attributes gives its own body text. Types not listed, such as CMD,
     * give the generic you_got_a_message string.
     */
    private String getMessagePreview(EMMessage message) {
        String digest = "";

        switch (message.getType()) {
            case LOCATION:
                digest = message.direct == EMMessage.Direct.RECEIVE ? context.getString(R.string.location_prefix) : context.getString(R.string.location_prefix);
                break;
            case IMAGE:
                digest = context.getString(R.string.picture);
                break;
            case VOICE:
                digest = context.getString(R.string.voice);
                break;
            case VIDEO:
                digest = context.getString(R.string.video);
                break;
            case TXT:
                // The voice-call flag is checked before "type". A message flagged is_voice_call
                // shows the voice_call string followed by its body text, whatever its "type".
                if (!message.getBooleanAttribute("is_voice_call", false)) {
                    switch (message.getIntAttribute("type", 0)) {
                        case 3: // 名片
                            digest = context.getString(R.string.card);
                            break;
                        case 5: // 钥匙
                            digest = context.getString(R.string.lend_key_success);
                            break;
                        case 6:
                            digest = context.getString(R.string.you_got_a_message);
                            break;
                        default:
                            // For a TXT message the body is read as a TextMessageBody, and its
                            // text becomes the preview as it is.
                            TextMessageBody txtBody = (TextMessageBody) message.getBody();
                            digest = txtBody.getMessage();
                            break;
                    }
                    break;
                } else {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = context.getString(R.string.voice_call) + txtBody.getMessage();
                }
                break;
            case FILE:
                digest = context.getString(R.string.file);
                break;
            default:
                digest = context.getString(R.string.you_got_a_message);
                break;
        }

        return digest;
    }
}
