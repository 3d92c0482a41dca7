/*
 * Checks the game's notifications: scheduling and cancelling local alarms by id, posting pushes
 * from the data map of a RemoteMessage, and what tapping or dismissing a posted notification does.
 * Alarms and notifications are read from shadow managers and fired by sending their
 * PendingIntents. The main looper is then idled so the receivers run. The click test runs a local
 * HTTP server to catch the reply request made on a tap.
 */
package com.galratix.games.aigisgp;

import static com.galratix.games.aigisgp.StartTest.await;
import static com.galratix.games.aigisgp.StartTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.galratix.aigis.common.firebase.notification.AigisFirebaseMessagingService;
import com.galratix.aigis.common.firebase.notification.AigisLocalNotificationService;
import com.galratix.aigis.common.firebase.notification.AigisNotificationMessage;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.SerializationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** Local alarms, pushes, and clicks on them. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private MainActivity activity;
    private Application application;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        application = RuntimeEnvironment.getApplication();
        // getNotification(0) reads the notification posted with id 0 and no tag, and each check
        // below reads that one.
        notifications = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static String text(Notification notification, String key) {
        // Throws NullPointerException when the extra is absent, so a missing title or text fails
        // the test.
        return notification.extras.getCharSequence(key).toString();
    }

    @Test
    public void localNotificationScheduleFireAndCancel() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        // The expected fire time is now plus 90 seconds in milliseconds, and the check below
        // allows 5 seconds of drift.
        long expected = System.currentTimeMillis() + 90000;
        activity.scheduleLocalNotification("Stamina", "full", "high", 90, 3);
        // Scheduling id 3 twice leaves one alarm, and the later body is the one shown, so a repeat
        // replaces the first rather than adding a second.
        activity.scheduleLocalNotification("Stamina", "full again", "high", 90, 3);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 5000);

        // Sending the alarm's PendingIntent and idling the main looper runs the receiver, which
        // posts the notification.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        Notification posted = notifications.getNotification(0);
        assertEquals("stamina", posted.getChannelId());
        assertEquals("Stamina", text(posted, Notification.EXTRA_TITLE));
        assertEquals("full again", text(posted, Notification.EXTRA_TEXT));

        activity.scheduleLocalNotification("Stamina", "full", "high", 90, 4);
        // Cancelling with the same id removes the alarm.
        activity.cancelLocalNotification(4);
        assertEquals(0, alarms.getScheduledAlarms().size());

        // Calling schedule directly shows that the message is serialized into the alarm intent's
        // "message" extra at schedule time. The second call, with body "new", replaces the first.
        AigisLocalNotificationService service = new AigisLocalNotificationService();
        AigisNotificationMessage message = new AigisNotificationMessage();
        message.notificationId = "5";
        message.body = "old";
        service.schedule(application, message, 90);
        message.body = "new";
        service.schedule(application, message, 90);
        byte[] saved = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getByteArrayExtra("message");
        assertEquals("new", ((AigisNotificationMessage) SerializationUtils.deserialize(saved)).body);

        // An intent without the message extra makes onReceive throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> new AigisLocalNotificationService().onReceive(application, new Intent()));
    }

    /**
     * Builds a data-only message from alternating key and value arguments; an odd count throws
     * ArrayIndexOutOfBoundsException. The service is created through Robolectric and called
     * directly.
     */
    private static void push(String... keysAndValues) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.setupService(AigisFirebaseMessagingService.class).onMessageReceived(message.build());
    }

    @Test
    public void pushPostsFromTheDataMap() {
        // Without a body, nothing is posted.
        push("nid", "1", "title", "News");
        assertEquals(0, notifications.size());

        // The priority values max and high map to the matching NotificationCompat priorities.
        // Without a channel key the news channel is used, and with one the named channel is used.
        push("nid", "2", "title", "News", "body", "hello", "priority", "max");
        Notification posted = notifications.getNotification(0);
        assertEquals("news", posted.getChannelId());
        assertEquals("News", text(posted, Notification.EXTRA_TITLE));
        assertEquals("hello", text(posted, Notification.EXTRA_TEXT));
        assertEquals(NotificationCompat.PRIORITY_MAX, posted.priority);

        push("nid", "3", "body", "stamina", "priority", "high", "channel", "stamina");
        posted = notifications.getNotification(0);
        assertEquals("stamina", posted.getChannelId());
        assertEquals(NotificationCompat.PRIORITY_HIGH, posted.priority);
    }

    @Test
    public void clickRepliesAndOpensDeleteOnlyLogs() throws Exception {
        BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
        // Port 0 lets the OS choose a free port, which is read back for the reply URL. The queue
        // holds one line made of the method and the body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/reply", exchange -> {
            received.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            push("nid", "7", "body", "hello", "redirect", "https://example.invalid/event",
                    "reply", "http://127.0.0.1:" + server.getAddress().getPort() + "/reply");
            // A tap POSTs the nid as JSON to the reply URL from another thread, hence the poll
            // with a timeout, and opens the redirect URL with ACTION_VIEW.
            notifications.getNotification(0).contentIntent.send();
            ShadowLooper.idleMainLooper();
            assertEquals("POST {\"nid\":\"7\"}", received.poll(10, TimeUnit.SECONDS));
            Intent opened = shadowOf(application).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse("https://example.invalid/event"), opened.getData());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound.
            server.stop(0);
        }

        // Without a redirect, a tap reopens MainActivity.
        push("nid", "8", "body", "hello");
        notifications.getNotification(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(MainActivity.class.getName(), shadowOf(application).getNextStartedActivity().getComponent().getClassName());

        // Dismissing only logs, and no activity is started.
        notifications.getNotification(0).deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(logged("Aqualead", "Deleted notification."));
        assertNull(shadowOf(application).getNextStartedActivity());
    }
}
