package com.brivavik.cloudoor.chat.util.image;

import com.easemob.util.PathUtil;

import java.io.File;

/**
 * Where a chat image and its thumbnail live on this device: in the signed-in user's image folder,
 * under the name of the file (the thumbnail with "th" in front).
 */
public class ImageFileUtils {

    /** The local path of the image a message's file url (remote or local) names. */
    public static String getImagePath(String url) {
        if (url == null) {
            return null;
        }
        return new File(PathUtil.getInstance().getImagePath(), fileName(url)).getAbsolutePath();
    }

    /** The local path of the thumbnail of the image a url (remote or local) names. */
    public static String getThumbnailImagePath(String url) {
        if (url == null) {
            return null;
        }
        return new File(PathUtil.getInstance().getImagePath(), "th" + fileName(url)).getAbsolutePath();
    }

    private static String fileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
