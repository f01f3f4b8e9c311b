/*
 * Stand-in for the Easemob chat SDK (com.easemob.*): the body of a message that carries a file
 * (image, voice, video). The sender's file is uploaded to the relay (remoteUrl, secret); the
 * receiver's copy is downloaded to localUrl, reporting to the download callback.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;

public abstract class FileMessageBody extends MessageBody {

    String fileName;
    String localUrl;
    String remoteUrl;
    String secret;
    EMCallBack downloadCallback;
    boolean downloaded;

    FileMessageBody() {
    }

    FileMessageBody(File file) {
        fileName = file.getName();
        localUrl = file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getSecret() {
        return secret;
    }

    /** Told of the download of a received file; told at once if it is already downloaded. */
    public void setDownloadCallback(EMCallBack callback) {
        EMCallBack done = null;
        synchronized (this) {
            downloadCallback = callback;
            if (downloaded) {
                done = callback;
            }
        }
        if (done != null) {
            done.onSuccess();
        }
    }

    synchronized EMCallBack getDownloadCallback() {
        return downloadCallback;
    }

    /** Copies the fields every file body shares into a copy for the other side. */
    <T extends FileMessageBody> T copyFileFields(T copy) {
        copy.fileName = fileName;
        copy.localUrl = localUrl;
        copy.remoteUrl = remoteUrl;
        copy.secret = secret;
        return copy;
    }
}
