/*
 * Turns an incoming push intent into a system notification on the IntentService's worker thread.
 * Intents without a message are dropped, and the payload is parsed into a JSON object before both
 * go to generateNotification. That method posts the notification and gives it a tap intent that
 * reopens the launch activity with the message and payload. Subclasses can add an expanded picture
 * by overriding getBigpictureImage.
 */
package jp.cyriria.sdk.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import jp.cyriria.sdk.utilities.DynR;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base push service: a push message intent (extras "message" and "payload", a JSON object) posts
 * a notification whose tap opens the app's launch activity with the same extras.
 */
public class CyririaGCMIntentService extends IntentService {
    private static final String TAG = "CyririaGCMIntentService";
    private static final String CHANNEL_ID = "push";

    public CyririaGCMIntentService() {
        super("CyririaGCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String message = intent.getStringExtra("message");
        if (message == null) {
            Log.w(TAG, "not a push message");
            return;
        }
        String payload = intent.getStringExtra("payload");
        JSONObject option;
        try {
            // A missing payload counts as {}, and text that is not a JSON object is logged and
            // replaced by an empty object, so the message is still shown.
            option = new JSONObject(payload == null ? "{}" : payload);
        } catch (JSONException e) {
            Log.w(TAG, "payload is not JSON: " + payload);
            option = new JSONObject();
        }
        generateNotification(this, message, option);
    }

    /**
     * Posts the notification: the app's name as title, message as text, and the big picture of
     * getBigpictureImage(option) where it gives one.
     */
    public void generateNotification(Context context, String message, JSONObject option) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need the channel to exist before posting. Creating it again with
            // the same id does not add a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The current time is masked to 31 bits, so the id is never negative. It is used as both
        // the notification id and the request code, so pushes in different milliseconds get
        // separate notifications.
        int id = (int) (System.currentTimeMillis() & Integer.MAX_VALUE);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With SINGLE_TOP, a launch activity already on top receives the tap in onNewIntent
        // instead of opening a new copy.
        launch.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launch.putExtra("message", message);
        launch.putExtra("payload", option.toString());
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, launch,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setContentTitle(appName)
                .setContentText(message)
                .setSmallIcon(DynR.drawable(context, "app_icon"))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        Bitmap picture = getBigpictureImage(option);
        if (picture != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(picture).setSummaryText(message));
        }
        manager.notify(id, builder.build());
    }

    /**
     * The picture shown in the expanded notification, or null for none.
     */
    protected Bitmap getBigpictureImage(JSONObject meta) {
        // The base class shows no picture, so a notification only gets BigPictureStyle when a
        // subclass returns a bitmap.
        return null;
    }
}
