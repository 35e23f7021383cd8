/*
 * Turns OneSignal pushes into the app's own notifications with a custom expanded layout.
 * onNotificationProcessing takes the "message" string from the push's additional data and passes
 * it to showFromPayload. That method parses it as JSON, checks its keys, downloads the
 * "image_wide" picture on the current thread and hands the raw string and bitmap to
 * showNotification. showNotification parses and checks the string again, then builds and posts the
 * notification. The static title, description and url fields are overwritten by each accepted
 * push.
 */
package in.scroll.android.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import in.scroll.android.MainActivity;
import in.scroll.android.R;
import in.scroll.android.helper.NotificationHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationExtenderBareBonesExample extends NotificationExtenderService {
    /**
     * These static fields hold the values of the most recent accepted push and are written by both
     * parsing methods.
     */
    static String title = "";
    static String url = "";
    static String description = "";
    /**
     * Every post uses this same id, so a new notification replaces the one already shown.
     */
    public static int notificationId = 1;
    static NotificationHelper notificationHelper;
    static String bookmarkTag = "BOOKMARK";
    Intent intent;
    Uri soundUri;
    public String messageKey = "message";
    private NotificationCompat.Builder builder;
    /**
     * Used both for the builder and for the channel created on Android O and later, so the two
     * must match.
     */
    String channelId = "channel_main";

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
        Log.e("my log", "notification received");
        JSONObject data = notification.payload.additionalData;
        Log.i("OneSignalExample", "job from push " + data);

        // The "message" value is itself a JSON document in string form, parsed later by
        // showFromPayload.
        if (data != null && data.has(messageKey)) {
            try {
                showFromPayload(data.getString(messageKey));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (data != null) {
            // With a null fallback, optString returns null when the key is absent, so the log line
            // only runs when "customkey" exists.
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
        return true;
    }

    /**
     * A notification is only posted when the payload has "image_wide". Payloads without it return
     * quietly, and any exception is printed rather than thrown.
     */
    private void showFromPayload(String content) {
        try {
            notificationHelper = new NotificationHelper(getApplicationContext());
            JSONObject response = new JSONObject(content);
            // If JSON does not contain required values do nothing.
            if (response.has("alert")) {
                return;
            }
            // All three keys are required. For example, {"title":"A","description":"B"} returns
            // here and nothing is shown.
            if (!response.has("title") || !response.has("description") || !response.has("url")) {
                return;
            }
            title = response.getString("title");
            description = response.getString("description");
            url = response.getString("url");

            if (response.has("image_wide")) {
                // Generating Max Size notification with image; the image is fetched on the current thread
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                // Lifts thread-policy limits for this thread so the blocking download below is not
                // flagged by StrictMode.
                StrictMode.setThreadPolicy(policy);

                InputStream in;
                try {
                    URL imageUrl = new URL(response.getString("image_wide"));
                    URLConnection connection = imageUrl.openConnection();
                    connection.connect();
                    in = connection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(in);
                    // BitmapFactory returns null for data it cannot decode, and that null bitmap
                    // is still passed on.
                    Bitmap myBitmap = BitmapFactory.decodeStream(bis);
                    bis.close();
                    // Passes the raw string rather than the parsed values, so showNotification
                    // repeats the parse and the key checks.
                    showNotification(content, myBitmap);
                } catch (IOException e) {
                    Log.e("my log", "Error getting bitmap", e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(String content, Bitmap bitmap) {
        try {

            // Repeats the "alert" and required-key checks, so this method also rejects bad
            // payloads when called on its own.
            notificationHelper = new NotificationHelper(getApplicationContext());
            JSONObject response = new JSONObject(content);
            if (response.has("alert")) {
                return;
            }
            if (!response.has("title") || !response.has("description") || !response.has("url")) {
                return;
            }
            title = response.getString("title");
            description = response.getString("description");
            url = response.getString("url");

            RemoteViews customView;
            // This layout becomes the expanded view. The collapsed view comes from the title and
            // text set on the builder.
            customView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);

            //Notification Builder Settings
            builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
            intent = new Intent(getApplicationContext(), MainActivity.class);
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);
            builder.setSmallIcon(R.drawable.ic_stat_notify);
            builder.setLargeIcon(largeIcon);
            builder.setAutoCancel(true);
            // Sound is cleared here but set to the default notification tone before build, so the
            // posted notification still plays that tone.
            builder.setSound(null);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setContentTitle(title);
            builder.setContentText(description);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                builder.setChannelId(channelId);
            }
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            else builder.setPriority(NotificationCompat.PRIORITY_HIGH);

            // These extras reach MainActivity when the notification is tapped. They carry the
            // description, the url and two true flags.
            Bundle bundle = new Bundle();
            bundle.putString(NotificationExtras.EXTRA_DESCRIPTION, description);
            bundle.putString(NotificationExtras.EXTRA_URL, url);
            bundle.putBoolean("push",true);
            bundle.putBoolean("notification",true);

            //Setting custom view content
            if (response.has("image_wide")) {
                customView.setImageViewBitmap(R.id.iv_image, bitmap);
            }
            customView.setTextViewText(R.id.tv_title, title);
            customView.setTextViewText(R.id.tv_description, description);


            //Passing the values through Bundle
            intent.putExtras(bundle);
            // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity at the top of the task is
            // reused rather than stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The fixed request code 100 with FLAG_UPDATE_CURRENT means every post shares one
            // PendingIntent, whose extras are replaced by the latest push.
            PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pIntent);
            NotificationManager mNotifyMgr = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            //Setting Notification Channel
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
                // This runs on every post. Creating a channel whose id already exists does not
                // reset the user's settings for that channel.
                NotificationChannel notificationChannel = new NotificationChannel(channelId,"Channel human readable title",NotificationManager.IMPORTANCE_DEFAULT);
                mNotifyMgr.createNotificationChannel(notificationChannel);
            }
            //Setting Custom Notification
            customView.setImageViewBitmap(R.id.iv_image, bitmap);
            customView.setTextViewText(R.id.tv_title, title);
            customView.setTextViewText(R.id.tv_description, description);
            builder.setSound(soundUri);
            Notification notification= builder.build();
            // Replaces the builder's big-text expanded view with the custom layout.
            notification.bigContentView = customView;
            //Posting the Notification
            mNotifyMgr.notify(notificationId, notification);
        } catch (JSONException e) {
            // Only JSON errors are caught here. Other exceptions travel up to the general catch in
            // showFromPayload.
            e.printStackTrace();
        }
    }



}
