/*
 * Chat row with no content views of its own beyond the shared timestamp and avatar. The whole item
 * view is the long-press anchor for the standard menu, whose item 0 deletes the message.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.content.DialogInterface;
import android.view.View;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;

/**
 * @description: 只有菜单的消息viewholder
 *
 */
public class MenuOnlyViewHolder extends UserAvatarViewHolder {

    private DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // delete message
                case 0:
                    if (adapter != null) {
                        adapter.removeMessage(getAdapterPosition());
                    }
                    break;
            }
        }
    };

    public MenuOnlyViewHolder(View v, ChatMessageAdapter adapter) {
        super(v, adapter);
        setupLongClickMenu(v, R.array.normal_message_menu, menuListener);
    }

    /**
     * There are no extra views to look up, so this stays empty.
     */
    @Override
    protected void initViews(View v) {

    }
}
