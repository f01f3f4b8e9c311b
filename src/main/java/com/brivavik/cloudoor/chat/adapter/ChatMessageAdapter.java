/*
 * Shows the messages of one EMConversation in a RecyclerView, one row per message. Each row's
 * layout and holder are chosen from the message type and from whether the current account sent it.
 * getItemViewType classifies a position, onCreateViewHolder builds the holder for that type, and
 * onBindViewHolder hands the message at that position to the holder's bind. Holders receive the
 * adapter itself, and the adapter offers them getMessage, removeMessage, scheduleRefresh and a
 * shared map of timers. Refresh requests go through a Handler, so requests made before the queued
 * one is handled collapse into one.
 */
package com.brivavik.cloudoor.chat.adapter;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.message.holder.AuthMessageViewHolder;
import com.brivavik.cloudoor.chat.message.holder.AuthMessageViewHolder2;
import com.brivavik.cloudoor.chat.message.holder.CardMessageViewHolder;
import com.brivavik.cloudoor.chat.message.holder.CardMessageViewHolder2;
import com.brivavik.cloudoor.chat.message.holder.HtmlMessageViewHolder;
import com.brivavik.cloudoor.chat.message.holder.ImageMessageViewHolder;
import com.brivavik.cloudoor.chat.message.holder.ImageMessageViewHolder2;
import com.brivavik.cloudoor.chat.message.holder.LocationMessageViewHolder;
import com.brivavik.cloudoor.chat.message.holder.LocationMessageViewHolder2;
import com.brivavik.cloudoor.chat.message.holder.MenuOnlyViewHolder;
import com.brivavik.cloudoor.chat.message.holder.MessageViewHolder;
import com.brivavik.cloudoor.chat.message.holder.TextMessageViewHolder;
import com.brivavik.cloudoor.chat.message.holder.TextMessageViewHolder2;
import com.brivavik.cloudoor.chat.message.holder.VideoMessageHolder;
import com.brivavik.cloudoor.chat.message.holder.VideoMessageViewHolder;
import com.brivavik.cloudoor.chat.message.holder.VoiceMessageHolder;
import com.brivavik.cloudoor.chat.message.holder.VoiceMessageViewHolder;
import com.brivavik.cloudoor.database.dao.AccountDao;

