package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for the Drive client (play-services-drive, not to be had here): only the app folder
 * scope, which Play Games saved games ask for at sign-in.
 */
public final class Drive {
    public static final Scope SCOPE_APPFOLDER = new Scope("https://www.googleapis.com/auth/drive.appdata");
}
