/*
 * Posts and cancels status bar notifications that open a given activity when tapped. The four show
 * methods build the same auto-cancelling notification and differ in two ways. showNotification and
 * showNotificationWithResources take an intent action and default flags, while
 * showActivityNotification and showResourceNotification add FLAG_ACTIVITY_NEW_TASK and use
 * DEFAULT_ALL. The WithResources and Resource variants resolve the title and text from string
 * resources. Posting again with the same id replaces the earlier notification, and the cancel
 * methods remove notifications by id or all at once.
 */
package com.brivavik.cloudoor.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;

public class NotificationHelper {

    /**
     * Two distinct ids let two notifications show side by side, while reusing one id replaces the
     * notification under it.
     */
    public static final int NOTIFY_ID_PRIMARY = 0x1;

    public static final int NOTIFY_ID_SECONDARY = 0x2;

    public static final String ACTION_IN_DOOR_REGION = "com.brivavik.cloudoor.IN_DOOR_REGION";

    public static void showNotification(Context context, Class notifyActivity, String intentAction, int defaults, int notificationId, int icon,
            String title, String intro) {
        Intent intent = new Intent(context, notifyActivity);
        intent.setAction(intentAction);
        // Request code 0 with FLAG_UPDATE_CURRENT means calls with the same activity and action
        // share one PendingIntent, updated in place rather than duplicated.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        builder.setSmallIcon(icon);
        builder.setContentTitle(title);
        builder.setContentText(intro);
        // Tapping the notification removes it.
        builder.setAutoCancel(true);
        builder.setContentIntent(pIntent);
        // defaults is a bit mask of Notification.DEFAULT_ values, e.g. DEFAULT_SOUND |
        // DEFAULT_VIBRATE, or 0 for none.
        builder.setDefaults(defaults);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }

    public static void showNotificationWithResources(Context context, Class notifyActivity, String intentAction, int defaults, int notificationId, int icon,
            @StringRes int title, @StringRes int intro) {
        Intent intent = new Intent(context, notifyActivity);
        intent.setAction(intentAction);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        builder.setSmallIcon(icon);
        // Resource ids are resolved now with the given context, so the text is fixed at posting
        // time.
        builder.setContentTitle(context.getString(title));
        builder.setContentText(context.getString(intro));
        builder.setAutoCancel(true);
        builder.setContentIntent(pIntent);
        builder.setDefaults(defaults);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }

    public static void showActivityNotification(Context context, Class notifyActivity, int notificationId, int icon, String title, String intro) {
        Intent intent = new Intent(context, notifyActivity);
        // NEW_TASK allows the activity to be started from a context that is not an activity, such
        // as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        builder.setSmallIcon(icon);
        builder.setContentTitle(title);
        builder.setContentText(intro);
        builder.setAutoCancel(true);
        builder.setContentIntent(pIntent);
        // Sound, vibration and lights all use the system defaults here, with no parameter to
        // change them.
        builder.setDefaults(Notification.DEFAULT_ALL);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }

    public static void showResourceNotification(Context context, Class notifyActivity, int notificationId, int icon, @StringRes int title,
            @StringRes int intro) {
        Intent intent = new Intent(context, notifyActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
        builder.setSmallIcon(icon);
        builder.setContentTitle(context.getString(title));
        builder.setContentText(context.getString(intro));
        builder.setAutoCancel(true);
        builder.setContentIntent(pIntent);
        builder.setDefaults(Notification.DEFAULT_ALL);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }

    public static void cancelAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, whichever method and id created it.
        manager.cancelAll();
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Has no effect if no notification with this id is currently shown.
        manager.cancel(notificationId);
    }
}