import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ChatActivity activity;

    private LayoutInflater inflater;

    private EMConversation conversation;
    /**
     * Within each pair the send type is even and the receive type is odd, from TEXT 0/1 through
     * CARD 10/11 and KEY 16/17. getItemViewType never returns 12 to 15.
     */
    private static final int TYPE_TEXT_SEND = 0;
    private static final int TYPE_TEXT_RECEIVE = 1;
    private static final int TYPE_IMAGE_SEND = 2;
    private static final int TYPE_IMAGE_RECEIVE = 3;
    private static final int TYPE_LOCATION_SEND = 4;
    private static final int TYPE_LOCATION_RECEIVE = 5;
    private static final int TYPE_VOICE_SEND = 6;
    private static final int TYPE_VOICE_RECEIVE = 7;
    private static final int TYPE_VIDEO_SEND = 8;
    private static final int TYPE_VIDEO_RECEIVE = 9;
    private static final int TYPE_CARD_SEND = 10;
    private static final int TYPE_CARD_RECEIVE = 11;
    private static final int TYPE_RESERVED_12 = 12;
    private static final int TYPE_RESERVED_13 = 13;
    private static final int TYPE_RESERVED_14 = 14;
    private static final int TYPE_RESERVED_15 = 15;
    private static final int TYPE_KEY_SEND = 16;
    private static final int TYPE_KEY_RECEIVE = 17;
    private static final int TYPE_TEXT_SPECIAL_RECEIVE = 18;
    private static final int TYPE_DEFAULT = 0x00;
    /**
     * Returned for message types the classification switch does not list. onCreateViewHolder sends
     * it to its default branch.
     */
    private static final int TYPE_UNKNOWN = -1;

    /**
     * The adapter only creates this map and hands it out through getTimers. Entries are put in by
     * the code that calls getTimers. Hashtable synchronizes each single call.
     */
    private Map<String, Timer> timers = new Hashtable<>();

    /**
     * A Handler built with no Looper argument binds to the looper of the thread that constructs
     * the adapter. handleMessage, and so notifyDataSetChanged, run on that thread.
     */
    private Handler handler = new Handler() {
        private void loadMessages() {
            // fetches every message of the conversation before the list is refreshed
            for (int i = 0; i < conversation.getAllMsgCount(); i++) {
                conversation.getMessage(i);
            }
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // Only what 0, the code scheduleRefresh posts, triggers a refresh. Any other code is
            // ignored.
            switch (msg.what) {
                case 0:
                    loadMessages();
                    notifyDataSetChanged();
                    break;
            }
        }
    };

    public ChatMessageAdapter(ChatActivity activity,
            EMConversation conversation) {
        this.conversation = conversation;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        MessageViewHolder holder;
        View fitView;

        // Each case pairs a send or receive layout with its holder class.
        // TYPE_TEXT_SPECIAL_RECEIVE reuses the text receive layout with HtmlMessageViewHolder.
        switch (viewType) {
            case TYPE_CARD_SEND:
                fitView = inflater.inflate(R.layout.item_chat_card_send, parent, false);
                holder = new CardMessageViewHolder2(activity, fitView, this);
                break;
            case TYPE_CARD_RECEIVE:
                fitView = inflater.inflate(R.layout.item_chat_card_receive, parent, false);
                holder = new CardMessageViewHolder(activity, fitView, ChatMessageAdapter.this);
                break;
            case TYPE_VIDEO_SEND:
                fitView = inflater.inflate(R.layout.item_chat_video_send, parent, false);
                holder = new VideoMessageHolder(activity, fitView, ChatMessageAdapter.this);
                break;
            case TYPE_VIDEO_RECEIVE:
                fitView = inflater.inflate(R.layout.item_chat_video_receive, parent, false);
                holder = new VideoMessageViewHolder(activity, fitView, ChatMessageAdapter.this);
                break;
            case TYPE_VOICE_SEND:
                fitView = inflater.inflate(R.layout.item_chat_voice_send, parent, false);
                holder = new VoiceMessageHolder(activity, fitView, ChatMessageAdapter.this);
                break;
            case TYPE_VOICE_RECEIVE:
                fitView = inflater.inflate(R.layout.item_chat_voice_receive, parent, false);
                holder = new VoiceMessageViewHolder(activity, fitView, ChatMessageAdapter.this);
                break;
            case TYPE_KEY_SEND:
                fitView = inflater.inflate(R.layout.item_chat_key_send, parent, false);
                holder = new AuthMessageViewHolder2(activity, fitView, ChatMessageAdapter.this);
                break;
            case TYPE_KEY_RECEIVE:
                fitView = inflater.inflate(R.layout.item_chat_key_receive, parent, false);
                holder = new AuthMessageViewHolder(activity, fitView, ChatMessageAdapter.this);
                break;
            case TYPE_TEXT_SEND:
                fitView = inflater.inflate(R.layout.item_chat_txt_send, parent, false);
                holder = new TextMessageViewHolder2(activity, fitView, ChatMessageAdapter.this);
                break;
            case TYPE_TEXT_RECEIVE:
                fitView = inflater.inflate(R.layout.item_chat_txt_receive, parent, false);
                holder = new TextMessageViewHolder(activity, fitView, ChatMessageAdapter.this);
                break;
            case TYPE_IMAGE_SEND:
                fitView = inflater.inflate(R.layout.item_chat_img_send, parent, false);
                holder = new ImageMessageViewHolder2(activity, fitView, ChatMessageAdapter.this);
                break;
            case TYPE_IMAGE_RECEIVE:
                fitView = inflater.inflate(R.layout.item_chat_img_receive, parent, false);
                holder = new ImageMessageViewHolder(activity, fitView, ChatMessageAdapter.this);
                break;
            case TYPE_LOCATION_SEND:
                fitView = inflater.inflate(R.layout.item_chat_location_send, parent, false);
                holder = new LocationMessageViewHolder2(activity, fitView,
                        ChatMessageAdapter.this);
                break;
            case TYPE_LOCATION_RECEIVE:
                fitView = inflater.inflate(R.layout.item_chat_location_receive, parent, false);
                holder = new LocationMessageViewHolder(activity, fitView,
                        ChatMessageAdapter.this);
                break;
            case TYPE_TEXT_SPECIAL_RECEIVE:
                fitView = inflater.inflate(R.layout.item_chat_txt_receive, parent, false);
                holder = new HtmlMessageViewHolder(activity, fitView, ChatMessageAdapter.this);
                break;
            // Any other viewType, including TYPE_UNKNOWN -1, gets the other_receive layout and
            // MenuOnlyViewHolder, the only holder built without the activity.
            default:
                fitView = inflater.inflate(R.layout.item_chat_other_receive, parent, false);
                holder = new MenuOnlyViewHolder(fitView, ChatMessageAdapter.this);
                break;
        }

        return holder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The position indexes the same getAllMessages list that getItemViewType read, so the
        // holder made for that type gets the message it was classified from. Every branch of
        // onCreateViewHolder yields a MessageViewHolder, which makes the cast hold.
        EMMessage message = conversation.getAllMessages().get(position);
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        holder.bind(message);
    }

    @Override
    public @ViewTypeMarker
    int getItemViewType(int position) {
        int viewType = TYPE_UNKNOWN;
        EMMessage message = conversation.getAllMessages().get(position);
        // A message counts as sent when its sender equals the current account's userId. Every
        // other sender gets a receive layout.
        boolean isSend = AccountDao.getInstance().getCurrentAccount().userId.equals(message.getFrom());

        // Worked example: a TXT message from another user whose int attribute "type" is 5 gives
        // isSend false and then TYPE_KEY_RECEIVE 17. A TXT message with no "type" attribute reads
        // the default 0 and falls through to plain text. A type not listed here, such as FILE,
        // leaves TYPE_UNKNOWN.
        switch (message.getType()) {
            case TXT:
                switch (message.getIntAttribute("type", 0)) {
                    case 3: // 名片
                        viewType = !isSend ? TYPE_CARD_RECEIVE : TYPE_CARD_SEND;
                        break;
                    case 5: // 钥匙
                        viewType = !isSend ? TYPE_KEY_RECEIVE : TYPE_KEY_SEND;
                        break;
                    // Type 6 maps to the special receive view whoever sent the message.
                    case 6:
                        viewType = TYPE_TEXT_SPECIAL_RECEIVE;
                        break;
                    default:
                        viewType = isSend ? TYPE_TEXT_SEND : TYPE_TEXT_RECEIVE;
                        break;
                }
                break;
            case IMAGE:
                viewType = !isSend ? TYPE_IMAGE_RECEIVE : TYPE_IMAGE_SEND;
                break;
            case VOICE:
                viewType = !isSend ? TYPE_VOICE_RECEIVE : TYPE_VOICE_SEND;
                break;
            case VIDEO:
                viewType = !isSend ? TYPE_VIDEO_RECEIVE : TYPE_VIDEO_SEND;
                break;
            case LOCATION:
                viewType = !isSend ? TYPE_LOCATION_RECEIVE : TYPE_LOCATION_SEND;
                break;
        }

        return viewType;
    }

    @Override public int getItemCount() {
        // When the adapter has no conversation the list shows no rows. getMessage also
        // bounds-checks against this count.
        return conversation == null ? 0 : conversation.getMsgCount();
    }

    /**
     * The message is removed from the conversation by the id found at this position, and then the
     * removal is notified. If a row now sits at that position, it is bound again. Example:
     * removing position 2 of 5 leaves 4 rows, and 4 > 2, so the row that moved up to 2 is rebound.
     */
    public void removeMessage(int position) {
        conversation.removeMessage(conversation.getMessage(position).getMsgId());
        notifyItemRemoved(position);
        if (getItemCount() > position) {
            notifyItemChanged(position);
        }
    }

    /**
     * hasMessages(0) prevents queuing a second refresh while one is pending. Three calls before
     * the handler runs give one loadMessages and one notifyDataSetChanged.
     */
    public void scheduleRefresh() {
        if (!handler.hasMessages(0)) {
            android.os.Message refresh = handler.obtainMessage(0);
            handler.sendMessage(refresh);
        }
    }

    public @interface ViewTypeMarker {
    }

    /**
     * Out-of-range positions return null instead of throwing. This includes -1, the value
     * RecyclerView uses for NO_POSITION.
     */
    public EMMessage getMessage(int position) {
        return position >= 0 && position < getItemCount() ? conversation.getMessage(position) :
                null;
    }

    /**
     * Returns the adapter's own map, not a copy, so changes made by callers are seen by every
     * holder.
     */
    public Map<String, Timer> getTimers() {
        return timers;
    }
}
