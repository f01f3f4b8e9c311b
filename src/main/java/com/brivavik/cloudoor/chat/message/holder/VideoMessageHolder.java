/*
 * Binds a video chat message to a row. It shows the cached thumbnail and, on tap, opens
 * ShowVideoActivity with the video's local path, secret and remote URL; on a cache miss it hands
 * the work to ThumbnailLoadTask. While a message is in progress, a Timer polls its upload
 * percentage into sendingView. Timers sit in the adapter's map keyed by message id, and
 * boundMessage lets a timer see that its row now shows another message. A long-press menu offers
 * deletion.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VideoMessageBody;
import com.easemob.util.DateUtils;
import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.chat.activity.ChatActivity;
import com.brivavik.cloudoor.chat.activity.ShowVideoActivity;
import com.brivavik.cloudoor.chat.adapter.ChatMessageAdapter;
import com.brivavik.cloudoor.chat.util.image.ImageCache;
import com.brivavik.cloudoor.chat.task.ThumbnailLoadTask;
import com.brivavik.cloudoor.util.DeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

public class VideoMessageHolder extends SendStatusViewHolder {

    private ImageView thumbView;
    private TextView sendingView;
    /**
     * The message this row shows now; rebinding replaces it, and the polling task compares it by
     * identity.
     */
    private EMMessage boundMessage;

    public VideoMessageHolder(ChatActivity activity, View contentView, ChatMessageAdapter adapter) {
        super(activity, contentView, adapter);
        setupLongClickMenu(thumbView, R.array.normal_message_menu, menuClickListener);
    }

    @Override
    protected void initViews(View view) {
        thumbView = (ImageView) view.findViewById(R.id.thumb_iv);
        sendingView = (TextView) view.findViewById(R.id.sending_tv);
    }


    @Override
    public void bind(EMMessage message) {
        super.bind(message);
        boundMessage = message;
        VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
        String localThumb = videoBody.getLocalThumb();
        // With no local thumbnail path the view is not reset, so it keeps whatever it showed
        // before.
        if (localThumb != null) {
            loadThumbnail(localThumb, thumbView, videoBody.getThumbnailUrl(), message);
        }
        // duration
        if (videoBody.getLength() > 0) {
            String time = DateUtils.toTimeBySecond(videoBody.getLength());
        }

        // Only INPROGRESS starts work; SUCCESS and FAIL leave sendingView as it is.
        switch (message.status) {
            case INPROGRESS:
                resend(message);
                break;
            case SUCCESS:
                break;
            case FAIL:
                break;
        }
    }

    /**
     * Polls the message's upload progress every 500 ms on a Timer. The adapter's timer map is
     * keyed by message id, so binding the same message again replaces its timer rather than
     * starting a second one. A timer stops once this row shows another message.
     */
    private void resend(EMMessage message) {
        // 显示发送进度
        Timer oldTimer = adapter.getTimers().remove(message.getMsgId());
        // Cancelling any earlier timer for this id keeps a message from having two pollers.
        if (oldTimer != null)
            oldTimer.cancel();
        if (sendingView != null)
            sendingView.setVisibility(View.VISIBLE);
        // check the result from time to time
        final Timer timer = new Timer();
        adapter.getTimers().put(message.getMsgId(), timer);
        // The first run is immediate and then repeats every 500 ms; each run moves to the UI
        // thread because it touches views.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                activity2.runOnUiThread(new Runnable() {
                    public void run() {
                        // The map entry is removed only if it still holds this timer, so a newer
                        // timer for the same id stays registered.
                        if (boundMessage != message) {
                            timer.cancel();
                            if (adapter.getTimers().get(message.getMsgId()) == timer)
                                adapter.getTimers().remove(message.getMsgId());
                            return;
                        }
                        sendingView.setVisibility(View.VISIBLE);
                        // For example, progress 42 shows "42%".
                        sendingView.setText(message.progress + "%");
                        if (message.status == EMMessage.Status.SUCCESS) {
                            sendingView.setVisibility(View.GONE);
                            timer.cancel();
                        } else if (message.status == EMMessage.Status.FAIL) {
                            sendingView.setVisibility(View.GONE);
                            activity2.showToast("send viedo error");
                            timer.cancel();
                        }
                    }
                });
            }
        }, 0, 500);
    }

    private DialogInterface.OnClickListener menuClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is the index of the tapped item in normal_message_menu; only index 0 is
            // handled.
            switch (which) {
                case 0: // Delete
                    if (adapter != null)
                        adapter.removeMessage(getPosition());
                    break;
                default:
                    break;
            }
        }
    };

    private void loadThumbnail(String localThumb, ImageView imageView, String thumbnailUrl, final EMMessage message) {
        // The cache is keyed by the local thumbnail path.
        Bitmap bitmap = ImageCache.getInstance().get(localThumb);
        if (bitmap != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // The thumbnail box is forced to a 120 dp square before the image is set.
            lp.width = DeviceInfo.dpToPx(120.0F);
            lp.height = lp.width;
            imageView.setLayoutParams(lp);
            BitmapDrawable bd = new BitmapDrawable(activity2.getResources(), bitmap);
            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= 16)
                imageView.setBackground(bd);
            else
                imageView.setBackgroundDrawable(bd);
            imageView.setClickable(true);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The body is read when tapped, so the paths passed are the message's values
                    // at that moment.
                    VideoMessageBody videoBody = (VideoMessageBody) message.getBody();
                    Intent intent = new Intent(activity2, ShowVideoActivity.class);
                    intent.putExtra("localpath", videoBody.getLocalUrl());
                    intent.putExtra("secret", videoBody.getSecret());
                    intent.putExtra("remotepath", videoBody.getRemoteUrl());
                    activity2.startActivity(intent);
                }
            });
        } else {
            // On a cache miss the task gets the local path, remote URL, view, activity, message
            // and this holder; no click handler is set here.
            new ThumbnailLoadTask().execute(localThumb, thumbnailUrl, imageView, activity2, message, this);
        }
    }
}
