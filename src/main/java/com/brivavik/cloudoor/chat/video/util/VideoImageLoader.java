/*
 * Produces video thumbnails for ImageWorker: processBitmap treats the data as a file path, grabs a
 * mini frame from the video and crops it to an imageSize square.
 */
package com.brivavik.cloudoor.chat.video.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Loads a video file's thumbnail (the data is the file's path), cut square to the image size.
 */
public class VideoImageLoader extends ImageWorker {

    private int imageSize;

    public VideoImageLoader(Context context, int imageSize) {
        super(context);
        this.imageSize = imageSize;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(String.valueOf(data), MediaStore.Images.Thumbnails.MINI_KIND);
        // With no frame, or an imageSize of 0 or less, the frame is returned uncropped (or null).
        if (frame == null || imageSize <= 0) {
            return frame;
        }
        // OPTIONS_RECYCLE_INPUT recycles the full frame once the square copy exists.
        return ThumbnailUtils.extractThumbnail(frame, imageSize, imageSize, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
