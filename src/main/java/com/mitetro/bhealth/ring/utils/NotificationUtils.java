/*
 * Posts the app's system notifications on one high-importance channel: a plain message under id 1,
 * a titled progress notification under id 3, and a call that cancels them all. Each builder makes
 * a PendingIntent that opens an activity when tapped, and auto-cancel removes the notification
 * after the tap. Posting again with the same id replaces the earlier notification instead of
 * adding another.
 */
package com.mitetro.bhealth.ring.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.ui.main.view.MainActivity;
import com.mitetro.bhealth.ui.monitor.MonitoringActivity;

public class NotificationUtils {

    public static void showNotification(Context context,String msg){
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        Intent notifyIntent;
        // Ring mode 1 sends the tap to the monitoring screen; any other mode, or no mode yet,
        // opens the main screen.
        if (BleManage.getInstance().getMegaV2Mode() != null && BleManage.getInstance().getMegaV2Mode().getMode() == 1){
            notifyIntent = new Intent(context, MonitoringActivity.class);
        }else {
            notifyIntent = new Intent(context, MainActivity.class);
        }
        PendingIntent notifyPendingIntent;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added;
        // older releases take no flags.
        if (Build.VERSION.SDK_INT >= 31) {
            notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        } else {
            notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
        }

        // Channels exist only from API 26, and creating the same channel id again on later calls
        // does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.mitetro.bhealth", context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            managerCompat.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context,"com.mitetro.bhealth")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentText(msg)
                .setAutoCancel(true);
        notification.setContentIntent(notifyPendingIntent);
        // Every plain message shares id 1, so a new alert replaces the previous one.
        managerCompat.notify(1,notification.build());
    }


    /**
     * 显示带标题和进度的通知
     */
    public static void showNotificationWithTitle(Context context,String title,String msg, int progress) {
        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        Intent notifyIntent;
        // Always opens the main screen, unlike showNotification, which picks the screen by ring
        // mode.
        notifyIntent = new Intent(context, MainActivity.class);
        PendingIntent notifyPendingIntent;
        if (Build.VERSION.SDK_INT >= 31) {
            notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        } else {
            notifyPendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.mitetro.bhealth", context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH);
            managerCompat.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context,"com.mitetro.bhealth")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(msg)
                .setProgress(100,progress,false)
                .setAutoCancel(true);
        notification.setContentIntent(notifyPendingIntent);
        // Id 3 keeps this apart from the plain message at id 1; repeat calls update it in place as
        // progress rises.
        managerCompat.notify(3,notification.build());
    }

    /**
     * 取消所有通知
     * @param context
     */
    public static void cancelAllNotification(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, ids 1 and 3 included.
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
