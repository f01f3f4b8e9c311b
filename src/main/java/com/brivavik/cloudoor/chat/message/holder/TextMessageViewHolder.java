/*
 * Renders a plain text message, passing its body through EmojiParser at the text view's current
 * size before display. Long-pressing the text opens the text menu, where item 0 copies the shown
 * text to the clipboard and item 1 deletes the message.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.widget.MultiClickableTextView;
import com.brivavik.cloudoor.widget.emoji.EmojiParser;

/**
 * @description: 文字消息viewholder
 *
 */
public class TextMessageViewHolder extends UserAvatarViewHolder {
    private MultiClickableTextView contentTv;
    private ChatActivity activity;

    private DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // copy the message
                case 0:
                    // Copies what the view displays, after emoji parsing, as plain text; "Lable"
                    // is the clip's label, not its content.
                    String text = contentTv.getText().toString();
                    ClipboardManager cm = (ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Lable", text);
                    cm.setPrimaryClip(clip);
                    break;

                // delete message
                case 1:
                    // Menu indices here differ from the other holders: delete is item 1 of
                    // text_message_menu, not item 0.
                    if (adapter != null) {
                        adapter.removeMessage(getAdapterPosition());
                    }
                    break;
            }
        }
    };

    public TextMessageViewHolder(ChatActivity activity, View v, ChatMessageAdapter adapter) {
        super(v, adapter);
        this.activity = activity;
        setupLongClickMenu(contentTv, R.array.text_message_menu, menuListener);
    }

    @Override
    protected void initViews(View v) {
        contentTv = (MultiClickableTextView) v.findViewById(R.id.chat_content_tv);
    }

    @Override
    public void bind(EMMessage message) {
        super.bind(message);
        TextMessageBody txtBody = (TextMessageBody) message.getBody();
        // The body must be a TextMessageBody; the parser also receives the view's text size in
        // pixels from getTextSize.
        contentTv.setText(EmojiParser.getInstance().parseEmoji(txtBody.getMessage(), contentTv.getTextSize()));
    }
}
