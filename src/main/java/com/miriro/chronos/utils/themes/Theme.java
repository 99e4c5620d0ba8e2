/*
 * Maps each themed screen entity to a colour, plus white-based effect colours that are multiplied
 * in to fade, darken or lighten a colour. The base constructor puts the shared gameplay colours
 * into map; a subclass constructor runs after it, so its puts add the remaining entities and
 * override any base entry with the same key. Readers either get the shared Color from getColor or
 * a fresh copy with an effect applied.
 */
package com.miriro.chronos.utils.themes;

import com.badlogic.gdx.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * A colour for every themed entity. The base puts the gameplay colours that both themes share;
 * each subclass puts the rest and may replace any of them. An effect is a colour multiplied into
 * the entity's colour, and null means none.
 */
public abstract class Theme {

    /**
     * Every key a renderer can look up; getColor returns null for an entity that neither the base
     * nor the subclass put.
     */
    public enum Entity {
        GAME_BG, SPLASHSCREEN_BG, POP_UP_DIALOG_BACKGROUND, POP_UP_DIALOG_TEXT, HYPER_LINK,
        GAME_BORDER, GAME_TILE,
        TIME_TRAVEL_BUTTON_FG_TRANSITION, TIME_TRAVEL_BUTTON_BG, TIME_TRAVEL_BUTTON_FG,
        TEXT_BUTTON_BG_FILL, TEXT_BUTTON_BG_FILL_TEXT, TEXT_BUTTON_BG_LINE, TEXT_BUTTON_BG_LINE_TEXT,
        IMAGE_BUTTON, LABEL,
        LIGHT_THEME_BUTTON_BG, LIGHT_THEME_BUTTON_LABEL, DARK_THEME_BUTTON_BG, DARK_THEME_BUTTON_LABEL,
        ORB_PRIMARY, ORB_PRIMARY_GHOST, ORB_PRIMARY_GHOST_EXPLOSION,
        DESTINATION, DESTINATION_REACHED, DESTINATION_EXPLOSION,
        SPIKE, TRIGGER_BLOCK, TRIGGER_BUTTON,
        FILTER_ORB, FILTER_GHOST, FILTER_ORB_COLORBLIND, FILTER_GHOST_COLORBLIND,
        PORTAL_1, PORTAL_2
    }

    /**
     * White with only the alpha changed, so multiplying one in changes opacity alone: OPACITY_50
     * on (0.2, 0.4, 0.6, 1) gives (0.2, 0.4, 0.6, 0.5).
     */
    public static final Color OPACITY_0 = new Color(1f, 1f, 1f, 0f);
    public static final Color OPACITY_20 = new Color(1f, 1f, 1f, 0.2f);
    public static final Color OPACITY_40 = new Color(1f, 1f, 1f, 0.4f);
    public static final Color OPACITY_50 = new Color(1f, 1f, 1f, 0.5f);
    public static final Color OPACITY_60 = new Color(1f, 1f, 1f, 0.6f);
    public static final Color OPACITY_100 = new Color(1f, 1f, 1f, 1f);
    /**
     * A pressed control shows darker, a hovered one a little see-through.
     */
    public static final Color OPACITY_DOWN = new Color(0.7f, 0.7f, 0.7f, 1f);
    /**
     * Multiplies every channel by 1 except alpha, which it scales by 0.8.
     */
    public static final Color OPACITY_HOVER = new Color(1f, 1f, 1f, 0.8f);
    /**
     * Multiplies in nothing: the colour stays as it is.
     */
    public static final Color CLEAR_EFFECT = new Color(1f, 1f, 1f, 1f);

    private static final Color ORB_PRIMARY_COLOR = new Color(0xE8553DFF);
    private static final Color ORB_PRIMARY_GHOST_COLOR = new Color(0xF2A38FFF);
    private static final Color ORB_PRIMARY_GHOST_EXPLOSION_COLOR = new Color(0xF7D2C8FF);
    private static final Color DESTINATION_COLOR = new Color(0x3DBE7AFF);
    /**
     * The only gameplay colour that subclasses can see, so a theme can reuse it for other
     * entities.
     */
    protected static final Color DESTINATION_REACHED_COLOR = new Color(0x1F7A4AFF);
    private static final Color DESTINATION_EXPLOSION_COLOR = new Color(0x9BE7BFFF);
    private static final Color SPIKE_COLOR = new Color(0x8E44ADFF);
    private static final Color TRIGGER_BLOCK_COLOR = new Color(0xC98A12FF);
    private static final Color TRIGGER_BUTTON_COLOR = new Color(0xF2C94CFF);
    private static final Color FILTER_ORB_COLOR = new Color(0xD9534FFF);
    private static final Color FILTER_GHOST_COLOR = new Color(0x5BC0DEFF);
    private static final Color FILTER_ORB_COLORBLIND_COLOR = new Color(0xE69F00FF);
    private static final Color FILTER_GHOST_COLORBLIND_COLOR = new Color(0x0072B2FF);
    private static final Color PORTAL_1_COLOR = new Color(0x1E5FE5FF);
    private static final Color PORTAL_2_COLOR = new Color(0xD81B60FF);

    /**
     * The constructors fill this map and getColor reads it.
     */
    protected final Map<Entity, Color> map = new HashMap<>();

    protected Theme() {
        map.put(Entity.ORB_PRIMARY, ORB_PRIMARY_COLOR);
        map.put(Entity.ORB_PRIMARY_GHOST, ORB_PRIMARY_GHOST_COLOR);
        map.put(Entity.ORB_PRIMARY_GHOST_EXPLOSION, ORB_PRIMARY_GHOST_EXPLOSION_COLOR);
        map.put(Entity.DESTINATION, DESTINATION_COLOR);
        map.put(Entity.DESTINATION_REACHED, DESTINATION_REACHED_COLOR);
        map.put(Entity.DESTINATION_EXPLOSION, DESTINATION_EXPLOSION_COLOR);
        map.put(Entity.SPIKE, SPIKE_COLOR);
        map.put(Entity.TRIGGER_BLOCK, TRIGGER_BLOCK_COLOR);
        map.put(Entity.TRIGGER_BUTTON, TRIGGER_BUTTON_COLOR);
        map.put(Entity.FILTER_ORB, FILTER_ORB_COLOR);
        map.put(Entity.FILTER_GHOST, FILTER_GHOST_COLOR);
        map.put(Entity.FILTER_ORB_COLORBLIND, FILTER_ORB_COLORBLIND_COLOR);
        map.put(Entity.FILTER_GHOST_COLORBLIND, FILTER_GHOST_COLORBLIND_COLOR);
        map.put(Entity.PORTAL_1, PORTAL_1_COLOR);
        map.put(Entity.PORTAL_2, PORTAL_2_COLOR);
    }

    /**
     * Returns the instance stored in the map, so changing it changes the theme's colour for every
     * later reader.
     */
    public Color getColor(Entity entity) {
        return map.get(entity);
    }

    public Color getColorWithEffect(Entity entity, Color effect) {
        return getColorWithEffect(getColor(entity), effect);
    }

    /**
     * Always a new Color, so callers may change what they get.
     */
    public static Color getColorWithEffect(Color color, Color effect) {
        // Color.mul works component by component on the object it is called on, so the copy keeps
        // the shared entry from changing: DESTINATION with OPACITY_40 gives the same RGB at alpha
        // 0.4.
        Color result = new Color(color);
        return effect == null ? result : result.mul(effect);
    }

    public abstract String getName();
}
