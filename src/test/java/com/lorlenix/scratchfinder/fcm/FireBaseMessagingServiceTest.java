/*
 * Hands RemoteMessage bundles straight to FireBaseMessagingService.onMessageReceived and reads the
 * notification posted with id 0 from the shadow NotificationManager. Data messages carry title,
 * short_message, action and image; notification messages use gcm.n.* keys. The tests check the
 * title, the text and big text, that tapping opens SplashActivity, and, for an image URL, the
 * big-picture style or the fall back to big text when the image fails to load. For the image case
 * a BackendStub on a free port serves a PNG over plain HTTP.
 */
package com.lorlenix.scratchfinder.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lorlenix.scratchfinder.activities.SplashActivity;

import backend.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class FireBaseMessagingServiceTest {

    /**
     * JUnit creates a new test instance for each test, so each test gets its own service and
     * notification manager.
     */
    private final FireBaseMessagingService service = Robolectric.setupService(FireBaseMessagingService.class);

    private Notification receive(Bundle message) {
        service.onMessageReceived(new RemoteMessage(message));
        // Each notification is read under id 0; a second post with that id replaces the first,
        // which is how the picture test reads its fallback after the picture.
        return shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static Bundle data(String image) {
        Bundle data = new Bundle();
        data.putString("title", "New offer");
        data.putString("short_message", "Earn more per lead");
        data.putString("action", "1");
        data.putString("image", image);
        return data;
    }

    @Test
    public void dataMessageShowsTextAndOpensSplash() {
        Notification notification = receive(data(null));
        assertEquals("New offer", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Earn more per lead", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Earn more per lead", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dataMessageWithoutActionIsShown() {
        Bundle message = data(null);
        // Without "action" the message must still produce a notification.
        message.remove("action");
        assertNotNull(receive(message));
    }

    @Test
    public void pictureIsShownBigOrFallsBackToText() throws Exception {
        // Port 0 picks a free port, so this backend does not clash with one on 8000.
        BackendStub stub = BackendStub.start(0);
        try {
            String url = "http://127.0.0.1:" + stub.port() + "/bucket/offer.png";
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // Any path outside /api/ is stored by the backend as an object, here under
            // "bucket/offer.png", with a plain PUT that answers 200.
            HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            try (OutputStream out = put.getOutputStream()) {
                out.write(png.toByteArray());
            }
            assertEquals(200, put.getResponseCode());

            Notification picture = receive(data(url));
            // The big-picture style puts the message into the summary text, so EXTRA_SUMMARY_TEXT
            // is checked next to EXTRA_TEXT.
            assertNotNull(picture.extras.getParcelable(Notification.EXTRA_PICTURE));
            assertNotNull(picture.contentIntent);
            assertEquals("Earn more per lead", picture.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals("Earn more per lead", picture.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

            // No object is stored under this key, so the GET answers 404 and the service is
            // expected to show big text with no picture.
            Notification fallback = receive(data(url + ".missing"));
            assertNull(fallback.extras.getParcelable(Notification.EXTRA_PICTURE));
            assertEquals("Earn more per lead", fallback.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        } finally {
            stub.stop();
        }
    }

    @Test
    public void notificationPayloadShowsItsTitleAndBody() {
        Bundle message = new Bundle();
        // "gcm.n.e" set to "1" marks the bundle as carrying a notification payload, so
        // RemoteMessage.getNotification reads the gcm.n.title and gcm.n.body keys.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Lead approved");
        message.putString("gcm.n.body", "You earned 300");
        Notification notification = receive(message);
        assertEquals("Lead approved", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You earned 300", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("You earned 300", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
