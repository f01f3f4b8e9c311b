/*
 * Shows an image message as a thumbnail sized to its aspect ratio and opens the full image in a
 * browsing screen on tap. While the message status is INPROGRESS, it polls the message's progress
 * every 500 ms into a percentage label. Thumbnails come from the shared ImageCache when present;
 * otherwise an ImageLoadTask is started with the paths, remote address, view and message. Progress
 * timers are kept in the adapter's map keyed by message id, so a later bind of the same message
 * cancels the older timer. boundMessage lets a running timer notice that this holder now shows
 * another message.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.activity.BrowseImageActivity;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.chat.task.ImageLoadTask;
import com.brivavik.cloudoor.chat.util.image.ImageCache;
import com.brivavik.cloudoor.chat.util.image.ImageFileUtils;
import com.brivavik.cloudoor.util.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ImageMessageViewHolder2 extends SendStatusViewHolder {

  private ImageView pictureView;
  private TextView sendingText;
  /**
   * Holds the message most recently passed to bind; each timer tick compares against it to stop
   * once the holder has been rebound.
   */
  private EMMessage boundMessage;

  private ChatActivity chatActivity;

  public ImageMessageViewHolder2(ChatActivity chatActivity, View itemView, ChatMessageAdapter adapter) {
    super(chatActivity, itemView, adapter);
    this.chatActivity = chatActivity;
    setupLongClickMenu(pictureView, R.array.normal_message_menu, menuClickListener);
  }

  @Override
  protected void initViews(View view) {
    pictureView = (ImageView) view.findViewById(R.id.picture_iv);
    sendingText = (TextView) view.findViewById(R.id.sending_tv);
  }

  @Override
  public void bind(final EMMessage message) {
    super.bind(message);
    boundMessage = message;
    ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
    String localPath = imageBody.getLocalUrl();
    // With the full-size file on disk no remote address is passed; otherwise the image's remote
    // address is passed.
    if (localPath != null && new File(localPath).exists()) {
      // 显示本地图片
      loadImage(ImageFileUtils.getThumbnailImagePath(localPath), pictureView, localPath, null, message);
    } else {
      loadImage(ImageFileUtils.getThumbnailImagePath(localPath), pictureView, localPath, imageBody.getRemoteUrl(), message);
    }
    // Only an in-progress message gets a progress timer. For other statuses bind leaves
    // sendingText as the layout or an earlier bind left it.
    switch (message.status) {
      case INPROGRESS:
        resend(message);
        break;
      default:
        break;
    }
  }

  private void resend(final EMMessage message) {
    // Removing and cancelling any earlier timer for this message id keeps one live timer per
    // message, even when the same message is bound again.
    Timer oldTimer = adapter.getTimers().remove(message.getMsgId());
    if (oldTimer != null) {
      oldTimer.cancel();
    }
    // 显示发送进度条
    if (sendingText != null) {
      sendingText.setVisibility(View.VISIBLE);
    }

    // 更新界面
    final Timer timer = new Timer();
    adapter.getTimers().put(message.getMsgId(), timer);
    timer.schedule(new TimerTask() {
      public void run() {
        // A TimerTask runs on the Timer's own thread, so every view change is posted to the UI
        // thread.
        chatActivity.runOnUiThread(new Runnable() {
          public void run() {
            if (boundMessage != message) {
              timer.cancel();
              // The map entry is removed only when it still points to this timer, since a newer
              // bind of the same message may already have stored its own.
              if (adapter.getTimers().get(message.getMsgId()) == timer) {
                adapter.getTimers().remove(message.getMsgId());
              }
              return;
            }
            sendingText.setVisibility(View.VISIBLE);
            // A progress of 40 shows "40%". SUCCESS or FAIL then hides the label and ends polling;
            // FAIL also shows a toast.
            sendingText.setText(message.progress + "%");
            if (message.status == EMMessage.Status.SUCCESS) {
              sendingText.setVisibility(View.GONE);
              timer.cancel();
              adapter.getTimers().remove(message.getMsgId());
            } else if (message.status == EMMessage.Status.FAIL) {
              sendingText.setVisibility(View.GONE);
              chatActivity.showToast("send img error");
              timer.cancel();
              adapter.getTimers().remove(message.getMsgId());
            }
          }
        });
      }
    }, 0, 500);
  }

  /**
   * load image into image view
   */
  @SuppressLint("NewApi")
  @SuppressWarnings("deprecation")
  private boolean loadImage(final String thumbernailPath, final ImageView iv, final String localFullSizePath, String remoteDir, final EMMessage message) {
    // first check if the thumbnail image already loaded into cache
    Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
    if (bitmap != null) {

      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
      // Landscape images get a 120 dp width and a proportional height, so a 200x100 bitmap becomes
      // 120 by 60 dp. Portrait images get a 115 dp height and a proportional width, so a 100x200
      // bitmap becomes 57.5 by 115 dp before truncation to whole pixels. Square images are 120 by
      // 120 dp.
      if (width > height) {
        lp.width = DeviceInfo.dpToPx(120);
        lp.height = (int) (lp.width / ((float) width / height));
      } else if (width < height) {
        lp.height = DeviceInfo.dpToPx(115);
        lp.width = (int) (lp.height / ((float) height / width));
      } else {
        lp.width = DeviceInfo.dpToPx(120);
        lp.height = lp.width;
      }
      iv.setLayoutParams(lp);
      BitmapDrawable drawable = new BitmapDrawable(chatActivity.getResources(), bitmap);
      // setBackground exists from API 16; older devices fall back to the deprecated
      // setBackgroundDrawable.
      if (Build.VERSION.SDK_INT >= 16)
        iv.setBackground(drawable);
      else
        iv.setBackgroundDrawable(drawable);
      iv.setClickable(true);
      iv.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (thumbernailPath != null) {
            File file = new File(localFullSizePath);
            if (file.exists()) {
              ArrayList<String> list = new ArrayList<String>();
              list.add("file://" + localFullSizePath);
              BrowseImageActivity.launch(chatActivity, list, 0);
            } else {
              ArrayList<String> list = new ArrayList<String>();
              list.add(((ImageMessageBody) message.getBody()).getRemoteUrl());
              BrowseImageActivity.launch(chatActivity, list, 0);
            }
            // isAcked is set before the call, so a received message sends its read acknowledgement
            // on the first tap only. A failure in that call is logged and not retried.
            if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked) {
              message.isAcked = true;
              try {
                EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

          }
        }
      });
    } else {
      new ImageLoadTask().execute(thumbernailPath, localFullSizePath, remoteDir, message.getChatType(), iv, chatActivity, message);
    }

    return true;
  }

  private DialogInterface.OnClickListener menuClickListener = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int which) {
      switch (which) {
        case 0:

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
