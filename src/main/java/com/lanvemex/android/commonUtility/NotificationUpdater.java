/*
 * Posts two kinds of app notification, each under its own fixed id. One is an ongoing,
 * indeterminate "Sending Message" progress notice and the other is a dismissible status message.
 * Because each kind reuses its id, a new call replaces the earlier notice of that kind instead of
 * adding another. Both open SplashScreen when tapped. cancelNotificationOngoing removes only the
 * ongoing notice, so it pairs with updateNotificationOngoing. The shared manager field is fetched
 * again from the given context on every call, so no call depends on an earlier one.
 */
package com.lanvemex.android.commonUtility;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.lanvemex.android.R;
import com.lanvemex.android.ui.SplashScreen;

public class NotificationUpdater {

    /**
     * Two distinct ids keep the progress notice and the status message apart. Posting the status
     * message does not clear the progress notice.
     */
    private static int notificationID = 916;
    private static int notificationIDOngoing = 917;
    private static NotificationManagerCompat mNotificationManager;

    public static void cancelNotificationOngoing(Context context) {
        mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationManager.cancel(notificationIDOngoing);
    }

    public static void updateNotificationOngoing(Context context) {
        // NEW_TASK together with CLEAR_TASK means a tap starts SplashScreen in a fresh task and
        // clears the activities already in it.
        Intent resultIntent = new Intent(context, SplashScreen.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashScreen.class);
        stackBuilder.addNextIntent(resultIntent);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent instead
        // of creating a second one.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_blue);

        String applicationName = "MSG91";
        int logoSmall=R.drawable.logo;
        
        //white-label build uses its own logo and app name
        if ("whitelabel".equals("whitelabel")){
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_white_label_logo_512);
            
            applicationName = context.getString(R.string.app_name);
            logoSmall = R.drawable.ic_white_label_logo_512;
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification
                .setContentTitle(applicationName)
                .setTicker("Sending Message")
                .setContentText("Sending Message")
                .setSmallIcon(logoSmall)
                .setLargeIcon(Bitmap.createScaledBitmap(bitmap, 128, 128, false))
                .setContentIntent(resultPendingIntent)
                .setProgress(100, 100, true)
                .setOngoing(true)
                .build();
        mNotificationManager = NotificationManagerCompat.from(context);
        mNotificationManager.notify(notificationIDOngoing, notification.build());
    }

    public static void updateNotification(Context context, String msg) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("MSG91");
        mBuilder.setContentText(msg);
        mBuilder.setTicker(msg);
        mBuilder.setSmallIcon(R.drawable.logo);
        mBuilder.setOngoing(false);
        // Auto-cancel removes the notice once the user taps it. setOngoing(false) lets the user
        // swipe it away.
        mBuilder.setAutoCancel(true);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo_blue);
        mBuilder.setLargeIcon(largeIcon);

        Intent resultIntent = new Intent(context, SplashScreen.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager = NotificationManagerCompat.from(context);
        // Reusing notificationID means each new message replaces the previous one in place.
        mNotificationManager.notify(notificationID, mBuilder.build());
    }
}
