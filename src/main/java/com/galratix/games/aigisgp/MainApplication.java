/*
 * Initialises process-wide services when the app starts: Adjust, with its environment read from a
 * string resource and verbose logging, then the DMM link-id SDK from its XML config.
 */
package com.galratix.games.aigisgp;

import android.app.Application;
import android.os.Handler;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.galratix.games.android.sdk.link.id.DmmGamesLinkIdSdk;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MainApplication extends Application {

    private Handler handler;

    public MainApplication() {
        // The no-argument Handler binds to the looper of the thread that constructs the
        // application.
        this.handler = new Handler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DefaultHttpClient httpClient = new DefaultHttpClient();
        final HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);

        initializeAdjust();

        // The SDK instance is created here so that MainActivity's getInstance calls find it.
        DmmGamesLinkIdSdk.createInstance(this, R.xml.dmm_sdk_config);
    }

    private void initializeAdjust() {

        String environment = this.getString(R.string.adjust_env);

        final AdjustConfig config = new AdjustConfig(this, "YOUR_ADJUST_APP_TOKEN", environment);
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.initSdk(config);
    }
}
