/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications that open
 * SplashActivity when tapped. Data-only messages carry their own title, short_message, optional
 * action and optional image URL. When an image URL is present, the bitmap is downloaded
 * synchronously before the notification is posted, with a text-only fallback if that fails.
 * Messages with a notification part are shown as plain text using its title and body. Every
 * notification is posted with id 0, so each new one replaces the one shown before.
 */
package com.lorlenix.scratchfinder.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.lorlenix.scratchfinder.R;
import com.lorlenix.scratchfinder.activities.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FireBaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only data-only messages take this branch. A message with a notification part goes to the
        // block below even if it also carries data, so each message yields at most one
        // notification.
        if (remoteMessage.getData().size() > 0 && remoteMessage.getNotification() == null) {
            Map<String, String> payload = remoteMessage.getData();
            String title = payload.get("title");
            String message = payload.get("short_message");

            // A missing or non-numeric "action" leaves action null.
            Integer action = null;
            try {
                action = Integer.parseInt(payload.get("action"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            String imageUrl = payload.get("image");
            // Any non-null image value triggers the download. A malformed URL makes the URL
            // constructor throw, which ends in the text fallback inside getBitmapfromUrl.
            if (imageUrl != null) {
                // The image is fetched on the calling thread, so this call blocks until the
                // download finishes or fails.
                getBitmapfromUrl(title, message, getPendingIntentForAction(action), imageUrl);
            } else {
                showNotification(title, message, getPendingIntentForAction(action));
            }
        }
        // Notification-type messages ignore any action and use the body text for both the
        // collapsed and the expanded view.
        if (remoteMessage.getNotification() != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.bumper_noti)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentIntent(getPendingIntentForAction(null))
                    .setContentTitle(remoteMessage.getNotification().getTitle())
                    .setContentText(remoteMessage.getNotification().getBody())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getNotification().getBody()).setBigContentTitle(remoteMessage.getNotification().getTitle()))
                    .setPriority(NotificationCompat.PRIORITY_MAX);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(0, builder.build());
        }
    }

    /**
     * FLAG_ONE_SHOT lets the returned PendingIntent be sent only once, so a tap opens
     * SplashActivity a single time.
     */
    private PendingIntent getPendingIntentForAction(Integer action) {
        PendingIntent pendingIntent = null;
        if (action == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        } else {
            Intent intent = new Intent(this, SplashActivity.class);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        return pendingIntent;
    }

    /**
     * The text-only variant uses BigTextStyle, so the expanded notification shows the whole
     * message while the collapsed line shows only its start. Posting with id 0 replaces any
     * notification this service showed earlier.
     */
    private void showNotification(String title, String message, PendingIntent pendingIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.bumper_noti)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message).setBigContentTitle(title))
                .setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, builder.build());
    }

    /**
     * Same as the text variant, but the expanded view shows the downloaded bitmap with the message
     * as its summary text.
     */
    private void showNotification(String title, String message, PendingIntent pendingIntent, Bitmap image) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.bumper_noti)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setBigContentTitle(title).setSummaryText(message))
                .setPriority(NotificationCompat.PRIORITY_MAX);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, builder.build());
    }

    /**
     * Any exception in this method falls back to the text-only notification with the same title,
     * message and intent. This covers a bad URL, a non-HTTP URL whose connection fails the
     * HttpURLConnection cast, an I/O error, or a failure while posting the picture notification.
     */
    public void getBitmapfromUrl(final String title, final String message, final PendingIntent pendingIntent, final String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the input stream first, and then the finally block
            // disconnects the connection, whether decoding succeeds or throws.
            try (InputStream input = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                showNotification(title, message, pendingIntent, bitmap);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Fall back to a text-only notification when the image can't be loaded
            showNotification(title, message, pendingIntent);
        }
    }
}
