/*
 * Binds a voice message to a row. The text shows the length followed by a double-quote mark, the
 * width grows with the length, and an animated icon plays when ChatActivity reports this message
 * as playing. A tap hands playback to VoicePlayListener, and a long-press menu offers deletion.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.chat.util.VoicePlayListener;

public class VoiceMessageHolder extends SendStatusViewHolder {

    private TextView voiceView;
    /**
     * Kept as ChatActivity so bind can read playingMsgId and pass it to VoicePlayListener.
     */
    private ChatActivity chatActivity;

    public VoiceMessageHolder(ChatActivity activity, View contentView, ChatMessageAdapter adapter) {
        super(activity, contentView, adapter);
        this.chatActivity = activity;
        setupLongClickMenu(voiceView, R.array.normal_message_menu, menuClickListener);
    }

    @Override
    protected void initViews(View view) {
        voiceView = (TextView) view.findViewById(R.id.voice_tv);
    }

    @Override
    public void bind(EMMessage message) {
        super.bind(message);
        // The animation shows only when both the id matches and the shared playing flag is set.
        if (chatActivity.playingMsgId != null && chatActivity.playingMsgId.equals(message.getMsgId())
                && VoicePlayListener.playing) {
            // A fresh drawable is fetched on each bind and started here.
            AnimationDrawable drawable = (AnimationDrawable) chatActivity.getResources().getDrawable(R.anim.bg_chat_from_myself_voice_play);
            voiceView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            drawable.start();
        } else {
            // The static icon resets rows that were last bound to a playing message.
            voiceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.record_icon_send_play_state3, 0);
        }
        VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
        voiceView.setText(voiceBody.getLength() + "\"");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) voiceView.getLayoutParams();
        // Width in pixels is 3 per unit of length plus 172: a length of 10 gives 202, and 60 gives
        // 352.
        lp.width = voiceBody.getLength() * 3 + 172;
        voiceView.setLayoutParams(lp);
        // A new listener on each bind ties the tap to the message this row shows now.
        voiceView.setOnClickListener(new VoicePlayListener(message, voiceView, null, adapter, chatActivity));
    }

    private DialogInterface.OnClickListener menuClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Index 0 of normal_message_menu deletes the row's message at its adapter
                // position.
                case 0: // Delete
                    if (adapter != null)
                        adapter.removeMessage(getPosition());
                    break;
                default:
                    break;
            }
        }
    };
}
