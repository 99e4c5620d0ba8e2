/*
 * Two collision kinds, EDGE and CENTER, with no attached data.
 */
package com.miriro.chronos.enums;

public enum CollisionType {
    EDGE, CENTER
}
