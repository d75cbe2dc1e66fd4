/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into a local
 * notification. onMessageReceived hands the title and body to sendNotification, which makes sure
 * the channel exists on Android 8 and later and then posts the notification.
 */
package net.elvivio.whatsappgroups.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.elvivio.whatsappgroups.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "CHANNEL_ID";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel that already exists with the same values does nothing, so calling
            // this before every notification does no harm.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Whatsapp channel", importance);
            channel.setDescription("Whatsapp description");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void sendNotification(String title, String messageBody) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(messageBody);

        // The fixed id 0 means each new notification replaces the one shown before it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
