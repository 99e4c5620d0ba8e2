/*
 * Three level rotation modes whose value strings equal their constant names.
 */
package com.miriro.chronos.enums;

public enum LevelRotateMode {
    NONE("NONE"), COUNTER_CW("COUNTER_CW"), CW("CW");

    public String value;

    LevelRotateMode(String value) {
        this.value = value;
    }
}
