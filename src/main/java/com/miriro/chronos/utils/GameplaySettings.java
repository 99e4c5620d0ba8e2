package com.miriro.chronos.utils;

/**
 * These are mutable statics. Assets reads CELL_SIZE only when it is constructed.
 */
public class GameplaySettings {
    /** number of pixels to render blocks on. default is 100 */
    public static float CELL_SIZE = 100;

    public static int TRIGGER_BUTTON_PATH_THICKNESS = 4;

    public static float VELOCITY_DELTA = 25;
}
