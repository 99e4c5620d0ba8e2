/*
 * Marker interface with no methods, so implementing it adds nothing.
 */
package com.miriro.chronos.utils.listeners;

public interface ApplicationServices {
}
