/*
 * Turns Firebase data messages into a tappable notification and keeps the current push token in
 * shared preferences. onMessageReceived reads the title, text, extra and rule id from the data map
 * and splits off a web link. It hands all of these to sendNotification. That method builds an
 * intent that either opens the link or relaunches GameActivity with a gcm_info bundle carrying
 * extra and ruleId for the game to read back.
 */
package com.lanveria.push.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lanveria.R;
import com.lanveria.capsasusunly.GameActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /** Keeps the push token where InitializationEvents hands it to Lua as gcm_id. */
    @Override
    public void onNewToken(String token) {
        // The preferences file is the package name plus _gcm_config in private mode (0); commit
        // writes synchronously before the method returns.
        getSharedPreferences(getPackageName() + "_gcm_config", 0).edit().putString("gcm_id", token).commit();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data != null) {
            // Data keys: t is the title, sender the body text and e the extra payload.
            String title = data.get("t");
            String msg = data.get("sender");
            String extra = data.get("e");
            String ruleId = data.get("ruleId");
            String webUrl = null;
            if (!TextUtils.isEmpty(msg)) {
                // split a trailing link off the message text
                if (msg.contains("https")) {
                    int index = msg.indexOf("https");
                    webUrl = msg.substring(index, msg.length());
                    msg = msg.substring(0, index);
                }
            }
            sendNotification(title, msg, extra, ruleId, webUrl);
        }
    }

    private void sendNotification(String title, String body, String extra, String ruleId, String webUrl) {
        // Defaults used when the message has no title or body.
        String gcmTitle = "gcm message";
        String gcmMsg = "welcome to game";
        if (title != null) {
            gcmTitle = title;
        }
        if (body != null) {
            gcmMsg = body;
        }
        Intent intent = null;
        if (!TextUtils.isEmpty(webUrl)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(webUrl));
            // A chooser lets the user pick the app that opens the link; ruleId and extra are not
            // carried on this path.
            intent = Intent.createChooser(intent, null);
        } else {
            intent = new Intent(this, GameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle data = new Bundle();
            data.putString("extra", extra);
            data.putString("ruleId", ruleId);
            // The gcm_info key and its extra and ruleId entries are what
            // GcmPushController.receiveGcmIntent reads back.
            intent.putExtra("gcm_info", data);
        }
        // Request code 0 is shared by every notification, so FLAG_UPDATE_CURRENT replaces the
        // extras of an earlier pending intent; FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(gcmTitle)
                .setContentText(gcmMsg)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is fixed at 0, so a new message replaces the one already shown
        // instead of adding another.
        notificationManager.notify(0, notificationBuilder.build());

    }
}
