/*
 * Connects the game to Google Play services on Android: player sign-in, achievements, one cloud
 * saved game, the instant app's install prompt and the store review. A successful sign-in, whether
 * from login's screen through onActivityResult or from loginSilently, creates the achievements and
 * snapshots clients and then starts the one read of the saved game for this instance. The
 * first-load flags and loaded bytes are volatile because Play task listeners write them on the
 * activity's main thread while the game thread polls finishedFirstLoad, failedFirstLoad and
 * getLoadedData. Every save reopens the snapshot and merges what is stored into the new bytes
 * before committing.
 */
package com.miriro.chronos;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.instantapps.InstantApps;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.miriro.chronos.utils.GamePreferences;
import com.miriro.chronos.utils.listeners.PlatformEventsListener;
import com.miriro.chronos.utils.services.PlatformServices;

import java.io.IOException;
import java.util.Arrays;

/**
 * Google Play Games sign-in, achievements and saved game, the instant app's install prompt and the
 * in-app review. setup() must run before any other call. Listener callbacks are posted to the game
 * thread.
 */
public class PlatformManager implements PlatformServices {
    /**
     * Request codes tag the screens started for a result; onActivityResult only acts on
     * RC_SIGN_IN, and the other two are just passed along when their screens start.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENTS = 9002;
    private static final int RC_INSTALL = 9003;
    /**
     * The first load and every save open this one snapshot name, and they open it with
     * create-if-missing set, so a player has a single save that is made on first use.
     */
    private static final String SAVE_NAME = "chronos";
    private static final String TAG = "ANDROID_PLATFORM_SERVICE";

    private final Activity activity;
    private final AndroidApplicationLogger LOGGER = new AndroidApplicationLogger();
    /**
     * Null until setPlatformEventsListener runs; post drops callbacks while it is null.
     */
    private PlatformEventsListener platformEventsListener;
    private GoogleSignInClient signInClient;
    /**
     * Non-null exactly while a player is signed in, which is all isLoggedIn checks.
     */
    private GoogleSignInAccount account;
    /**
     * This client and the snapshots client are null before sign-in and after logout, so each
     * caller checks for null and does nothing without a player.
     */
    private AchievementsClient achievementsClient;
    private SnapshotsClient snapshotsClient;
    private ReviewManager reviewManager;
    /**
     * Filled in later by the request that setup makes, and emptied by the first tryToRequestReview
     * that uses it.
     */
    private ReviewInfo reviewInfo;
    /**
     * firstLoadStarted keeps loadFirstSave to one run per instance; failedFirstLoad marks a
     * sign-in failure before that run or a save that could not be opened or read;
     * finishedFirstLoad is set only after loadedData holds the bytes.
     */
    private volatile boolean firstLoadStarted, finishedFirstLoad, failedFirstLoad;
    private volatile byte[] loadedData;

    public PlatformManager(Activity activity) {
        this.activity = activity;
    }

