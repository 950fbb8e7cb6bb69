package com.lanlarex.tiyatir.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.lanlarex.tiyatir.R;

/**
 * Gives the notification manager with the "subat_02" channel, on which the player's foreground
 * notification is posted, created on API 26+.
 */
public class SPNotification extends ContextWrapper {
    private NotificationManager mManager;

    public SPNotification(Context base) {
        super(base);
        // Notification channels exist only from API 26 (O). Creating a channel whose id already
        // exists keeps that channel and its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance: the player notification is updated often and must not make a sound.
            NotificationChannel channel = new NotificationChannel("subat_02", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            getmManager().createNotificationChannel(channel);
        }
    }

    public NotificationManager getmManager() {
        // Fetched on first use and kept.
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }
}
