/*
 * Three consent states, each carrying a string form in its public value field.
 */
package com.miriro.chronos.enums;

public enum GDPRStatus {

    PERSONALIZED("consentTargeted"),
    NON_PERSONALIZED("consentUntargeted"),
    UNKNOWN("unknown");

    public String value;

    GDPRStatus(String value) {
        this.value = value;
    }

}
