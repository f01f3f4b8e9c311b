/*
 * Row for an outgoing message, showing the current account's avatar and a send state: a spinner
 * while sending and a tappable icon after a failure. Tapping the icon sets the message back to
 * CREATE and asks the adapter to rebind the row. bind then sees a status outside SUCCESS, FAIL and
 * INPROGRESS and sends the message again. Both send outcomes refresh the whole list on the UI
 * thread.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.database.dao.AccountDao;
import com.brivavik.cloudoor.view.CircleAvatarView;

/**
 * @description: 带发送状态的消息
 *
 */
public abstract class SendStatusViewHolder extends MessageViewHolder {
    protected ChatActivity activity2;
    private ProgressBar sendingProgress;
    private ImageView statusIcon;

    public SendStatusViewHolder(ChatActivity activity2, View v, ChatMessageAdapter adapter) {
        super(v, adapter);
        this.activity2 = activity2;
        sendingProgress = (ProgressBar) v.findViewById(R.id.sending_pb);
        statusIcon = (ImageView) v.findViewById(R.id.status_iv);
    }

    @Override
    public void bind(EMMessage message) {
        // Attached on every bind, so the icon always resends the message currently bound, not one
        // from an earlier binding.
        statusIcon.setOnClickListener(new ResendClickListener(message));
        super.bind(message);
        CircleAvatarView.AvatarSize size = CircleAvatarView.AvatarSize.SIZE_40;
        // Outgoing rows use the signed-in account's portrait instead of a per-message user lookup.
        String avatarUrl = AccountDao.getInstance().getCurrentAccount().portraitUrl;
        avatarView.setAvatar(size, avatarUrl);
        switch (message.status) {
            case SUCCESS:
                sendingProgress.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                break;
            case FAIL:
                sendingProgress.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
                break;
            case INPROGRESS:
                sendingProgress.setVisibility(View.VISIBLE);
                statusIcon.setVisibility(View.GONE);
                break;
            // Any other status, such as CREATE set by the retry tap, starts a send straight from
            // bind.
            default:
                resend(message);
                break;
        }
    }

    /**
     * 发送消息
     */
    private void resend(EMMessage message) {
        // Shows the spinner at once; the adapter refresh after the SDK reports success or error
        // rebinds the row with its new status.
        statusIcon.setVisibility(View.GONE);
        sendingProgress.setVisibility(View.VISIBLE);
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                activity2.runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onProgress(int process, String status) {
            }

            @Override
            public void onError(int code, String message) {
                activity2.runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        });
    }

    private class ResendClickListener implements View.OnClickListener {
        private EMMessage message;

        private ResendClickListener(EMMessage message) {
            this.message = message;
        }

        @Override
        public void onClick(View v) {
            // Resetting to CREATE routes the next bind into the default branch, which resends.
            message.status = EMMessage.Status.CREATE;
            adapter.notifyItemChanged(getAdapterPosition());
        }
    }
}
