package com.google.android.play.core.review;

import android.content.Context;

/**
 * Stand-in for the Play in-app review's factory: the served com.google.android.play:review AAR
 * runs on the real play-services-tasks Task, which stubs/ stands in for.
 */
public final class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
