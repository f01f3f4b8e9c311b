/*
 * doInBackground tries the local thumbnail first, otherwise fetches the url into the local path.
 * It decodes the result at thumbnail size and writes it back. onPostExecute caches the bitmap and,
 * only while the row is still bound, sizes the view and sets the tap action. The arguments are
 * kept in fields for that UI-thread step, and the decoding and saving come from ImageLoadTask.
 */
package com.brivavik.cloudoor.chat.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VideoMessageBody;
import com.brivavik.cloudoor.chat.activity.ShowVideoActivity;
import com.brivavik.cloudoor.chat.util.image.ImageCache;
import com.brivavik.cloudoor.util.DeviceInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads a video message's thumbnail off the main thread: from the local thumbnail file, or from
 * the thumbnail the url names (saved as the local one). Then it is cached and shown as a square
 * on the view, which plays the video when tapped; unless the row (the holder) has gone.
 * Parameters: local thumbnail path, thumbnail url, ImageView, Activity, EMMessage, the row's
 * ViewHolder.
 */
public class ThumbnailLoadTask extends AsyncTask<Object, Void, Bitmap> {

    /**
     * Same size as ImageLoadTask's, so image and video thumbnails share one scale.
     */
    private static final int THUMB_SIZE_DP = 120;

    private String localThumb;
    private ImageView imageView;
    private Activity activity;
    private EMMessage message;
    private RecyclerView.ViewHolder holder;

    @Override
    protected Bitmap doInBackground(Object... args) {
        localThumb = (String) args[0];
        String thumbnailUrl = (String) args[1];
        imageView = (ImageView) args[2];
        activity = (Activity) args[3];
        message = (EMMessage) args[4];
        holder = (RecyclerView.ViewHolder) args[5];
        int size = DeviceInfo.dpToPx(THUMB_SIZE_DP);
        if (localThumb != null && new File(localThumb).exists()) {
            // A local thumbnail is decoded scaled but not saved again.
            return ImageLoadTask.decodeScaled(localThumb, size);
        }
        // If the url is not already a local file and a local path exists, the url is downloaded
        // there. On success thumbnailUrl points at the local copy, so the next step decodes it.
        if (thumbnailUrl != null && !new File(thumbnailUrl).exists() && localThumb != null
                && download(thumbnailUrl, localThumb)) {
            thumbnailUrl = localThumb;
        }
        if (thumbnailUrl != null && new File(thumbnailUrl).exists()) {
            // The scaled image overwrites the local thumbnail as JPEG, also when it came from the
            // download. When the url is neither a file nor downloadable, nothing loads.
            Bitmap bitmap = ImageLoadTask.decodeScaled(thumbnailUrl, size);
            if (bitmap != null && localThumb != null) {
                ImageLoadTask.save(bitmap, localThumb);
            }
            return bitmap;
        }
        return null;
    }

    /**
     * Streams the url to path in 8 KB chunks and returns true only after the whole body is written
     * and the file is closed.
     */
    private static boolean download(String url, String path) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new URL(url).openStream();
            new File(path).getParentFile().mkdirs();
            out = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            // out is nulled after a clean close, so finally deletes the file only when the copy
            // failed part way.
            out = null;
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                    new File(path).delete();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The bitmap is cached before the row check, so it is kept even when the view is not
        // updated.
        ImageCache.getInstance().put(localThumb, bitmap);
        // NO_POSITION means the holder is no longer bound to an adapter item, so its view is left
        // alone.
        if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Video thumbnails are shown as a fixed square whatever the bitmap's ratio.
        params.width = DeviceInfo.dpToPx(THUMB_SIZE_DP);
        params.height = params.width;
        imageView.setLayoutParams(params);
        imageView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap hands ShowVideoActivity the local path, the secret and the remote url
                // from the message's video body.
                VideoMessageBody body = (VideoMessageBody) message.getBody();
                Intent intent = new Intent(activity, ShowVideoActivity.class);
                intent.putExtra("localpath", body.getLocalUrl());
                intent.putExtra("secret", body.getSecret());
                intent.putExtra("remotepath", body.getRemoteUrl());
                activity.startActivity(intent);
            }
        });
    }
}
