/*
 * Callbacks for login success or failure with a status, loaded byte data, and logout.
 */
package com.miriro.chronos.utils.listeners;

public interface PlatformEventsListener {

    void onSucceededToLogIn();
    void onFailedToLogIn(int statusCode, String statusMessage);
    void onDataLoaded(byte[] mergedData);
    void onLoggedOut();
}
