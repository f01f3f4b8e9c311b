/*
 * Shows a text message with emoji parsed into the displayed text, and offers a long-press menu
 * that either copies the text to the clipboard or removes the row through the adapter.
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

public class TextMessageViewHolder2 extends SendStatusViewHolder {
  private MultiClickableTextView contentView;

  public TextMessageViewHolder2(ChatActivity activity, View itemView, ChatMessageAdapter adapter) {
    super(activity, itemView, adapter);
    setupLongClickMenu(contentView, R.array.text_message_menu, menuClickListener);
  }

  @Override
  protected void initViews(View view) {
    contentView = (MultiClickableTextView) view.findViewById(R.id.chat_content_tv);
  }

  @Override
  public void bind(final EMMessage message) {
    super.bind(message);
    TextMessageBody body = (TextMessageBody) message.getBody();
    // The raw body text goes through EmojiParser together with the view's current text size. The
    // parser's result is what the view shows and what the copy item later reads.
    contentView.setText(EmojiParser.getInstance().parseEmoji(body.getMessage(), contentView.getTextSize()));
  }

  private DialogInterface.OnClickListener menuClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (which) {
        case 0:
          // Menu indexes follow R.array.text_message_menu: 0 copies and 1 deletes. Copy takes the
          // displayed text as a plain string, so any spans from emoji parsing are dropped, and the
          // clip gets the label "Lable".
          String content = contentView.getText().toString();
          ClipboardManager clip = (ClipboardManager) activity2.getSystemService(Context.CLIPBOARD_SERVICE);
          clip.setPrimaryClip(ClipData.newPlainText("Lable", content));
          break;
        case 1:

          if (adapter != null) {
            adapter.removeMessage(getPosition());
          }

          break;
        default:
          
          break;
      }

    }
  };
}
