package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play in-app review: the served com.google.android.play:review AAR runs on the
 * real play-services-tasks Task, which stubs/ stands in for. A review can always be asked for, and
 * asking only logs under the tag ReviewManager.
 */
public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(true, new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "In-app review asked for.");
        return new Task<>(true, null);
    }
}
