/*
 * Handles the taps and dismissals of notifications posted by the push and alarm services.
 * CreatePendingIntent builds explicit broadcasts to this receiver with a string action and string
 * extras. onReceive routes the clicked action to onClicked and the deleted action to onDeleted. A
 * click first sends a reply to a server when a URL and an id are available, then opens either the
 * redirect URL or the app's launch activity.
 */
package com.galratix.aigis.common.firebase.notification;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.galratix.aigis.common.network.HttpAsyncTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AigisNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "Aqualead";

    public static final String ACTION_TYPE_CLICKED = "clicked";
    public static final String ACTION_TYPE_DELETED = "deleted";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(action == null) {
            return;
        }

        // Intents with any other action are ignored.
        switch (action){
            case ACTION_TYPE_CLICKED:
                onClicked(context, intent);
                break;
            case ACTION_TYPE_DELETED:
                onDeleted(context, intent);
                break;
            default:
                break;
        }
    }

    private void reply(String replyUrl, String notificationId) {
        if (replyUrl == null || replyUrl.isEmpty() || notificationId == null || notificationId.isEmpty()) {
            return;
        }

        // The request body is the JSON text {"nid":id}, and the URL and that text are passed to
        // HttpAsyncTask together as one JSONObject.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nid", notificationId);

            JSONObject param = new JSONObject();
            try {
                param.put("url", replyUrl);
                param.put("body", jsonObject.toString());

                HttpAsyncTask httpAsyncTask = new HttpAsyncTask();
                httpAsyncTask.execute(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onClicked(Context context, Intent intent)
    {
        String replyUrl = intent.getStringExtra("reply");
        // reply先が無い場合はゲームサーバー名から組み立てる
        if (replyUrl == null || replyUrl.isEmpty()) {
            replyUrl = intent.getStringExtra("gameServerName") + "H9zGFT8q";
        }
        // The reply is started before any activity is opened, so it is sent whether the redirect
        // or the launch path is taken.
        reply(replyUrl, intent.getStringExtra("notificationId"));

        String notificationUrl = intent.getStringExtra("redirect");
        if (notificationUrl == null || notificationUrl.isEmpty()) {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();

            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(launchIntent);
        } else {
            openURL(context, notificationUrl);
        }
    }

    private void onDeleted(Context context, Intent intent)
    {
        Log.d(TAG, "Deleted notification.");
    }

    public void openURL(Context context, String url) {
        Uri linkUri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, linkUri);
        // A receiver's Context is not an Activity, so starting an activity from it requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //extrasの各エントリをIntentのextraに設定する
    public static PendingIntent CreatePendingIntent(Context context, String action, Integer requestCode, HashMap<String, String> extras, int flags)
    {
        Intent intent = new Intent(context, AigisNotificationReceiver.class);
        intent.setAction(action);
        for (String key : extras.keySet()) {
            intent.putExtra(key, extras.get(key));
        }

        // The action is part of the PendingIntent's identity, so clicked and deleted intents built
        // with the same request code stay distinct.
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
}
