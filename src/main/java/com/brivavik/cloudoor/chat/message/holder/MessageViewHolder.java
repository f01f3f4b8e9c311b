/*
 * Base holder for every chat row. The constructor finds the shared avatar and timestamp views and
 * then calls the subclass's initViews. bind decides whether this row shows a timestamp by
 * comparing it with the previous message in the adapter, and setupLongClickMenu attaches an
 * array-resource dialog menu to any view.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.content.DialogInterface;
import android.support.annotation.ArrayRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.util.DialogUtils;
import com.brivavik.cloudoor.view.CircleAvatarView;

import java.util.Date;

/**
 * @description: 消息
 * <p/>
 */
public abstract class MessageViewHolder extends RecyclerView.ViewHolder {
    protected ChatMessageAdapter adapter;
    protected CircleAvatarView avatarView;
    protected TextView timestampView;

    public MessageViewHolder(View v, ChatMessageAdapter adapter) {
        super(v);
        this.adapter = adapter;
        avatarView = (CircleAvatarView) v.findViewById(R.id.avatar);
        timestampView = (TextView) v.findViewById(R.id.timestamp);
        // Runs inside the base constructor, before subclass field initializers, so subclass view
        // fields assigned in initViews must be declared without initializers.
        initViews(v);
    }

    public void bind(EMMessage message) {
        long msgTime = message.getMsgTime();
        int position = getAdapterPosition();
        // The first row always shows its time; each later row shows it only when
        // DateUtils.isCloseEnough says it is not close to the row above.
        if (position == 0) {
            timestampView.setText(DateUtils.getTimestampString(new Date(msgTime)));
            timestampView.setVisibility(View.VISIBLE);
        } else {
            // show time stamp unless close enough to the previous message
            EMMessage prevMessage = adapter.getMessage(position - 1);
            if (DateUtils.isCloseEnough(message.getMsgTime(), prevMessage.getMsgTime())) {
                timestampView.setVisibility(View.GONE);
            } else {
                timestampView.setText(DateUtils.getTimestampString(new Date(msgTime)));
                timestampView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void setupLongClickMenu(final View anchor, final @ArrayRes int menuRes, final DialogInterface.OnClickListener listener) {
        anchor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogUtils.showArrayDialog(anchor.getContext(), null, menuRes, null, listener).show();
                // Returning true consumes the long press, so a click listener on the same anchor
                // does not also fire.
                return true;
            }
        });
    }

    protected abstract void initViews(View v);
}
