/*
 * Turns incoming FCM data messages into system notifications. Each payload is parsed into an
 * AigisNotificationMessage and given the app's icons. It is dropped if it has no body text, and
 * gets the news channel when none was sent. It is then posted with click and delete PendingIntents
 * aimed at AigisNotificationReceiver. The game type and server name sent with every click come
 * from static fields that only the two-argument constructor sets, so they stay null until such an
 * instance has been built in the process.
 */
package com.galratix.aigis.common.firebase.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galratix.aigis.common.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

public class AigisFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "Aqualead";
    /**
     * Static so that values set through the two-argument constructor are seen by the instance the
     * system creates with the no-argument one.
     */
    private static String gameType;
    private static String gameServerName;

    public AigisFirebaseMessagingService(){
    }

    public AigisFirebaseMessagingService(String gameType, String gameServerName){
        AigisFirebaseMessagingService.gameType = gameType;
        AigisFirebaseMessagingService.gameServerName = gameServerName;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "onMessageReceived called");
        // An empty data payload yields a message whose fields are all null, which the body check
        // below then drops.
        AigisNotificationMessage msg = AigisNotificationMessage.create(message);

        msg.iconResourceId = R.drawable.ic_launcher;
        msg.smallIconResourceId = R.drawable.small_icon;

        //本文がnullまたは空の場合は表示しない。
        if(msg.body == null || msg.body.isEmpty()) {
            Log.d(TAG, "--- if (message.body == null || message.body.isEmpty())");
            return;
        }

        //NotificationChannelが未設定の場合はおしらせ用の通知チャネルに設定
        if(msg.channelId == null) {
            msg.channelId = getString(R.string.notification_channel_id_news);
        }
        sendMessage(this, msg);
    }

    private void sendMessage(Context context, AigisNotificationMessage message)
    {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("notificationId", message.notificationId);
        extras.put("gameServerName", gameServerName);
        extras.put("gameType", gameType);
        extras.put("redirect", message.redirectUrl);
        extras.put("reply", message.replyUrl);
        // Both PendingIntents share the request code taken from the id's hash but carry different
        // actions, so the system keeps them apart; each entry of the extras map becomes a string
        // extra on each intent.
        PendingIntent clickPendingIntent = AigisNotificationReceiver.CreatePendingIntent(
                context,
                AigisNotificationReceiver.ACTION_TYPE_CLICKED,
                message.notificationId.hashCode(),
                extras,
                PendingIntent.FLAG_IMMUTABLE
        );
        PendingIntent deletePendingIntent = AigisNotificationReceiver.CreatePendingIntent(
                context,
                AigisNotificationReceiver.ACTION_TYPE_DELETED,
                message.notificationId.hashCode(),
                extras,
                PendingIntent.FLAG_IMMUTABLE
        );

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, message.channelId)
                .setSmallIcon(message.smallIconResourceId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), message.iconResourceId))
                .setColor(ContextCompat.getColor(context, R.color.ColorNotificationBackScreen))
                .setPriority(message.getPriorityIntValue())
                .setContentTitle(message.title)
                .setContentText(message.body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(clickPendingIntent)
                .setDeleteIntent(deletePendingIntent);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm != null) {
            // The fixed id 0 means each new notification replaces the one currently shown rather
            // than stacking beside it.
            nm.notify(0, builder.build());
        }
    }
}
