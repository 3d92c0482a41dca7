// Plain stand-in for the DMM Games sign-in SDK (a sign-in service, not rebuilt here). login asks
// for the SDK's login screen with startActivityForResult, so that screen's answer reaches the
// caller's onActivityResult; the ids are issued by this stand-in and kept for this install.
package com.galratix.games.android.sdk.link.id;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class DmmGamesLinkIdSdk {

    public static final String ACTION_LOGIN = "com.galratix.games.android.sdk.link.id.LOGIN";

    private static DmmGamesLinkIdSdk instance;

    private final SharedPreferences ids;

    private DmmGamesLinkIdSdk(Context context, int configXml) {
        // The real SDK reads its settings from this XML; the stand-in only checks that it is there.
        context.getResources().getXml(configXml).close();
        ids = context.getSharedPreferences("dmm_games_link_id_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized DmmGamesLinkIdSdk createInstance(Context context, int configXml) {
        instance = new DmmGamesLinkIdSdk(context.getApplicationContext(), configXml);
        return instance;
    }

    public static synchronized DmmGamesLinkIdSdk getInstance() {
        if (instance == null) {
            throw new IllegalStateException("createInstance has not been called");
        }
        return instance;
    }

    /** Opens the login screen; its result comes back to activity.onActivityResult(requestCode, …). */
    public boolean login(Activity activity, int requestCode, String idfKey) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra("idfKey", idfKey);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /** Ends the login: the next login is issued a new games id. */
    public void logout(Activity activity) {
        ids.edit().remove("gamesId").apply();
    }

    public String getGamesId() {
        return id("gamesId");
    }

    public String getUniqueId() {
        return id("uniqueId");
    }

    public String getSecureId() {
        return id("secureId");
    }

    private synchronized String id(String name) {
        String value = ids.getString(name, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            ids.edit().putString(name, value).apply();
        }
        return value;
    }
}
