/*
 * Holds one notification's fields and carries them between FCM payloads, Intents and alarms.
 * create fills a new instance from a remote message's data map. Parcelable support moves it
 * through Parcels, and Serializable lets the alarm path store it as a byte array.
 * getPriorityIntValue maps the priority string onto NotificationCompat levels. All fields are
 * public and set directly by the services that post notifications.
 */
package com.galratix.aigis.common.firebase.notification;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.io.Serializable;
import java.util.Map;

public class AigisNotificationMessage implements Parcelable, Serializable {
    public String notificationId;
    public String title;
    public String body;
    public String priority;
    public String redirectUrl;
    public String replyUrl;
    /**
     * Resource ids are not in the payload; they stay 0 until a service assigns them.
     */
    public int iconResourceId;
    public int smallIconResourceId;
    public String channelId;
    public AigisNotificationMessage() {
    }

    public static final Creator<AigisNotificationMessage> CREATOR = new Creator<AigisNotificationMessage>() {
        @Override
        public AigisNotificationMessage createFromParcel(Parcel in) {
            return new AigisNotificationMessage(in);
        }

        @Override
        public AigisNotificationMessage[] newArray(int size) {
            return new AigisNotificationMessage[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field means
     * changing both together.
     */
    protected AigisNotificationMessage(Parcel in) {
        notificationId = in.readString();
        title = in.readString();
        body = in.readString();
        priority = in.readString();
        redirectUrl = in.readString();
        replyUrl = in.readString();
        iconResourceId = in.readInt();
        smallIconResourceId = in.readInt();
        channelId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(notificationId);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(priority);
        dest.writeString(redirectUrl);
        dest.writeString(replyUrl);
        dest.writeInt(iconResourceId);
        dest.writeInt(smallIconResourceId);
        dest.writeString(channelId);
    }

    public static AigisNotificationMessage create(RemoteMessage remoteMessage) {
        AigisNotificationMessage notificationMessage = new AigisNotificationMessage();
        Map<String,String> payload = remoteMessage.getData();
        // An empty data map returns an instance with every field null.
        if(payload.size() <= 0) {
            return notificationMessage;
        }
        // Each payload key fills one field only when present, so absent keys leave it null; the
        // keys "nid" and "channel" differ from the field names they fill.
        String nid = payload.get("nid");
        if(nid != null) {
            notificationMessage.notificationId = nid;
        }
        String title = payload.get("title");
        if(title != null) {
            notificationMessage.title = title;
        }
        String priority = payload.get("priority");
        if(priority != null) {
            notificationMessage.priority = priority;
        }
        String body = payload.get("body");
        if(body != null) {
            notificationMessage.body = body;
        }
        String redirect = payload.get("redirect");
        if(redirect != null) {
            notificationMessage.redirectUrl = redirect;
        }
        String reply = payload.get("reply");
        if(reply != null) {
            notificationMessage.replyUrl = reply;
        }
        String channel = payload.get("channel");
        if(channel != null) {
            notificationMessage.channelId = channel;
        }
        return notificationMessage;
    }

    public Integer getPriorityIntValue() {
        if (this.priority == null) {
            return NotificationCompat.PRIORITY_DEFAULT;
        }

        // Matching is exact and case-sensitive: "max" gives PRIORITY_MAX (2), "high" gives
        // PRIORITY_HIGH (1), and "normal", "High" or any other value gives PRIORITY_DEFAULT (0).
        switch (this.priority) {
            case "max":
                return NotificationCompat.PRIORITY_MAX;
            case "high":
                return NotificationCompat.PRIORITY_HIGH;
            case "normal":
            default:
                return NotificationCompat.PRIORITY_DEFAULT;
        }
    }
}
