package com.google.android.gms.tasks;

/**
 * Stand-in for the Play services listener that hears when a Task finishes.
 */
public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
