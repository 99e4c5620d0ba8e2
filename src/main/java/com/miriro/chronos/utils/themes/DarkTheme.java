/*
 * Dark color palette that fills the Theme entity-to-color map, with a fixed name. Colors are
 * declared as constants, some aliased to each other and some copied, and the constructor registers
 * one per Entity key.
 */
package com.miriro.chronos.utils.themes;

import com.badlogic.gdx.graphics.Color;

public class DarkTheme extends Theme {

    /**
     * Colors use libGDX's RGBA8888 int form, so the last byte is alpha: FF is opaque, and the CC
     * used below is 204/255 = 0.8 alpha.
     */
    private static final Color GAME_BG_COLOR = new Color(0x232323FF);
    private static final Color SPLASHSCREEN_BG_COLOR = new Color(0x030303FF);
    private static final Color HYPER_LINK_COLOR = new Color(0x1286FCFF);
    private static final Color GAME_BORDER_COLOR = new Color(0x7F7F7FFF);
    private static final Color GAME_TILE_COLOR = new Color(0x3A3A3AFF);
    /**
     * This is the same Color object as the inherited DESTINATION_REACHED_COLOR, not a copy, so
     * mutating either changes both.
     */
    protected static final Color DESTINATION_EXPLOSION_COLOR = DESTINATION_REACHED_COLOR;
    protected static final Color TIME_TRAVEL_BUTTON_FG_TRANSITION_COLOR = new Color(0xF8F8F8FF);

    private static final Color TIME_TRAVEL_BUTTON_BG_COLOR = new Color(0xAFAFAFFF);
    /**
     * This is an alias of GAME_BG_COLOR, and POP_UP_DIALOG_BACKGROUND_COLOR aliases it too. The
     * game background, time-travel foreground and popup background therefore share one mutable
     * Color.
     */
    private static final Color TIME_TRAVEL_BUTTON_FG_COLOR = GAME_BG_COLOR;
    private static final Color TEXT_BUTTON_BG_FILL_COLOR = new Color(0xF2E9DDCC);
    /**
     * The copy constructor makes this start equal to the 0x232323FF background but change
     * independently of it.
     */
    private static final Color TEXT_BUTTON_BG_FILL_TEXT_COLOR = new Color(TIME_TRAVEL_BUTTON_FG_COLOR);
    private static final Color TEXT_BUTTON_BG_LINE_COLOR = new Color(0xF2E9DDCC);
    private static final Color TEXT_BUTTON_BG_LINE_TEXT_COLOR = new Color(0xF2E9DDCC);
    private static final Color IMAGE_BUTTON_COLOR = new Color(0xF2E9DDCC);
    private static final Color LABEL_COLOR = new Color(0xF2E9DDCC);

    private static final Color POP_UP_DIALOG_BACKGROUND_COLOR = TIME_TRAVEL_BUTTON_FG_COLOR;
    private static final Color POP_UP_DIALOG_TEXT_COLOR = LABEL_COLOR;
    /**
     * These are public, mutable and copied, so the light-theme button starts as 0xF2E9DDCC with a
     * 0x232323FF label without sharing this theme's objects.
     */
    public static final Color LIGHT_THEME_BUTTON_BG_COLOR = new Color(TEXT_BUTTON_BG_FILL_COLOR);
    public static final Color LIGHT_THEME_BUTTON_LABEL_COLOR = new Color(TEXT_BUTTON_BG_FILL_TEXT_COLOR);
    public static final Color DARK_THEME_BUTTON_BG_COLOR = new Color(0x191919FF);
    public static final Color DARK_THEME_BUTTON_LABEL_COLOR = new Color(0xFFFAF3FF);

    /**
     * Fills the inherited map with one entry per Entity key, including DESTINATION_EXPLOSION.
     * Aliased constants mean several keys hold the same Color instance.
     */
    public DarkTheme() {
        map.put(Entity.GAME_BG, GAME_BG_COLOR);
        map.put(Entity.SPLASHSCREEN_BG, SPLASHSCREEN_BG_COLOR);
        map.put(Entity.POP_UP_DIALOG_BACKGROUND, POP_UP_DIALOG_BACKGROUND_COLOR);
        map.put(Entity.POP_UP_DIALOG_TEXT, POP_UP_DIALOG_TEXT_COLOR);
        map.put(Entity.HYPER_LINK, HYPER_LINK_COLOR);
        map.put(Entity.GAME_BORDER, GAME_BORDER_COLOR);
        map.put(Entity.GAME_TILE, GAME_TILE_COLOR);
        map.put(Entity.DESTINATION_EXPLOSION, DESTINATION_EXPLOSION_COLOR);

        map.put(Entity.TIME_TRAVEL_BUTTON_FG_TRANSITION, TIME_TRAVEL_BUTTON_FG_TRANSITION_COLOR);
        map.put(Entity.TIME_TRAVEL_BUTTON_BG, TIME_TRAVEL_BUTTON_BG_COLOR);
        map.put(Entity.TIME_TRAVEL_BUTTON_FG, TIME_TRAVEL_BUTTON_FG_COLOR);
        map.put(Entity.TEXT_BUTTON_BG_FILL, TEXT_BUTTON_BG_FILL_COLOR);
        map.put(Entity.TEXT_BUTTON_BG_FILL_TEXT, TEXT_BUTTON_BG_FILL_TEXT_COLOR);
        map.put(Entity.TEXT_BUTTON_BG_LINE, TEXT_BUTTON_BG_LINE_COLOR);
        map.put(Entity.TEXT_BUTTON_BG_LINE_TEXT, TEXT_BUTTON_BG_LINE_TEXT_COLOR);
        map.put(Entity.IMAGE_BUTTON, IMAGE_BUTTON_COLOR);
        map.put(Entity.LABEL, LABEL_COLOR);

        map.put(Entity.LIGHT_THEME_BUTTON_BG, LIGHT_THEME_BUTTON_BG_COLOR);
        map.put(Entity.LIGHT_THEME_BUTTON_LABEL, LIGHT_THEME_BUTTON_LABEL_COLOR);
        map.put(Entity.DARK_THEME_BUTTON_BG, DARK_THEME_BUTTON_BG_COLOR);
        map.put(Entity.DARK_THEME_BUTTON_LABEL, DARK_THEME_BUTTON_LABEL_COLOR);
    }

    /**
     * The fixed name string distinguishes this palette from LightTheme's "LIGHT_THEME".
     */
    @Override
    public String getName() {
        return "DARK_THEME";
    }
}
