/*
 * Checks for app updates through the Umeng update agent and, once a download succeeds, starts
 * installing it. create stores a context and a mode in static fields that checkUpdate and
 * showMessageDialog then read, so create must be called before checkUpdate. The update dialog is
 * shown whenever an update exists. Messages for no update, no Wi-Fi or a timeout appear only in
 * MANUAL mode.
 */
package com.brivavik.cloudoor.util;

import android.content.Context;
import android.content.DialogInterface;

import com.brivavik.cloudoor.R;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class UpdateHelper {
    /**
     * Static and written by every create call, so the latest create decides the context and mode
     * for all later checks.
     */
    private static Context context;
    private static int mode;

    public static class UpdateMode {
        public static final int AUTO = 1;
        public static final int MANUAL = 2;
    }

    /**
     * The returned instance holds no state of its own; its only effect is to overwrite the two
     * static fields.
     */
    private UpdateHelper(Context context, int mode) {
        UpdateHelper.context = context;
        UpdateHelper.mode = mode;
    }

    public static UpdateHelper create(Context context, int mode) {
        return new UpdateHelper(context, mode);
    }

    public static void checkUpdate() {
        UmengUpdateAgent.update(context);
        // Automatic popup is off, so the listener decides what to show and status 0 opens the
        // update dialog explicitly.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int status, UpdateResponse response) {
                // Statuses other than 0 to 3 fall through without any dialog, in either mode.
                switch (status) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(context, response);
                        break;
                    case 1: // has no update
                        if (mode == UpdateMode.MANUAL) {
                            showMessageDialog(R.string.latest_version_now);
                        }
                        break;
                    case 2: // none wifi
                        if (mode == UpdateMode.MANUAL) {
                            showMessageDialog(R.string.update_only_in_wifi);
                        }
                        break;
                    case 3: // time out
                        if (mode == UpdateMode.MANUAL) {
                            showMessageDialog(R.string.get_update_timeout);
                        }
                        break;
                }
            }
        });
        UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
            @Override
            public void OnDownloadStart() {
            }

            @Override
            public void OnDownloadUpdate(int progress) {
            }

            @Override
            public void OnDownloadEnd(int result, String file) {
                // Installation starts only when the download ends successfully with a file path.
                if (result != 1 || file == null) {
                    return;
                }
                File file2 = new File(file);
                UmengUpdateAgent.startInstall(context, file2);
            }
        });
    }

    /**
     * Builds a dialog with one confirm button whose handler does nothing, and stops a touch
     * outside from closing it, so the user dismisses it through the button.
     */
    private static void showMessageDialog(int messageId) {
        android.support.v7.app.AlertDialog dialog = DialogUtils.showResDialogSimple(context, messageId, R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
