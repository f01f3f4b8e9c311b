/*
 * Shows a video message as a square thumbnail that opens a video screen on tap. For an in-progress
 * message, bind shows a spinner and a percentage label and registers a download callback on the
 * body. That callback posts its view changes to the UI thread and asks the adapter to refresh this
 * row's position. Otherwise the thumbnail comes from ImageCache, or on a miss from a
 * ThumbnailLoadTask that is given this holder. The long-press menu's first item deletes the row.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.easemob.util.DateUtils;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.ShowVideoActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.chat.task.ThumbnailLoadTask;
import com.brivavik.cloudoor.chat.util.image.ImageCache;
import com.brivavik.cloudoor.util.DeviceInfo;

/**
 * 视频消息holder
 * 
 */
public class VideoMessageViewHolder extends UserAvatarViewHolder {

  private ImageView thumbView;
  private ProgressBar loadingProgress;
  private TextView loadingText;

  /**
   * The superclass constructor used here takes no activity, so this holder keeps its own reference
   * for posting to the UI thread and starting screens.
   */
  private ChatActivity chatActivity;

  public VideoMessageViewHolder(ChatActivity chatActivity, View itemView, ChatMessageAdapter adapter) {
    super(itemView, adapter);
    this.chatActivity = chatActivity;
    setupLongClickMenu(thumbView, R.array.normal_message_menu, menuClickListener);
  }

  @Override
  protected void initViews(View view) {
    thumbView = (ImageView) view.findViewById(R.id.thumb_iv);
    loadingProgress = (ProgressBar) view.findViewById(R.id.loading_pb);
    loadingText = (TextView) view.findViewById(R.id.loading_tv);
  }

  @Override
  public void bind(final EMMessage message) {
    super.bind(message);
    if (message.status == EMMessage.Status.INPROGRESS) {
      // The fail icon is set as the background first on both paths, so a recycled row starts from
      // the placeholder rather than the previous video's frame.
      thumbView.setBackgroundResource(R.drawable.chat_icon_load_image_fail);
      startDownload(message);
    } else {
      // 加载视频略缩图
      loadingProgress.setVisibility(View.GONE);
      loadingText.setVisibility(View.GONE);
      thumbView.setBackgroundResource(R.drawable.chat_icon_load_image_fail);
      VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
      String localThumb = videoBody.getLocalThumb();
      // With no local thumbnail path, nothing is loaded and the fail icon stays.
      if (localThumb != null) {
        loadThumbnail(localThumb, thumbView, videoBody.getThumbnailUrl(), message);
      }
      if (videoBody.getLength() > 0) {
        DateUtils.toTimeBySecond(videoBody.getLength());
      }
    }
  }

  private void startDownload(EMMessage message) {
    // 开始下载缩略图
    FileMessageBody fBody = (FileMessageBody) message.getBody();
    if (loadingProgress != null) {
      loadingProgress.setVisibility(View.VISIBLE);
    }
    if (loadingText != null) {
      loadingText.setVisibility(View.VISIBLE);
    }
    // Each bind of an in-progress message installs a new callback tied to this holder and its
    // position at the time each callback fires.
    fBody.setDownloadCallback(new EMCallBack() {

      @Override
      public void onSuccess() {
        chatActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // The indicators are hidden here only for IMAGE messages. notifyItemChanged then asks
            // the adapter to refresh the row at the holder's current position.
            if (message.getType() == EMMessage.Type.IMAGE) {
              loadingProgress.setVisibility(View.GONE);
              loadingText.setVisibility(View.GONE);
            }
            adapter.notifyItemChanged(getPosition());
          }
        });
      }

      @Override
      public void onError(int code, String message) {
        chatActivity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // On failure both indicators are hidden whatever the type, and the row is refreshed;
            // the error code and text are not shown.
            loadingProgress.setVisibility(View.GONE);
            loadingText.setVisibility(View.GONE);
            adapter.notifyItemChanged(getPosition());
          }
        });
      }

      @Override
      public void onProgress(int progress, String status) {
        // The progress text is updated only for VIDEO messages, so 35 becomes "35%". The update is
        // posted to the UI thread because the callback may arrive on another thread.
        if (message.getType() == EMMessage.Type.VIDEO) {
          chatActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              loadingText.setText(progress + "%");
            }
          });
        }
      }
    });
  }

  /**
   * 加载图片
   */
  @SuppressWarnings("deprecation")
  private void loadThumbnail(String thumbernailPath, ImageView thumbnailView, String thumbnailUrl, final EMMessage message) {
    Bitmap videoBitmap = ImageCache.getInstance().get(thumbernailPath);
    if (videoBitmap != null) {
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) thumbnailView.getLayoutParams();
      // Video thumbnails are always 120 by 120 dp, whatever the bitmap's aspect ratio.
      layoutParams.width = DeviceInfo.dpToPx(120);
      layoutParams.height = layoutParams.width;
      thumbnailView.setLayoutParams(layoutParams);
      BitmapDrawable drawable = new BitmapDrawable(chatActivity.getResources(), videoBitmap);
      if (Build.VERSION.SDK_INT >= 16)
        thumbnailView.setBackground(drawable);
      else
        thumbnailView.setBackgroundDrawable(drawable);
      thumbnailView.setClickable(true);
      thumbnailView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The body's local path, secret and remote address are read at tap time and passed under
          // "localpath", "secret" and "remotepath".
          VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
          Intent intent = new Intent(chatActivity, ShowVideoActivity.class);
          intent.putExtra("localpath", videoBody.getLocalUrl());
          intent.putExtra("secret", videoBody.getSecret());
          intent.putExtra("remotepath", videoBody.getRemoteUrl());
          chatActivity.startActivity(intent);
        }
      });
    } else {
      new ThumbnailLoadTask().execute(thumbernailPath, thumbnailUrl, thumbnailView, chatActivity, message, this);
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
