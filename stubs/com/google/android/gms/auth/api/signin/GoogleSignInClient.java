package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google Sign-In's client (play-services-auth, not to be had here): a local player
 * who signs in at once. The sign-in intent already holds the answer its screen gives.
 */
public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return new Task<>(true, new GoogleSignInAccount());
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra(GoogleSignIn.EXTRA_ACCOUNT, "local");
    }

    public Task<Void> signOut() {
        return new Task<>(true, null);
    }
}
