/*
 * Callback interface with one method, signalling that remote configuration was fetched and
 * activated.
 */
package com.miriro.chronos.utils.listeners;

public interface FirebaseEventsListener {
    void onRemoteConfigFetchedAndActivated();
}
