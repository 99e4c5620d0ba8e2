package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ApiException (play-services-basement, an Android archive that Maven
 * leaves off the class path): a failed call's status code, with its message.
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String statusMessage) {
        super(statusCode + ": " + statusMessage);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