    public void setup() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                // Saved games are kept in the player's Drive app folder.
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build();
        signInClient = GoogleSignIn.getClient(activity, options);
        // Asked for ahead of time, so tryToRequestReview can answer at once.
        reviewManager = ReviewManagerFactory.create(activity);
        // setup is the only place that asks for review info, so if this request fails,
        // tryToRequestReview returns false for the rest of the run.
        reviewManager.requestReviewFlow().addOnCompleteListener(activity, task -> {
            if (task.isSuccessful()) reviewInfo = task.getResult();
        });
    }

    /**
     * The activity has to forward its results here; any request code other than sign-in is
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The sign-in screen answers in data; its resultCode adds nothing.
        if (requestCode == RC_SIGN_IN) onSignInComplete(GoogleSignIn.getSignedInAccountFromIntent(data));
    }

    @Override
    public void setPlatformEventsListener(PlatformEventsListener platformEventsListener) {
        this.platformEventsListener = platformEventsListener;
    }

    @Override
    public void login() {
        // Switches to the UI thread before starting the sign-in screen, since the game can call
        // this from its own thread.
        activity.runOnUiThread(() -> activity.startActivityForResult(signInClient.getSignInIntent(), RC_SIGN_IN));
    }

    @Override
    public void loginSilently() {
        // Needs no screen; success and failure both reach onSignInComplete, just as login's result
        // does.
        signInClient.silentSignIn().addOnCompleteListener(activity, this::onSignInComplete);
    }

    private void onSignInComplete(Task<GoogleSignInAccount> task) {
        if (task.isSuccessful()) {
            account = task.getResult();
            // The clients are built before loadFirstSave runs because it opens the save through
            // snapshotsClient.
            achievementsClient = Games.getAchievementsClient(activity, account);
            snapshotsClient = Games.getSnapshotsClient(activity, account);
            post(() -> platformEventsListener.onSucceededToLogIn());
            // After the first load has started, a later sign-in, for example after logout, does
            // not read the save again.
            loadFirstSave();
        } else {
            // Sign-in tasks fail with an ApiException; 12501 is a sign-in the player cancelled.
            ApiException e = (ApiException) task.getException();
            LOGGER.log(TAG, "Sign-in failed: " + e.getMessage());
            // Without a player there is no first load to wait for.
            if (!firstLoadStarted) failedFirstLoad = true;
            post(() -> platformEventsListener.onFailedToLogIn(e.getStatusCode(), e.getMessage()));
        }
    }

    @Override
    public boolean isLoggedIn() {
        return account != null;
    }

    @Override
    public void logout() {
        // The state is cleared once the sign-out task completes, whether or not it succeeded.
        signInClient.signOut().addOnCompleteListener(activity, task -> {
            account = null;
            achievementsClient = null;
            snapshotsClient = null;
            post(() -> platformEventsListener.onLoggedOut());
        });
    }

    /** The first sign-in of a start reads the saved game, once. */
    private void loadFirstSave() {
        if (firstLoadStarted) return;
        firstLoadStarted = true;
        // If stored copies conflict, the most recently modified one is used.
        snapshotsClient.open(SAVE_NAME, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(activity, task -> {
                    byte[] data = null;
                    if (task.isSuccessful()) {
                        Snapshot snapshot = task.getResult().getData();
                        data = read(snapshot);
                        // The snapshot is only read here, so it is closed without writing anything
                        // back.
                        snapshotsClient.discardAndClose(snapshot);
                    }
                    // A failed open and a failed read end the same way: failedFirstLoad is set,
                    // loadedData stays null, and no callback is posted.
                    if (data == null) {
                        failedFirstLoad = true;
                        return;
                    }
                    loadedData = data;
                    finishedFirstLoad = true;
                    // data is reassigned above, so the lambda needs this final copy.
                    final byte[] loaded = data;
                    post(() -> platformEventsListener.onDataLoaded(loaded));
                });
    }

    @Override
    public void save(byte[] data) {
        // Reads the client into a local once, so a logout that nulls the field while open runs
        // cannot affect the callback; before sign-in or after logout, save does nothing.
        SnapshotsClient client = snapshotsClient;
        if (client == null) return;
        client.open(SAVE_NAME, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
                .addOnCompleteListener(activity, task -> {
                    if (!task.isSuccessful()) {
                        LOGGER.log(TAG, "Saved game not opened: " + task.getException());
                        return;
                    }
                    Snapshot snapshot = task.getResult().getData();
                    byte[] stored = read(snapshot);
                    byte[] merged = data;
                    // Another device may have saved other progress: keep both, local data first.
                    if (stored != null && stored.length > 0 && !Arrays.equals(stored, data)) {
                        merged = GamePreferences.mergeBytes(data, stored);
                        if (merged == null) merged = data;
                    }
                    snapshot.getSnapshotContents().writeBytes(merged);
                    // EMPTY_CHANGE commits the new contents and leaves the snapshot's metadata
                    // unchanged.
                    client.commitAndClose(snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
                });
    }

    /**
     * Returns null when reading fails, and both callers treat null as no data.
     */
    private byte[] read(Snapshot snapshot) {
        try {
            return snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            LOGGER.log(TAG, "Saved game not read: " + e.getMessage());
            return null;
        }
    }

    @Override
    public boolean finishedFirstLoad() {
        return finishedFirstLoad;
    }

    @Override
    public boolean failedFirstLoad() {
        return failedFirstLoad;
    }

    @Override
    public byte[] getLoadedData() {
        return loadedData;
    }

    @Override
    public void unlockAchievement(AchievementName achievementName) {
        // While signed out, unlocks and step counts are dropped rather than queued.
        if (achievementsClient != null) achievementsClient.unlock(achievementName.ID);
    }

    @Override
    public void setStepsAchievement(AchievementName achievementName, final int steps) {
        if (achievementsClient != null) achievementsClient.setSteps(achievementName.ID, steps);
    }

    @Override
    public void showAchievementsView() {
        if (achievementsClient == null) return;
        // The achievements screen opens only after its intent arrives, and nothing opens if that
        // request fails.
        achievementsClient.getAchievementsIntent().addOnCompleteListener(activity, task -> {
            if (task.isSuccessful()) activity.startActivityForResult(task.getResult(), RC_ACHIEVEMENTS);
        });
    }

    @Override
    public boolean isInstant() {
        // Android's own answer; instant apps run on Android 8.0 and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && activity.getPackageManager().isInstantApp();
    }

    @Override
    public void showInstallPrompt() {
        // Once installed, the app opens in place of the instant app.
        Intent postInstall = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(activity.getPackageName());
        activity.runOnUiThread(() -> InstantApps.showInstallPrompt(activity, postInstall, RC_INSTALL, null));
    }

    @Override
    public boolean tryToRequestReview() {
        // Takes a local copy so the launch below still has the info after the field is cleared;
        // the method returns true only when a review flow was queued.
        ReviewInfo info = reviewInfo;
        if (info == null) return false;
        // A ReviewInfo serves one review flow only.
        reviewInfo = null;
        activity.runOnUiThread(() -> reviewManager.launchReviewFlow(activity, info));
        return true;
    }

    /** The Play Games client needs no work on the game loop. */
    @Override
    public void gameLoopCallback() {
    }

    /** The Play Games client holds nothing that needs releasing. */
    @Override
    public void dispose() {
    }

    /**
     * The listener is checked when the callback is posted, and the lambdas read the field again
     * when they run on the game thread.
     */
    private void post(Runnable callback) {
        if (platformEventsListener != null) Gdx.app.postRunnable(callback);
    }
}
