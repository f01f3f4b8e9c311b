package com.brivavik.cloudoor.chat.core.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EMLog;
import com.brivavik.cloudoor.chat.core.model.ChatMessageHandler;
import com.brivavik.cloudoor.chat.core.model.ChatSettings;
import com.brivavik.cloudoor.chat.receiver.CallReceiver;

/**
 * The app's one chat helper (CloudoorChatHelper extends it): starts the chat SDK with the app
 * (onInit, called once from the application), keeps the settings and the new-message notifier,
 * listens to the connection and takes incoming calls through CallReceiver.
 */
public abstract class BaseChatHelper {

    private static final String TAG = "BaseChatHelper";

    private static BaseChatHelper instance;

    protected Context appContext;
    protected ChatSettings settings;
    protected ChatMessageHandler notifier;

    /** Set while a video call screen is open. */
    public boolean inVideoCall;

    private boolean inited;

    protected BaseChatHelper() {
        instance = this;
    }

    public static BaseChatHelper getInstance() {
        return instance;
    }

    /**
     * Starts the chat SDK in the app's main process; answers false (and does nothing) in any other
     * process or when already started.
     */
    public synchronized boolean onInit(Context context) {
        if (inited) {
            return false;
        }
        appContext = context.getApplicationContext();
        settings = createSettings();
        String processName = currentProcessName();
        if (processName != null && !processName.equals(settings.getAppProcessName())) {
            return false;
        }
        EMChat.getInstance().init(appContext);
        initOptions();
        notifier = createNotifier();
        notifier.init(appContext, getNotificationInfoProvider());
        initListeners();
        inited = true;
        return true;
    }

    public ChatSettings getSettings() {
        return settings;
    }

    public ChatMessageHandler getNotifier() {
        return notifier;
    }

    public boolean isLoggedIn() {
        return EMChat.getInstance().isLoggedIn();
    }

    /** The stand-in SDK has no switches of its own; the settings are logged in debug mode. */
    protected void initOptions() {
        if (settings.isDebugMode()) {
            EMLog.d(TAG, "chat options: useRoster=" + settings.getUseRoster());
        }
    }

    /** Listens to the chat connection and registers CallReceiver for incoming calls. */
    protected void initListeners() {
        EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected(int errorCode) {
                if (errorCode == EMError.USER_REMOVED) {
                    onCurrentAccountRemoved();
                } else if (errorCode == EMError.CONNECTION_CONFLICT) {
                    onConnectionConflict();
                }
            }
        });
        IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction());
        if (Build.VERSION.SDK_INT >= 33) {
            appContext.registerReceiver(new CallReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(new CallReceiver(), filter);
        }
    }

    protected ChatMessageHandler.NotificationProvider getNotificationInfoProvider() {
        return null;
    }

    /** The same account signed in on another device. */
    protected void onConnectionConflict() {
    }

    /** The account was removed on the server. */
    protected void onCurrentAccountRemoved() {
    }

    protected abstract ChatSettings createSettings();

    protected ChatMessageHandler createNotifier() {
        return new ChatMessageHandler();
    }

    /** Signs out of chat. */
    public void logout(EMCallBack callback) {
        EMChatManager.getInstance().logout();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private String currentProcessName() {
        ActivityManager manager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
