/*
 * Builds and posts a high-importance notification that opens a given intent when tapped. It uses
 * an expanded-text style, or a big-picture style when a usable image URL downloads. showWithImage
 * is the entry point both public methods reach: it drops empty messages, wraps the intent in a
 * PendingIntent and picks the style. Both style methods register the shared channel and post under
 * a random id. The image is fetched on the calling thread, so the call blocks until the download
 * ends.
 */
package com.syvidor.app.mn_notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.syvidor.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;
import java.util.Random;

class NotificationHelper {

    private final Context context;
    /**
     * The channel id, name and importance are shared by both styles and by the builder's channel
     * in showWithImage.
     */
    int channelVersion = 1;
    NotificationManager notificationManager;
    String channelId = "channel-01";
    String channelName = "Channel Name";
    int channelImportance = NotificationManager.IMPORTANCE_HIGH;
    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns null on any I/O error. BitmapFactory also returns null for data it cannot decode,
     * and the caller treats both cases the same way. The stream and connection are closed in the
     * finally block whenever they were opened.
     */
    private Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            // Download Image from URL
            URL imageUrl = null;
            imageUrl = new URL(url);
            connection = (HttpURLConnection) imageUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            //  Decode Bitmap
            bitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    private void showBigPictureNotification(Bitmap bitmap, NotificationCompat.Builder builder, int icon,
                                            String title, String message, PendingIntent resultPendingIntent,
                                            Uri alarmSound) {
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.setBigContentTitle(title);
        // fromHtml strips markup for the expanded summary, while setContentText below receives the
        // raw message.
        style.setSummaryText(Html.fromHtml(message).toString());
        style.bigPicture(bitmap);
        // Creating a channel whose id already exists does not add a second channel, so this can
        // run for every notification.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
        notificationManager.createNotificationChannel(notificationChannel);
        Notification notification = builder
                .setSmallIcon(icon)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(style)
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setContentText(message)
                .build();
        // nextInt(8998) gives 0 to 8997, so ids run from 1000 to 9997. Distinct ids let several
        // notifications stay listed, though two can still collide.
        int notificationId = new Random().nextInt(8998) + 1000;
        Objects.requireNonNull(notificationManager).notify(notificationId, notification);
    }

    private void showBigTextNotification(NotificationCompat.Builder builder, int icon, String title, String message, PendingIntent resultPendingIntent, Uri alarmSound) {
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, channelImportance);
        notificationManager.createNotificationChannel(notificationChannel);

        Notification notification = builder
                .setSmallIcon(icon)
                .setTicker(title)
                .setWhen(0)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(resultPendingIntent)
                .setSound(alarmSound)
                .setStyle(style)
                .setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setContentText(message)
                .build();

        // nextInt(8999) gives ids from 1000 to 9998.
        int notificationId = new Random().nextInt(8999) + 1000;
        Objects.requireNonNull(notificationManager).notify(notificationId, notification);
    }

    public void show(String title, String message, Intent intent) {
        showWithImage(title, message, intent, null);
    }

    public void showWithImage(String title, String message, Intent intent, String imageUrl) {
        // A null or empty message posts nothing, whatever the title or image.
        if (TextUtils.isEmpty(message)) return;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent that matches
        // this intent. FLAG_IMMUTABLE stops the wrapped intent from being filled in by whoever
        // fires it.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        // Points the sound at a raw resource named notification in this package.
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + "raw/notification");
        if (!TextUtils.isEmpty(imageUrl)) {
            // A non-empty value must be longer than four characters and match WEB_URL. For
            // example, "img" fails and the method returns with nothing shown. A matching URL whose
            // download fails falls back to big text.
            if (imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                Bitmap bitmap = downloadBitmap(imageUrl);
                if (bitmap != null) {
                    showBigPictureNotification(bitmap, builder, R.mipmap.ic_launcher, title, message, resultPendingIntent, alarmSound);
                    return;
                }
            } else {
                return;
            }
        }

        // Reached when there is no image value or its bitmap could not be fetched.
        showBigTextNotification(builder, R.mipmap.ic_launcher, title, message, resultPendingIntent, alarmSound);
    }

}
