/*
 * doInBackground copies its arguments into fields because onPostExecute, which runs later on the
 * UI thread, needs the view, the activity, the message and the paths. A null result at any step
 * leaves the view untouched and caches nothing. decodeScaled and save are package-level helpers
 * that ThumbnailLoadTask also calls.
 */
package com.brivavik.cloudoor.chat.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.brivavik.cloudoor.activity.BrowseImageActivity;
import com.brivavik.cloudoor.chat.util.image.ImageCache;
import com.brivavik.cloudoor.util.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads an image message's thumbnail off the main thread: from the thumbnail file, or made from
 * the full-size image (local, else the one the remote path names) and saved as the thumbnail.
 * Then it is cached and shown on the view, which opens the image when tapped.
 * Parameters: thumbnail path, local full-size path, remote path, ChatType, ImageView, Activity,
 * EMMessage.
 */
public class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

    /** The longer side of a thumbnail, in dp. */
    private static final int THUMB_SIZE_DP = 120;

    private String thumbnailPath;
    private String localFullSizePath;
    private String remotePath;
    private ImageView imageView;
    private Activity activity;
    private EMMessage message;

    @Override
    protected Bitmap doInBackground(Object... args) {
        thumbnailPath = (String) args[0];
        localFullSizePath = (String) args[1];
        remotePath = (String) args[2];
        imageView = (ImageView) args[4];
        activity = (Activity) args[5];
        message = (EMMessage) args[6];
        // Without a thumbnail path there is nowhere to read or save, so nothing loads.
        if (thumbnailPath == null) {
            return null;
        }
        if (new File(thumbnailPath).exists()) {
            // An existing thumbnail is decoded as it is, without rescaling.
            return BitmapFactory.decodeFile(thumbnailPath);
        }
        // The local full-size file wins; the remote path is used only when it also names an
        // existing file.
        String source = localFullSizePath != null && new File(localFullSizePath).exists() ? localFullSizePath
                : remotePath != null && new File(remotePath).exists() ? remotePath : null;
        if (source == null) {
            return null;
        }
        Bitmap thumbnail = decodeScaled(source, DeviceInfo.dpToPx(THUMB_SIZE_DP));
        if (thumbnail != null) {
            save(thumbnail, thumbnailPath);
        }
        return thumbnail;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Cached under the thumbnail path, the same key the bitmap was saved under.
        ImageCache.getInstance().put(thumbnailPath, bitmap);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int max = DeviceInfo.dpToPx(THUMB_SIZE_DP);
        // The longer side gets the full size and the other keeps the ratio. With max 240 px, a
        // 240×144 bitmap gives 240 wide by 144 high, and a 144×240 one gives 144 wide by 240 high.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            params.width = max;
            params.height = max * bitmap.getHeight() / bitmap.getWidth();
        } else {
            params.height = max;
            params.width = max * bitmap.getWidth() / bitmap.getHeight();
        }
        imageView.setLayoutParams(params);
        imageView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> images = new ArrayList<String>();
                images.add(localFullSizePath != null && new File(localFullSizePath).exists()
                        ? "file://" + localFullSizePath : remotePath);
                BrowseImageActivity.launch(activity, images, 0);
                // Tapping a received, unacked image sends one read receipt. isAcked is set first,
                // so later taps skip it even if the ack throws.
                if (message != null && message.direct == EMMessage.Direct.RECEIVE && !message.isAcked) {
                    message.isAcked = true;
                    try {
                        EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /** The image at path, scaled so its longer side is at most maxSize. */
    static Bitmap decodeScaled(String path, int maxSize) {
        // Works in three steps: a bounds-only read, a decode with a power-of-two sample size that
        // keeps the longer side at or above maxSize, then an exact scale. Example: 1000 px with
        // maxSize 240; 500 and 250 are both ≥ 240, so inSampleSize reaches 4, and 125 is not. The
        // ~250 px decode is scaled by 240/250, so 250×150 becomes 240×144.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side <= maxSize) {
            return bitmap;
        }
        // Integer arithmetic keeps the ratio, rounding each side down.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / side,
                bitmap.getHeight() * maxSize / side, true);
    }

    static void save(Bitmap bitmap, String path) {
        File file = new File(path);
        // Creates missing folders first. A write failure is only logged, and the caller still
        // returns the bitmap.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
