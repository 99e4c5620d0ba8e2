package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' OAuth scope (play-services-basement, an Android archive that Maven
 * leaves off the class path).
 */
public class Scope {
    public Scope(String scopeUri) {
    }
}
