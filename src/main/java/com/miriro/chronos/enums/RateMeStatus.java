/*
 * Four rate-prompt outcomes, each with a lower-case string in value.
 */
package com.miriro.chronos.enums;

public enum RateMeStatus {
    NEVER("never"), LATER("later"), RATED("rated"), NONE("none");

    public String value;

    RateMeStatus(String value) {
        this.value = value;
    }
}
