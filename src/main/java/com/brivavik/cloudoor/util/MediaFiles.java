/*
 * Maps a remote media name and a type code to a local cache file and reports its path. The
 * constructor makes the audio and image directories. resolveFile builds the path, creating parent
 * directories and an empty file when they are missing. getFilePath returns that path only when the
 * file exists.
 */
package com.brivavik.cloudoor.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Local cache paths for downloaded media, laid out as
 * <storage>/brivavik/cloudoor/<audio|image>/<name>.<ext>.
 */
public class MediaFiles {

    private final String audioDir = "audio";

    private final String imageDir = "image";

    private final String[] typeDirs = { audioDir, imageDir };

    public MediaFiles() {
        for (String typeDir : typeDirs) {
            File file = new File(DeviceInfo.getStoragePath() + "/brivavik/cloudoor/" + typeDir);
            if (!file.exists()) {
                // mkdir makes only the last level, so this fails quietly if the brivavik/cloudoor
                // directory is absent; resolveFile creates that directory with mkdirs.
                file.mkdir();
            }
        }
    }

    public String getFilePath(int mediaType, String remoteFile) {
        String filePath = null;
        if (!TextUtils.isEmpty(remoteFile)) {
            File file = resolveFile(mediaType, remoteFile);
            // resolveFile creates an empty file when none exists, so a non-null result means the
            // file exists, not that anything was downloaded into it.
            if (file != null && file.exists()) {
                filePath = file.getPath();
            }
        }
        return filePath;
    }

    /**
     * Example: mediaType 1 with "abc" resolves to <storage>/brivavik/cloudoor/image/abc.png. Only
     * types 0 and 1 get a directory and extension.
     */
    private File resolveFile(int mediaType, String remoteFile) {
        StringBuilder stringBuilder = new StringBuilder();
        String storagePath = DeviceInfo.getStoragePath()+"/brivavik/cloudoor/";

        File directory = new File(storagePath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // 0 is audio, 1 is image
        switch (mediaType) {
            case 0:
                stringBuilder.append(storagePath).append(audioDir).append("/");
                break;
            case 1:
                stringBuilder.append(storagePath).append(imageDir).append("/");
                break;
            default:
                break;
        }
        File secondLevelDirectory = new File(stringBuilder.toString());
        if (!secondLevelDirectory.exists()) {
            secondLevelDirectory.mkdir();
        }

        switch (mediaType) {
            case 0:
                stringBuilder.append(remoteFile).append(".aac");
                break;
            case 1:
                stringBuilder.append(remoteFile).append(".png");
                break;
            default:
                break;
        }

        File file = new File(stringBuilder.toString());
        if (!file.exists()) {
            try {
                // Creation errors are ignored and the File is returned either way; the caller's
                // exists check decides.
                file.createNewFile();
            } catch (Exception exception) {
            }
        }
        return file;
    }
}
