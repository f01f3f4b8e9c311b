/*
 * Shows a voice message as a bar whose width grows with the clip's length, with a duration label,
 * an unread marker, and a spinner while the message is in progress. Taps go to a VoicePlayListener
 * built from the message, the bar, the read marker, the adapter and the activity. For an
 * in-progress message, bind registers a download callback that hides the spinner on the UI thread
 * and, on success only, calls the adapter's scheduleRefresh. The long-press menu's first item
 * removes the row.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.chat.util.VoicePlayListener;

/**
 * 语音消息hodler
 * 
 */
public class VoiceMessageViewHolder extends UserAvatarViewHolder {

  private TextView voiceDurationView;
  private ProgressBar loadingProgress;
  private ImageView readStatusView;

  private ChatActivity chatActivity;

  public VoiceMessageViewHolder(ChatActivity chatActivity, View itemView, ChatMessageAdapter adapter) {
    super(itemView, adapter);
    this.chatActivity = chatActivity;
    setupLongClickMenu(voiceDurationView, R.array.normal_message_menu, menuClickListener);
  }

  @Override
  protected void initViews(View view) {
    voiceDurationView = (TextView) view.findViewById(R.id.voice_tv);
    loadingProgress = (ProgressBar) view.findViewById(R.id.loading_pb);
    readStatusView = (ImageView) view.findViewById(R.id.read_status_iv);
  }

  @Override
  public void bind(final EMMessage message) {
    super.bind(message);
    VoiceMessageBody voiceMessageBody = (VoiceMessageBody) message.getBody();
    // A length of 10 reads as 10" on the bar.
    voiceDurationView.setText(voiceMessageBody.getLength() + "\"");
    // The spinner is made visible here and then settled by the status check below, which keeps it
    // visible only for INPROGRESS.
    loadingProgress.setVisibility(View.VISIBLE);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) voiceDurationView.getLayoutParams();
    // The width is in raw pixels, not dp: 172 plus 3 per unit of length, so a length of 10 gives a
    // 202 px bar.
    params.width = (int) (172 + voiceMessageBody.getLength() * 3); // 设置 语音 view 的宽度
    voiceDurationView.setLayoutParams(params);
    voiceDurationView.setOnClickListener(new VoicePlayListener(message, voiceDurationView, readStatusView, adapter, chatActivity));

    // 未听过的语音显示未读标记
    if (message.isListened()) {
      readStatusView.setVisibility(View.INVISIBLE);
    } else {
      readStatusView.setVisibility(View.VISIBLE);
    }
    if (message.status == EMMessage.Status.INPROGRESS) {
      loadingProgress.setVisibility(View.VISIBLE);
      ((FileMessageBody) message.getBody()).setDownloadCallback(new EMCallBack() {

        @Override
        public void onSuccess() {
          chatActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // INVISIBLE keeps the spinner's space. Only success calls scheduleRefresh; an error
              // just hides the spinner.
              loadingProgress.setVisibility(View.INVISIBLE);
              adapter.scheduleRefresh();
            }
          });
        }

        @Override
        public void onProgress(int p, String status) {
        }

        @Override
        public void onError(int code, String message) {
          chatActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
              loadingProgress.setVisibility(View.INVISIBLE);
            }
          });

        }
      });
    } else {
      loadingProgress.setVisibility(View.INVISIBLE);
    }
  }

  private DialogInterface.OnClickListener menuClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (which) {
        case 0:

          if(adapter != null) {
            adapter.removeMessage(getPosition());
          }

          break;
        default:

          break;
      }
    }
  };
}
