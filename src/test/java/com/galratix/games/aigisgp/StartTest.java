/*
 * Checks what starting MainActivity sets up, and the storage calls the activity exposes. The
 * static helpers are shared by the other tests in this package: logged searches Robolectric's
 * captured log by tag, and await waits for answers that arrive on background threads.
 */
package com.galratix.games.aigisgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import com.galratix.games.android.sdk.link.id.DmmGamesLinkIdSdk;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The start from the manifest, and the game data folder and preferences through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static boolean logged(String tag, String text) {
        // Matches by substring, so any log line under that tag that contains the text counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 100 rounds of 50 ms, about five seconds, and idles the main looper after each
        // sleep so that posted callbacks run. The final assert fails the test if the condition
        // never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startsFromManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(logged("Adjust", "environment=sandbox"));
        // getInstance throws IllegalStateException unless the application created the SDK instance
        // at start.
        DmmGamesLinkIdSdk.getInstance();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("お知らせ", manager.getNotificationChannel("news").getName().toString());
        assertEquals("スタミナ", manager.getNotificationChannel("stamina").getName().toString());
        // The billing service's first connection reports back.
        assertTrue(logged("Aqualead", "onBillingSetupFinished"));
    }

    @Test
    public void clearGameDataCacheEmptiesTheFolder() throws Exception {
        // Clearing returns false before any folder is set.
        assertFalse(activity.clearGameDataCache());

        File dir = Files.createTempDirectory("GameData").toFile();
        new File(dir, "a/b").mkdirs();
        Files.write(new File(dir, "a/b/c.dat").toPath(), new byte[] {1});
        Files.write(new File(dir, "d.dat").toPath(), new byte[] {2});
        activity.setGameDataDir(dir.getPath());
        assertEquals(dir.getPath(), activity.getGameDataDir());

        // Clearing deletes files and nested folders but keeps the folder itself.
        assertTrue(activity.clearGameDataCache());
        assertTrue(dir.isDirectory());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void preferencesSaveReadAndRemove() {
        assertEquals("none", activity.readStringPreferenceOrDefault("save", "k", "none"));
        assertTrue(activity.saveStringPreference("save", "k", "v"));
        assertEquals("v", activity.readStringPreferenceOrDefault("save", "k", "none"));
        // Preferences are kept per file name, so the same key in "other" is unset.
        assertEquals("none", activity.readStringPreferenceOrDefault("other", "k", "none"));
        assertTrue(activity.removePreference("save", "k"));
        assertEquals("none", activity.readStringPreferenceOrDefault("save", "k", "none"));
    }
}
