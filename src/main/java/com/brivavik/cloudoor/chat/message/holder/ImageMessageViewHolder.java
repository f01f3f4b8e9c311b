/*
 * Shows an image message in chat. While a download is in progress, bind shows a spinner and
 * percentage text and rebinds the row when the SDK reports success. Once the image is available
 * locally, it displays the thumbnail: a cached bitmap is sized to fit a roughly 120 dp box and set
 * as the view's background, with a tap handler that opens the full image. A cache miss is handed
 * to ImageLoadTask. Long-pressing the picture offers the standard menu, where item 0 deletes the
 * message.
 */
package com.brivavik.cloudoor.chat.message.holder;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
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

/**
 * @description: 图片消息viewholder
 *
 */
public class ImageMessageViewHolder extends UserAvatarViewHolder {
    private ImageView pictureIv;
    private ProgressBar loadingPb;
    private TextView loadingTv;
    private ChatActivity activity;

    private DialogInterface.OnClickListener menuListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    if (adapter != null) {
                        adapter.removeMessage(getAdapterPosition());
                    }
                    break;
            }
        }
    };

    public ImageMessageViewHolder(ChatActivity activity, View v, ChatMessageAdapter adapter) {
        super(v, adapter);
        this.activity = activity;
        setupLongClickMenu(pictureIv, R.array.normal_message_menu, menuListener);
    }

    @Override
    protected void initViews(View v) {
        pictureIv = (ImageView) v.findViewById(R.id.picture_iv);
        loadingPb = (ProgressBar) v.findViewById(R.id.loading_pb);
        loadingTv = (TextView) v.findViewById(R.id.loading_tv);
    }

    @Override
    public void bind(EMMessage message) {
        super.bind(message);
        // In-progress messages get the failure placeholder first, so the recycled view shows no
        // stale picture while the download callback is pending.
        if (message.status == EMMessage.Status.INPROGRESS) {
            pictureIv.setBackgroundResource(R.drawable.chat_icon_load_image_fail);
            downloadImage(message);
        } else {
            loadingPb.setVisibility(View.GONE);
            loadingTv.setVisibility(View.GONE);
            pictureIv.setBackgroundResource(R.drawable.chat_icon_load_image_fail);
            // The body must be an ImageMessageBody; a thumbnail is attempted only when a local URL
            // is set, otherwise only the placeholder remains.
            ImageMessageBody chatBody = (ImageMessageBody) message.getBody();
            if (chatBody.getLocalUrl() != null) {
                // Both paths are derived by ImageFileUtils from the remote and thumbnail URLs, not
                // from the local URL checked above.
                String defaultImageUrl = ImageFileUtils.getImagePath(chatBody.getRemoteUrl());
                String thumbnailUrl = ImageFileUtils.getThumbnailImagePath(chatBody.getThumbnailUrl());
                showThumbnail(thumbnailUrl, pictureIv, defaultImageUrl, chatBody.getRemoteUrl(), message);
            }
        }
    }

    /**
     * Only registers a download callback on the body and does not start a transfer itself; every
     * callback posts its view changes through runOnUiThread.
     */
    private void downloadImage(EMMessage message) {
        FileMessageBody fileMessageBody = (FileMessageBody) message.getBody();
        if (loadingPb != null) {
            loadingPb.setVisibility(View.VISIBLE);
        }
        if (loadingTv != null) {
            loadingTv.setVisibility(View.VISIBLE);
        }
        fileMessageBody.setDownloadCallback(new EMCallBack() {
            @Override
            public void onError(int code, String message) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        loadingPb.setVisibility(View.GONE);
                        loadingTv.setVisibility(View.GONE);
                        pictureIv.setBackgroundResource(R.drawable.chat_icon_load_image_fail);
                    }
                });
            }

            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (message.getType() == EMMessage.Type.IMAGE) {
                            loadingPb.setVisibility(View.GONE);
                            loadingTv.setVisibility(View.GONE);
                        }
                        // Rebinding the row reruns bind, which takes the display branch if the
                        // message is no longer INPROGRESS.
                        adapter.notifyItemChanged(getAdapterPosition());
                    }
                });
            }

            @Override
            public void onProgress(final int percent, String arg1) {
                if (message.getType() == EMMessage.Type.IMAGE) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // The percent is shown as plain text, e.g. 42 becomes "42%".
                            loadingTv.setText(percent + "%");
                        }
                    });
                }
            }
        });
    }

    /**
     * @param thumbernailPath 缩略图地址
     * @return always true
     */
    private boolean showThumbnail(final String thumbernailPath, ImageView iv, final String localFullSizePath,
                                  final String remoteDir, final EMMessage message) {
        // first check if the thumbnail image already loaded into cache
        Bitmap bitmap = ImageCache.getInstance().get(thumbernailPath);
        // On a cache hit the view is scaled to the bitmap's aspect ratio; the layout params cast
        // requires the ImageView's parent to be a RelativeLayout.
        if (bitmap != null) {
            // thumbnail image is already loaded, reuse the bitmap
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
            // Landscape fixes the width at 120 dp and divides by the aspect ratio: a 400x200
            // bitmap gives c = 2, so if dpToPx returns 360 the height is 180. Portrait fixes the
            // height at 115 dp instead: 200x400 with a 345 px height gives width 172. Square
            // bitmaps get 120 dp on both sides.
            if (width > height) {
                params.width = DeviceInfo.dpToPx(120f);
                float c = (float) width / (float) height;
                params.height = (int) (params.width / c);
            } else if (width < height) {
                params.height = DeviceInfo.dpToPx(115f);
                float c = (float) height / (float) width;
                params.width = (int) (params.height / c);
            } else {
                params.width = DeviceInfo.dpToPx(120f);
                params.height = params.width;
            }
            iv.setLayoutParams(params);
            BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), bitmap);
            // setBackground exists only from API 16; older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                iv.setBackground(drawable);
            } else {
                iv.setBackgroundDrawable(drawable);
            }
            iv.setClickable(true);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (thumbernailPath != null) {
                        // The full-size local file is preferred; if it is absent, the viewer gets
                        // the remote URL instead, always as a single-item list opened at index 0.
                        File file = new File(localFullSizePath);
                        if (file.exists()) {
                            ArrayList<String> localImageUrls = new ArrayList<String>();
                            localImageUrls.add(localFullSizePath);
                            BrowseImageActivity.launch(activity, localImageUrls, 0);
                        } else {
                            ArrayList<String> remoteImageUrls = new ArrayList<String>();
                            remoteImageUrls.add(remoteDir);
                            BrowseImageActivity.launch(activity, remoteImageUrls, 0);
                        }
                        // Received messages are acknowledged as read on first view; isAcked is set
                        // before the SDK call, so a failing ack is not retried on later taps.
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
            // On a cache miss, loading and display are handed to ImageLoadTask with the same
            // paths, message and view, plus the chat type and activity.
            new ImageLoadTask().execute(thumbernailPath, localFullSizePath, remoteDir, message.getChatType(), iv,
                    activity, message);
        }
        return true;
    }
}
