/*
 * Light color palette that fills the Theme entity-to-color map, with a fixed name. Constants are
 * declared once, some aliased and some copied, then registered per Entity key in the constructor.
 * Its entries mirror DarkTheme's, with different values.
 */
package com.miriro.chronos.utils.themes;

import com.badlogic.gdx.graphics.Color;

public class LightTheme extends Theme {

    private static final Color GAME_BG_COLOR = new Color(0xEEE6DBFF);
    private static final Color SPLASHSCREEN_BG_COLOR = new Color(0x030303FF);
    private static final Color HYPER_LINK_COLOR = new Color(0x1286FCFF);
    private static final Color GAME_BORDER_COLOR = new Color(0x262625FF);
    private static final Color GAME_TILE_COLOR = new Color(0x403E3CFF);
    protected static final Color TIME_TRAVEL_BUTTON_FG_TRANSITION_COLOR = new Color(0x0A0A0AFF);
    private static final Color TIME_TRAVEL_BUTTON_BG_COLOR = new Color(0x333230FF);
    /**
     * This is an alias of GAME_BG_COLOR, and TEXT_BUTTON_BG_FILL_TEXT_COLOR and
     * POP_UP_DIALOG_BACKGROUND_COLOR alias it in turn. Four entities therefore share one mutable
     * Color object.
     */
    private static final Color TIME_TRAVEL_BUTTON_FG_COLOR = GAME_BG_COLOR;
    /**
     * CC alpha is 204/255 = 0.8, so these blacks are translucent, while
     * TEXT_BUTTON_BG_LINE_TEXT_COLOR is fully opaque black.
     */
    private static final Color TEXT_BUTTON_BG_FILL_COLOR = new Color(0x000000CC);
    private static final Color TEXT_BUTTON_BG_FILL_TEXT_COLOR = TIME_TRAVEL_BUTTON_FG_COLOR;
    private static final Color TEXT_BUTTON_BG_LINE_COLOR = new Color(0x000000CC);
    private static final Color TEXT_BUTTON_BG_LINE_TEXT_COLOR = new Color(0x000000FF);
    private static final Color IMAGE_BUTTON_COLOR = new Color(0x000000CC);
    private static final Color LABEL_COLOR = new Color(0x000000CC);

    private static final Color POP_UP_DIALOG_BACKGROUND_COLOR = TEXT_BUTTON_BG_FILL_TEXT_COLOR;
    private static final Color POP_UP_DIALOG_TEXT_COLOR = LABEL_COLOR;
    public static final Color LIGHT_THEME_BUTTON_BG_COLOR = new Color(0xBFBBB6FF);
    public static final Color LIGHT_THEME_BUTTON_LABEL_COLOR = new Color(0x232323FF);
    /**
     * These are copies, not aliases: the dark-theme button starts as 0x000000CC and its label as
     * the 0xEEE6DBFF background, and each changes independently.
     */
    public static final Color DARK_THEME_BUTTON_BG_COLOR = new Color(TEXT_BUTTON_BG_FILL_COLOR);
    public static final Color DARK_THEME_BUTTON_LABEL_COLOR = new Color(POP_UP_DIALOG_BACKGROUND_COLOR);

    /**
     * Puts the same Entity keys as DarkTheme except DESTINATION_EXPLOSION, which this constructor
     * leaves unset.
     */
    public LightTheme() {
        map.put(Entity.GAME_BG, GAME_BG_COLOR);
        map.put(Entity.SPLASHSCREEN_BG, SPLASHSCREEN_BG_COLOR);
        map.put(Entity.POP_UP_DIALOG_BACKGROUND, POP_UP_DIALOG_BACKGROUND_COLOR);
        map.put(Entity.POP_UP_DIALOG_TEXT, POP_UP_DIALOG_TEXT_COLOR);
        map.put(Entity.HYPER_LINK, HYPER_LINK_COLOR);
        map.put(Entity.GAME_BORDER, GAME_BORDER_COLOR);
        map.put(Entity.GAME_TILE, GAME_TILE_COLOR);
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
     * The fixed name string distinguishes this palette from DarkTheme's "DARK_THEME".
     */
    @Override
    public String getName() {
        return "LIGHT_THEME";
    }
}
