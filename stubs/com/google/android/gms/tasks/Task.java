package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * Stand-in for the Play services Task: an already finished task. The served library's
 * Activity-scoped listener needs androidx.fragment and its tree of Android archives, so this
 * holds only the members the game calls. A listener runs on the activity's UI thread.
 */
public class Task<TResult> {
    private final boolean successful;
    private final TResult result;
    private Exception exception;

    public Task(boolean successful, TResult result) {
        this.successful = successful;
        this.result = result;
    }

    /** An already failed task. */
    public Task(Exception exception) {
        this(false, null);
        this.exception = exception;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        activity.runOnUiThread(() -> listener.onComplete(this));
        return this;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public TResult getResult() {
        if (!successful) throw new IllegalStateException("Task failed, it has no result.");
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
