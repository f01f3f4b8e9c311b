/*
 * Keeps one status-bar notification for new chat messages and plays a throttled alert. Each entry
 * point ends in playNotificationAlert. onNewMessage, onNewMessages and notifyBackground also post
 * through sendNotification, while notifyChat first clears the counts and cancels the notification.
 * sendNotification grows a running count of messages and distinct senders that appears in the
 * content text. init must run first, since every path that notifies or alerts reads context. The
 * public methods are synchronized, so the counts and the alert time change under one lock.
 */
package com.brivavik.cloudoor.chat.core.model;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EasyUtils;
import com.brivavik.cloudoor.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Tells the user of new chat messages: a notification in the status bar and an alert (sound or
 * vibration). The texts, icon and launch intent come from the NotificationProvider where it gives
 * them.
 */
public class ChatMessageHandler {

    /**
     * What the app puts in a new-message notification; a null text (or a 0 icon) takes the
     * handler's own.
     */
    public interface NotificationProvider {
        String getTickerText(EMMessage message);

        int getSmallIcon(EMMessage message);

        String getTitle(EMMessage message);

        /**
         * Receives the running counts: distinct senders and messages since the last reset.
         */
        String getContentText(EMMessage message, int fromUsersNum, int messageNum);

        Intent getLaunchIntent(EMMessage message);
    }

    /**
     * One fixed id, so each post replaces the previous notification instead of adding another; it
     * also serves as the PendingIntent request code.
     */
    private static final int NOTIFICATION_ID = 341;
    private static final String CHANNEL_ID = "chat_messages";
    /** Alerts closer together than this are skipped. */
    private static final long ALERT_INTERVAL = 1000;

    protected Context context;
    protected NotificationProvider notificationInfoProvider;

    /**
     * Counted since the last reset: a sender seen twice adds once to fromUsers, while notifyCount
     * grows with every message.
     */
    private final Set<String> fromUsers = new HashSet<String>();
    private int notifyCount;
    private long lastAlertTime;
    /**
     * Created on the first audible alert and reused afterwards.
     */
    private Ringtone ringtone;

    public ChatMessageHandler() {
    }

    public void init(Context context, NotificationProvider provider) {
        this.context = context;
        this.notificationInfoProvider = provider;
    }

    /** A new message while no chat screen is open: notify and alert. */
    public synchronized void onNewMessage(EMMessage message) {
        sendNotification(message, EasyUtils.isAppRunningForeground(context));
        playNotificationAlert(message);
    }

    /** Messages that came in while signed out: one notification for the last, one alert. */
    public synchronized void onNewMessages(List<EMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // Example: three messages from two senders add 3 to notifyCount and two names. The
        // decrement below and sendNotification's own increment for the last message leave the
        // count at 3.
        for (EMMessage message : messages) {
            fromUsers.add(message.getFrom());
            notifyCount++;
        }
        EMMessage last = messages.get(messages.size() - 1);
        notifyCount--;
        sendNotification(last, EasyUtils.isAppRunningForeground(context));
        playNotificationAlert(last);
    }

    /** A new message in the chat on screen: only an alert; the counts start again. */
    public synchronized void notifyChat(EMMessage message) {
        resetNotificationCount();
        playNotificationAlert(message);
    }

    /** A new message for another chat than the one on screen: a quiet notification and an alert. */
    public synchronized void notifyBackground(EMMessage message) {
        sendNotification(message, true);
        playNotificationAlert(message);
    }

    /**
     * Posts (or updates) the new-message notification; in the foreground it comes without a
     * ticker.
     */
    public synchronized void sendNotification(EMMessage message, boolean isForeground) {
        fromUsers.add(message.getFrom());
        notifyCount++;
        NotificationProvider provider = notificationInfoProvider;
        String ticker = provider == null ? null : provider.getTickerText(message);
        // Default ticker: the sender's nickname (or id) and a digest of the message.
        if (ticker == null) {
            ticker = context.getString(R.string.chat_notify_ticker, senderName(message), digest(message));
        }
        int icon = provider == null ? 0 : provider.getSmallIcon(message);
        if (icon == 0) {
            // The icon falls back to the app's icon, then to the platform chat icon when the app
            // has none.
            icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                    : android.R.drawable.stat_notify_chat;
        }
        String title = provider == null ? null : provider.getTitle(message);
        if (title == null) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String content = provider == null ? null : provider.getContentText(message, fromUsers.size(), notifyCount);
        if (content == null) {
            content = context.getString(R.string.chat_notify_content, fromUsers.size(), notifyCount);
        }
        Intent intent = provider == null ? null : provider.getLaunchIntent(message);
        if (intent == null) {
            // Without a provider intent the app's launcher intent is used; if that is null too,
            // the notification gets no tap action.
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // From Android 8 a channel is required. Creating it on every post keeps an existing
            // channel with the same id, updating at most its name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.chat_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (!isForeground) {
            builder.setTicker(ticker);
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_UPDATE_CURRENT lets the latest intent's extras replace the older ones under the
            // same request code. FLAG_IMMUTABLE is required for PendingIntents from Android 12.
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /** The phone's notification sound (or a vibration in vibrate mode), at most once a second. */
    public synchronized void playNotificationAlert(EMMessage message) {
        long now = System.currentTimeMillis();
        // Throttle example: after an alert at 1000 ms, one at 1500 ms is skipped. lastAlertTime is
        // set before the ringer check, so an alert in silent mode still starts the one-second
        // window.
        if (now - lastAlertTime < ALERT_INTERVAL) {
            return;
        }
        lastAlertTime = now;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getRingerMode();
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // Starts at once, vibrates 180 ms, pauses 80 ms, vibrates 120 ms; -1 means no
                // repeat.
                vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
            }
            return;
        }
        if (ringtone == null) {
            ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        // A sound already playing is not restarted; with no default notification sound the alert
        // stays silent.
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
    }

    /**
     * Clears both counts and removes the posted notification, so the next post starts again from
     * one message.
     */
    private void resetNotificationCount() {
        fromUsers.clear();
        notifyCount = 0;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    private static String senderName(EMMessage message) {
        try {
            // The nickname comes from the message's userInfo JSON attribute; any exception there
            // falls back to the sender id.
            return message.getJSONObjectAttribute("userInfo").getString("nickname");
        } catch (Exception e) {
            return message.getFrom();
        }
    }

    private String digest(EMMessage message) {
        // Text messages show their own text, other known types a short label, and any other type a
        // generic line.
        switch (message.getType()) {
            case TXT:
                return ((TextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return context.getString(R.string.picture);
            case VOICE:
                return context.getString(R.string.voice);
            case VIDEO:
                return context.getString(R.string.video);
            case LOCATION:
                return context.getString(R.string.location_prefix);
            default:
                return context.getString(R.string.you_got_a_message);
        }
    }
}
