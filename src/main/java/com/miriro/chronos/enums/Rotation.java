/*
 * Two rotation directions, clockwise and counter-clockwise, with no attached data.
 */
package com.miriro.chronos.enums;

public enum Rotation {
    CLOCKWISE, COUNTER_CLOCKWISE
}
