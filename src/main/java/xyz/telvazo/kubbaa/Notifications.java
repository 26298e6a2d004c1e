/*
 * Builds and posts the app's notifications. Both public methods pass a fixed id, a title and a
 * text to show. show ensures the channel exists on newer Android, wraps HomeActivity in a
 * PendingIntent and posts the notification.
 */
package xyz.telvazo.kubbaa;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * The app's notifications; a tap on any of them opens HomeActivity.
 */
public class Notifications {
    private static final String CHANNEL_ID = "kubbaa";
    private static final int INSTALL_ID = 1;
    /**
     * The two ids keep the install and news notifications apart. A later news notification reuses
     * NEWS_ID and so replaces the earlier one instead of stacking.
     */
    private static final int NEWS_ID = 2;

    Context context;

    public Notifications(Context context) {
        this.context = context;
    }

    /** Tells that the install has finished. */
    public void installNotification() {
        show(INSTALL_ID, context.getString(R.string.finished), context.getString(R.string.install_done));
    }

    /** Tells how many news items came in, with the last headline. */
    public void displayNotification(int count, String head) {
        // Backslashes are stripped from the headline, so a headline that arrives as It\'s is shown
        // as It's. The count fills the new_news format string.
        show(NEWS_ID, context.getString(R.string.new_news, count), head.replace("\\", ""));
    }

    private void show(int id, String title, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating one with the same id on every call
        // updates it and does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, HomeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the PendingIntent is not fired from inside an
        // activity. CLEAR_TOP brings back an existing HomeActivity rather than adding another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the notification id as the request code keeps the install and news PendingIntents
        // separate. FLAG_UPDATE_CURRENT refreshes one that already exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ball_icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
