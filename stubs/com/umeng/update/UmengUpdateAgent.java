/*
 * Stand-in for Umeng update (com.umeng.update.UmengUpdateAgent), which can't be had here. The
 * latest version comes from settings: the system property "umeng.update.version" holds its
 * versionCode and "umeng.update.file" the file to fetch (a local file). A check answers status 0
 * with an UpdateResponse carrying that version when it is newer than the installed versionCode,
 * 1 otherwise; as with the real SDK the answer comes later on the main thread, to the listener
 * set by then. The update dialog's confirm copies the file into the app's cache dir, reporting
 * start, progress and end (1 done, 0 failed) to the download listener.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UmengUpdateAgent {
    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;

    public static void update(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String latest = System.getProperty("umeng.update.version");
                if (latest != null && Integer.parseInt(latest) > installedVersion(context)) {
                    updateListener.onUpdateReturned(0, new UpdateResponse(latest));
                } else {
                    updateListener.onUpdateReturned(1, null);
                }
            }
        });
    }

    private static int installedVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app turns the auto popup off before the answer comes: the answer goes to its listener. */
    public static void setUpdateAutoPopup(boolean popup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    public static void showUpdateDialog(final Context context, UpdateResponse response) {
        new AlertDialog.Builder(context)
                .setTitle("Update")
                .setMessage("Version " + response.version + " is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(context, new File(System.getProperty("umeng.update.file")));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    private static void download(Context context, File source) {
        File target = new File(context.getCacheDir(), source.getName());
        downloadListener.OnDownloadStart();
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                downloadListener.OnDownloadUpdate((int) (done * 100 / source.length()));
            }
        } catch (IOException e) {
            downloadListener.OnDownloadEnd(0, target.getPath());
            return;
        }
        downloadListener.OnDownloadEnd(1, target.getPath());
    }

    public static void startInstall(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
