package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account (play-services-auth, not to be had here): the local
 * player, passed on to the Play Games clients.
 */
public class GoogleSignInAccount {
}
