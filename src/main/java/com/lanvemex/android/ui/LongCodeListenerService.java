/*
 * Runs as a foreground service that shows an ongoing, indeterminate "Sending Message" notification
 * for 100 seconds and then stops itself. Each start reads the last message from Prefs and restarts
 * the timer. updateNotification is static, so other code can build the same notification.
 */
package com.lanvemex.android.ui;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.lanvemex.android.R;
import com.lanvemex.android.commonUtility.Prefs;
import com.lanvemex.android.dtos.MessageDto;

public class LongCodeListenerService extends Service {
    MessageDto messageDto;
    CountDownTimer timer;

    public static Notification updateNotification(Context context) {

        // Tapping the notification reopens SplashScreen in a cleared task.
        Intent resultIntent = new Intent(context, SplashScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashScreen.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and updates
        // its extras.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_blue);
        String title = context.getString(R.string.app_name);
        int res = R.drawable.logo;
        // white-label build flavor
        if ("whitelabel".equals("whitelabel")) {
            // In this branch the white-label logo replaces both the large and small icons.
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_white_label_logo_512);
            res = R.drawable.ic_white_label_logo_512;
        }
        return new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setTicker("Sending Message")
                .setContentText("Sending Message")
                .setSmallIcon(res)
                .setLargeIcon(Bitmap.createScaledBitmap(bm, 128, 128, false))
                .setContentIntent(resultPendingIntent)
                .setProgress(100, 100, true)
                .setOngoing(true).build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification id 910 is the one stopForeground(true) removes when the timer ends.
        startForeground(910, updateNotification(getBaseContext()));

        messageDto = Prefs.getLastLongCodeMessage(getApplicationContext());

        // 100000 ms total with 1000 ms ticks that do nothing. A new start replaces the running
        // timer. After 100 s the notification is removed and the service stops.
        if (timer != null) timer.cancel();
        timer = new CountDownTimer(100000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                stopForeground(true);
                stopSelf();
            }
        }.start();


        // If the process is killed, the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }
}
