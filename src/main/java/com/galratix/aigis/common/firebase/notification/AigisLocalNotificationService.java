/*
 * Shows notifications that the app schedules for itself on a timer. schedule serializes an
 * AigisNotificationMessage into an Intent extra and sets an RTC_WAKEUP alarm whose broadcast comes
 * back to this receiver. onReceive deserializes the message and posts a notification whose click
 * and delete actions are routed to AigisNotificationReceiver. cancel rebuilds the same broadcast
 * PendingIntent from an integer tag to withdraw a pending alarm. schedule and cancel line up only
 * because both use the hash of the id string as the request code.
 */
package com.galratix.aigis.common.firebase.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galratix.aigis.common.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.commons.lang.SerializationException;
import org.apache.commons.lang.SerializationUtils;

public class AigisLocalNotificationService extends BroadcastReceiver {
    private static final String TAG = "Aqualead";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra makes readMessage throw IllegalArgumentException, and a bad payload a
        // SerializationException; neither is caught here.
        AigisNotificationMessage message = readMessage(intent.getByteArrayExtra("message"));
        sendMessage(context, message);
    }

    private static AigisNotificationMessage readMessage(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("The byte[] must not be null");
        }
        // The extra named "message" is the byte array that schedule stored.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                // Only the message class itself may be resolved: its fields are strings and ints,
                // which the stream reads without resolving a class, so any other class name in the
                // data ends the read with InvalidClassException.
                if (!AigisNotificationMessage.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class");
                }
                return super.resolveClass(desc);
            }
        }) {
            return (AigisNotificationMessage) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // Wraps both read failures in the unchecked commons-lang SerializationException so
            // callers see one exception type.
            throw new SerializationException(e);
        }
    }

    public void sendMessage(Context context, AigisNotificationMessage message)
    {
        // Unlike the push path, these extras carry the message's own content and no redirect, so a
        // click on this notification opens the app's launch activity.
        HashMap<String, String> extras = new HashMap<>();
        extras.put("notificationId", message.notificationId);
        extras.put("body", message.body);
        extras.put("title", message.title);
        extras.put("priority", message.priority);
        extras.put("channelId", message.channelId);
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
            // Id 0 is also used by the push service, so whichever notification is posted last
            // replaces the other on screen.
            nm.notify(0, builder.build());
        }
    }

    //現在の時刻からN秒後のtimeInMillisを取得
    private long getTimeInMillisFromNow(int delaySeconds) {
        // Example: with delaySeconds 90 the result is the current epoch milliseconds plus 90000;
        // Calendar.add carries over into minutes and hours as needed.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        calendar.add(Calendar.SECOND, delaySeconds);
        return calendar.getTimeInMillis();
    }

    //waitlistに登録
    public void schedule(Context context, AigisNotificationMessage message, int delaySeconds) {
        try {
            Log.d(TAG, "Scheduled Local Notification");
            Intent intent = new Intent(context, AigisLocalNotificationService.class);
            // SerializationUtils.serialize needs the message to be Serializable; readMessage in
            // onReceive reverses this step.
            intent.putExtra("message", SerializationUtils.serialize(message));
            // The request code is the notificationId hash; cancel takes the same hash of the tag
            // to match this alarm. An existing PendingIntent for it takes this message.
            PendingIntent pending = PendingIntent.getBroadcast(
                    context,
                    message.notificationId.hashCode(),
                    intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
            );

            //現在時刻（1/1000秒単位）+ 経過時刻
            long timeInMillis = getTimeInMillisFromNow(delaySeconds);

            //BroadCastを登録
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarm != null) {
                // RTC_WAKEUP takes a wall-clock time and wakes the device when it arrives; set
                // lets the system deliver the alarm inexactly.
                alarm.set(
                        AlarmManager.RTC_WAKEUP,
                        timeInMillis,
                        pending
                );
            }
        }
        catch(Exception e) {

        }
    }

    //waitlistからunregister
    public void cancel(Context context, int notificationManagerTag){
        // The intent and request code (the hash of the tag as a decimal string, as in schedule)
        // must match so the lookup finds the alarm's PendingIntent. Extras are ignored when
        // PendingIntents are compared; the PendingIntent is cancelled too, so the next schedule
        // makes a new one with its own message instead of getting this one back.
        Intent intent = new Intent(context, AigisLocalNotificationService.class);
        // Example: tag 42 gives the string "42", whose hashCode is 52*31+50 = 1662, the same
        // request code schedule used for a notificationId of "42".
        PendingIntent pending = PendingIntent.getBroadcast(
                context,
                Integer.toString(notificationManagerTag).hashCode(),
                intent,
                PendingIntent.FLAG_IMMUTABLE
        );
        if(pending != null) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(alarm != null) {
                alarm.cancel(pending);
            }
            pending.cancel();
        }
    }


}
