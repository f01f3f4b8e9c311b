/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): the folders the signed-in user's chat files
 * live in (images, voice, video), under the app's files folder. EMChatManager sets them at login.
 */
package com.easemob.util;

import android.content.Context;

import java.io.File;

public class PathUtil {

    private static final PathUtil INSTANCE = new PathUtil();

    private File imagePath = new File(System.getProperty("java.io.tmpdir"), "chat/image");
    private File voicePath = new File(System.getProperty("java.io.tmpdir"), "chat/voice");
    private File videoPath = new File(System.getProperty("java.io.tmpdir"), "chat/video");

    public static PathUtil getInstance() {
        return INSTANCE;
    }

    /** Points the folders at user's own, under the app's files folder, and makes them. */
    public synchronized void initDirs(String user, Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File userDir = new File(new File(base, "chat"), user);
        imagePath = new File(userDir, "image");
        voicePath = new File(userDir, "voice");
        videoPath = new File(userDir, "video");
        imagePath.mkdirs();
        voicePath.mkdirs();
        videoPath.mkdirs();
    }

    public synchronized File getImagePath() {
        return imagePath;
    }

    public synchronized File getVoicePath() {
        return voicePath;
    }

    public synchronized File getVideoPath() {
        return videoPath;
    }
}
