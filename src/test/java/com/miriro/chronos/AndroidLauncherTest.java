/*
 * Runs the Android launcher activity under Robolectric, with the test class as the
 * PlatformEventsListener, and checks the libGDX and Firebase wiring, sign-in callbacks, saved-game
 * round trips between launches, and trial detection. The game thread's loop never runs here, so
 * posted callbacks show up in events only after runPosted drains them. Each start builds a new
 * activity and PlatformManager, so one launch can only see another's data through the saved game.
 */
package com.miriro.chronos;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.utils.Json;
import com.miriro.chronos.utils.listeners.PlatformEventsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/** The Android start as Robolectric runs it: no GL surface, so MyGame.create never runs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLauncherTest.ShadowAndroidGraphics.class)
public class AndroidLauncherTest implements PlatformEventsListener {
    /**
     * Each callback adds a token that ends in a semicolon, so a single string records the order in
     * which callbacks arrived.
     */
    private String events = "";

    /** Device stand-in: Robolectric has no EGL, so this says GL ES 2.0 is there. */
    @Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
    public static class ShadowAndroidGraphics {
        /**
         * Robolectric has no EGL, so this reports GL ES 2.0 support and the launcher's graphics
         * can be created.
         */
        @Implementation
        protected boolean checkGL20() {
            return true;
        }
    }

    /**
     * The listener is attached after the activity is set up, so any callback posted earlier is
     * dropped by PlatformManager's post.
     */
    private AndroidLauncher start() {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        launcher.platformManager.setPlatformEventsListener(this);
        return launcher;
    }

    /** Runs what was posted to the game thread, whose loop never runs here. */
    private void runPosted(AndroidLauncher launcher) {
        // Idling the main looper first runs the Play task listeners, which in turn post
        // game-thread runnables; those are then run in the order they were posted.
        shadowOf(Looper.getMainLooper()).idle();
        while (launcher.getRunnables().size > 0) launcher.getRunnables().removeIndex(0).run();
    }

    /**
     * Builds save bytes as JSON with the three fields whose merge the saved-game test checks.
     */
    private static byte[] save(long timestamp, int timeTravelCount, int spikeDeathCount) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("timestamp", timestamp);
        map.put("timeTravelCount", timeTravelCount);
        map.put("spikeDeathCount", spikeDeathCount);
        return new Json().toJson(map).getBytes();
    }

    @Test
    public void startHandsMyGameToLibGdxAndFirebaseLogs() {
        AndroidLauncher launcher = start();
        assertSame(launcher, Gdx.app);
        // assets/ come in the resource APK.
        assertTrue(Gdx.files.internal("i18n/MyBundle.properties").readString().length() > 0);
        MyGame game = (MyGame) launcher.getApplicationListener();
        game.firebaseServices.logLevelStart("level_1");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.equals("level_start level_name=level_1")));
    }

    @Test
    public void signInResultsReachTheListener() {
        AndroidLauncher launcher = start();
        PlatformManager platform = launcher.platformManager;
        platform.login();
        Intent signIn = shadowOf(launcher).getNextStartedActivity();
        // A cancelled result with no data counts as a failed sign-in, but events stays empty until
        // the posted callback is run.
        shadowOf(launcher).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals("", events);
        runPosted(launcher);
        assertEquals("failed 12501;", events);
        // No load had started, so this failure also marks the first load as failed.
        assertFalse(platform.isLoggedIn());

        platform.login();
        signIn = shadowOf(launcher).getNextStartedActivity();
        // The stand-in's sign-in screen answers with the local player's account it was given.
        shadowOf(launcher).receiveResult(signIn, Activity.RESULT_OK, signIn);
        platform.logout();
        platform.loginSilently();
        runPosted(launcher);
        // The successful sign-in posts in and then data 0 from the first load's empty save; logout
        // posts out, and the silent sign-in posts only in because the first load does not run
        // again.
        assertEquals("failed 12501;in;data 0;out;in;", events);
        assertTrue(platform.isLoggedIn());
    }

    @Test
    public void saveIsReadBackByANewStartAndMergedWithADifferingOne() {
        PlatformManager first = start().platformManager;
        first.loginSilently();
        // This save is written while the first load is still open, so the second start must read
        // it back from the snapshot.
        first.save(save(1, 5, 0));

        AndroidLauncher second = start();
        second.platformManager.loginSilently();
        runPosted(second);
        assertArrayEquals(save(1, 5, 0), second.platformManager.getLoadedData());
        assertTrue(events.endsWith("data " + save(1, 5, 0).length + ";"));
        // These bytes differ from the stored save, so save merges them with it instead of
        // overwriting.
        second.platformManager.save(save(2, 3, 4));

        PlatformManager third = start().platformManager;
        third.loginSilently();
        HashMap<?, ?> merged = new Json().fromJson(HashMap.class, new String(third.getLoadedData()));
        // The merged save keeps timeTravelCount 5 from the first save and spikeDeathCount 4 from
        // the second.
        assertEquals(5, merged.get("timeTravelCount"));
        assertEquals(4, merged.get("spikeDeathCount"));
    }

    @Test
    public void trialFollowsTheInstantApp() {
        MyGame installed = (MyGame) start().getApplicationListener();
        assertFalse(installed.isTrial());
        ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.miriro.chronos").applicationInfo;
        // With the instant flag set on the package, the next start's isInstant is true, and the
        // game reports itself as a trial.
        app.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        assertTrue(((MyGame) start().getApplicationListener()).isTrial());
    }

    @Override
    public void onSucceededToLogIn() {
        events += "in;";
    }

    @Override
    public void onFailedToLogIn(int statusCode, String statusMessage) {
        events += "failed " + statusCode + ";";
    }

    @Override
    public void onDataLoaded(byte[] mergedData) {
        events += "data " + mergedData.length + ";";
    }

    @Override
    public void onLoggedOut() {
        events += "out;";
    }
}
