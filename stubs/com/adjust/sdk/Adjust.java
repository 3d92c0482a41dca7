// Plain stand-in for the Adjust ad-attribution SDK (not served here): it keeps the configuration
// it is given and logs each tracked event instead of sending it.
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {

    private static AdjustConfig config;

    private Adjust() {
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "initSdk appToken=" + config.appToken + " environment=" + config.environment
                + " logLevel=" + config.logLevel);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w("Adjust", "trackEvent before initSdk: dropped " + event.eventToken);
            return;
        }
        Log.i("Adjust", "trackEvent token=" + event.eventToken + " revenue=" + event.revenue + " " + event.currency);
    }
}
