/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): an image message's body.
 */
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends FileMessageBody {

    String thumbnailUrl;

    ImageMessageBody() {
    }

    public ImageMessageBody(File imageFile) {
        super(imageFile);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    @Override
    MessageBody copy() {
        ImageMessageBody copy = copyFileFields(new ImageMessageBody());
        copy.thumbnailUrl = thumbnailUrl;
        return copy;
    }

    @Override
    public String toString() {
        return "image:" + fileName;
    }
}
