/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): a video message's body: the video file, its
 * thumbnail image, its length in seconds and its size in bytes.
 */
package com.easemob.chat;

import java.io.File;

public class VideoMessageBody extends FileMessageBody {

    String localThumb;
    String thumbnailUrl;
    int length;
    long fileLength;

    VideoMessageBody() {
    }

    public VideoMessageBody(File videoFile, String thumbPath, int length, long fileLength) {
        super(videoFile);
        this.localThumb = thumbPath;
        this.length = length;
        this.fileLength = fileLength;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getLength() {
        return length;
    }

    @Override
    MessageBody copy() {
        VideoMessageBody copy = copyFileFields(new VideoMessageBody());
        copy.localThumb = localThumb;
        copy.thumbnailUrl = thumbnailUrl;
        copy.length = length;
        copy.fileLength = fileLength;
        return copy;
    }

    @Override
    public String toString() {
        return "video:" + fileName + "," + length + "s";
    }
}
