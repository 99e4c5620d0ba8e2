/*
 * Static helpers shared across the game, in four groups: skin styles, saved level progress, level
 * names and board size. A mutable current theme is set through setTheme; each style builder then
 * reads it (or an explicit Theme) to pick colors for the normal, pressed and hover states. Saved
 * progress is a JSON string of level name to PlayerLevelState, which can be parsed, counted and
 * merged. Level names use the form "pack-level", and the next/previous helpers step through packs
 * in order within MyGame's configured counts.
 */
package com.miriro.chronos.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.components.PlayerLevelState;
import com.miriro.chronos.models.Tile;
import com.miriro.chronos.utils.themes.DarkTheme;
import com.miriro.chronos.utils.themes.LightTheme;
import com.miriro.chronos.utils.themes.Theme;

public class Utils {
    public static final Theme LIGHT_THEME = new LightTheme();
    public static final Theme DARK_THEME = new DarkTheme();

    /**
     * Mutable, shared by every style builder that takes no Theme; styles read it when they are
     * built, so styles built earlier keep the colors they were given.
     */
    public static Theme currentTheme = Utils.LIGHT_THEME;


    ////////////////////////////////////////////////
    /////////////////// THEMES /////////////////////
    ////////////////////////////////////////////////
    public static void setTheme(String themeName) {
        // Matches by Theme.getName(). An unknown name leaves currentTheme unchanged and only
        // prints a message with no trailing newline; a null name throws NullPointerException.
        if (themeName.equals(LIGHT_THEME.getName()))
            currentTheme = LIGHT_THEME;
        else if (themeName.equals(DARK_THEME.getName()))
            currentTheme = DARK_THEME;
        else
            System.out.format("Could not set theme [%s]. Theme name doesn't exist.", themeName);
    }

    /**
     * Returns true only when the stored theme actually changed. Equality uses Theme.equals, and a
     * null argument throws NullPointerException.
     */
    public static boolean setTheme(Theme theme) {
        if (theme.equals(currentTheme))
            return false;
        currentTheme = theme;
        return true;
    }

    public static Theme getTheme() {
        return currentTheme;
    }

    public static Label.LabelStyle getDefaultLabelStyle(BitmapFont font) {
        return getDefaultLabelStyle(currentTheme, font);
    }

    /**
     * Sets only the font and font color; any other style fields stay at their LabelStyle defaults.
     */
    public static Label.LabelStyle getDefaultLabelStyle(Theme theme, BitmapFont font) {
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        labelStyle.fontColor = theme.getColor(Theme.Entity.LABEL);
        return labelStyle;
    }

    /**
     * Both backgrounds tint the same one-pixel white texture, each through its own
     * TextureRegionDrawable, so the tints stay separate. The stage background is black at 0.75
     * alpha and dims everything behind the window.
     */
    public static Window.WindowStyle getDefaultWindowStyle(BitmapFont titleFont, Assets assets) {
        Window.WindowStyle windowStyle = new Window.WindowStyle();

        TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(new TextureRegion(assets.unitPixelTextureWhite));
        windowStyle.background = textureRegionDrawable.tint(currentTheme.getColor(Theme.Entity.POP_UP_DIALOG_BACKGROUND));

        textureRegionDrawable = new TextureRegionDrawable(new TextureRegion(assets.unitPixelTextureWhite));
        windowStyle.stageBackground = textureRegionDrawable.tint(new Color(0, 0, 0, 0.75f));

        windowStyle.titleFont = titleFont;
        windowStyle.titleFontColor = currentTheme.getColor(Theme.Entity.POP_UP_DIALOG_TEXT);
        return windowStyle;
    }

    /**
     * No drawable is passed, so the style has text colors only and no up/down/over backgrounds, in
     * the outline color set.
     */
    public static TextButton.TextButtonStyle getDefaultTextButtonStyle(BitmapFont font) {
        return getDefaultTextButtonStyle(currentTheme, font, null, Theme.Entity.TEXT_BUTTON_BG_LINE, Theme.Entity.TEXT_BUTTON_BG_LINE_TEXT);
    }

    public static TextButton.TextButtonStyle getDefaultTextButtonStyle(Theme theme, BitmapFont font) {
        return getDefaultTextButtonStyle(theme, font, null, Theme.Entity.TEXT_BUTTON_BG_LINE, Theme.Entity.TEXT_BUTTON_BG_LINE_TEXT);
    }

    /**
     * The filled and outline variants differ only in the pair of Theme entities used for the
     * background and text colors.
     */
    public static TextButton.TextButtonStyle getDefaultTextButtonFilledStyle(BitmapFont font, TextureRegionDrawable textureRegionDrawable) {
        return getDefaultTextButtonStyle(currentTheme, font, textureRegionDrawable, Theme.Entity.TEXT_BUTTON_BG_FILL, Theme.Entity.TEXT_BUTTON_BG_FILL_TEXT);
    }

    public static TextButton.TextButtonStyle getDefaultTextButtonLineStyle(BitmapFont font, TextureRegionDrawable textureRegionDrawable) {
        return getDefaultTextButtonStyle(currentTheme, font, textureRegionDrawable, Theme.Entity.TEXT_BUTTON_BG_LINE, Theme.Entity.TEXT_BUTTON_BG_LINE_TEXT);
    }

    /**
     * Shared builder for every TextButton style. The pressed and hover colors are the base entity
     * color with Theme.OPACITY_DOWN or Theme.OPACITY_HOVER applied through getColorWithEffect.
     * When the drawable is null, the up/down/over backgrounds stay unset and the button draws text
     * only.
     */
    private static TextButton.TextButtonStyle getDefaultTextButtonStyle(Theme theme, BitmapFont font, TextureRegionDrawable textureRegionDrawable, Theme.Entity bgEntity, Theme.Entity textEntity) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();

        style.font = font;
        style.fontColor = theme.getColor(textEntity);
        style.downFontColor = theme.getColorWithEffect(textEntity, Theme.OPACITY_DOWN);
        style.overFontColor = theme.getColorWithEffect(textEntity, Theme.OPACITY_HOVER);

        if (textureRegionDrawable != null) {
            style.up = textureRegionDrawable.tint(theme.getColor(bgEntity));
            style.down = textureRegionDrawable.tint(theme.getColorWithEffect(bgEntity, Theme.OPACITY_DOWN));
            style.over = textureRegionDrawable.tint(theme.getColorWithEffect(bgEntity, Theme.OPACITY_HOVER));
        }

        return style;
    }

    /**
     * The caller's three colors are combined with the theme's IMAGE_BUTTON color through
     * getColorWithEffect rather than used directly.
     */
    public static ImageButton.ImageButtonStyle getImageButtonStyle(TextureRegionDrawable textureRegionDrawable, Color colorUp, Color colorDown, Color colorOver) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();

        style.imageUp = textureRegionDrawable.tint(getTheme().getColorWithEffect(Theme.Entity.IMAGE_BUTTON, colorUp));
        style.imageDown = textureRegionDrawable.tint(getTheme().getColorWithEffect(Theme.Entity.IMAGE_BUTTON, colorDown));
        style.imageOver = textureRegionDrawable.tint(getTheme().getColorWithEffect(Theme.Entity.IMAGE_BUTTON, colorOver));

        return style;
    }

    public static ImageButton.ImageButtonStyle getDefaultImageButtonStyle(TextureRegionDrawable textureRegionDrawable) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();

        style.imageUp = textureRegionDrawable.tint(getTheme().getColor(Theme.Entity.IMAGE_BUTTON));
        style.imageDown = textureRegionDrawable.tint(getTheme().getColorWithEffect(Theme.Entity.IMAGE_BUTTON, Theme.OPACITY_DOWN));
        style.imageOver = textureRegionDrawable.tint(getTheme().getColorWithEffect(Theme.Entity.IMAGE_BUTTON, Theme.OPACITY_HOVER));

        return style;
    }

    /**
     * When no checked drawable is given, the up drawable is reused for the checked states. No
     * imageDown is set, so pressing draws the up image.
     */
    public static ImageButton.ImageButtonStyle getDefaultToggleImageButtonStyle(TextureRegionDrawable textureRegionDrawableUp, TextureRegionDrawable textureRegionDrawableChecked) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();

        style.imageUp = textureRegionDrawableUp.tint(getTheme().getColor(Theme.Entity.IMAGE_BUTTON));
        style.imageChecked = (textureRegionDrawableChecked != null ? textureRegionDrawableChecked : textureRegionDrawableUp).tint(getTheme().getColor(Theme.Entity.IMAGE_BUTTON));
        style.imageOver = textureRegionDrawableUp.tint(getTheme().getColorWithEffect(Theme.Entity.IMAGE_BUTTON, Theme.OPACITY_HOVER));
        style.imageCheckedOver = (textureRegionDrawableChecked != null ? textureRegionDrawableChecked : textureRegionDrawableUp).tint(getTheme().getColorWithEffect(Theme.Entity.IMAGE_BUTTON, Theme.OPACITY_HOVER));

        return style;
    }

    /**
     * Unlike the default toggle style, a non-null checked drawable is used untinted for both
     * checked and checked-hover. Hover colors first apply colorHover to colorUp (or to
     * colorToggled), then combine the result with the IMAGE_BUTTON color.
     */
    public static ImageButton.ImageButtonStyle getToggleImageButtonStyle(TextureRegionDrawable textureRegionDrawableUp, TextureRegionDrawable textureRegionDrawableChecked, Color colorUp, Color colorHover, Color colorToggled) {
        ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();

        style.imageUp = textureRegionDrawableUp.tint(getTheme().getColorWithEffect(Theme.Entity.IMAGE_BUTTON, colorUp));
        style.imageChecked = (textureRegionDrawableChecked == null ? textureRegionDrawableUp.tint(getTheme().getColorWithEffect(Theme.Entity.IMAGE_BUTTON, colorToggled)) : textureRegionDrawableChecked);
        style.imageOver = textureRegionDrawableUp.tint(getTheme().getColorWithEffect(Theme.Entity.IMAGE_BUTTON, Theme.getColorWithEffect(colorHover, colorUp)));
        style.imageCheckedOver = (textureRegionDrawableChecked == null ? textureRegionDrawableUp.tint(getTheme().getColorWithEffect(Theme.Entity.IMAGE_BUTTON, Theme.getColorWithEffect(colorHover, colorToggled))) : textureRegionDrawableChecked);

        return style;
    }

    /**
     * Styles only the vertical bar: the knob uses the full IMAGE_BUTTON color and the track uses
     * it at Theme.OPACITY_40. Horizontal scroll parts are left unset.
     */
    public static ScrollPane.ScrollPaneStyle getDefaultScrollPaneStyle(TextureRegionDrawable textureRegionDrawable) {
        ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle();

        style.vScrollKnob = textureRegionDrawable.tint(getTheme().getColor(Theme.Entity.IMAGE_BUTTON));
        style.vScroll = textureRegionDrawable.tint(getTheme().getColorWithEffect(Theme.Entity.IMAGE_BUTTON, Theme.OPACITY_40));

        return style;
    }

    ////////////////////////////////////////////////////////////////
    ///////////////// PLAYER LEVEL STATE UTILS /////////////////////
    ////////////////////////////////////////////////////////////////
    public static String mergePlayerLevelStates(String playerLevelStatesStringParam1, String playerLevelStatesStringParam2) {
        ArrayMap<String, PlayerLevelState> map1 = playerLevelStatesFromString(playerLevelStatesStringParam1);
        ArrayMap<String, PlayerLevelState> map2 = playerLevelStatesFromString(playerLevelStatesStringParam2);
        // Unordered map, presized to MyGame.TOTAL_NUMBER_OF_LEVELS; it still grows if there are
        // more entries.
        ArrayMap<String, PlayerLevelState> mapResult = new ArrayMap<String, PlayerLevelState>(false, MyGame.TOTAL_NUMBER_OF_LEVELS);

        // Add all the entries from map1
        mapResult.putAll(map1);

        // Add or merge with the entries from map2
        for (ObjectMap.Entry<String, PlayerLevelState> entry : map2.entries()) {
            // ArrayMap.get returns null for a missing key, so entries found only in map2 are
            // copied as is.
            if (mapResult.get(entry.key) == null)
                mapResult.put(entry.key, entry.value);
            else {
                // If contained, merge the entries by taking the latest state, and min time stats
                PlayerLevelState entryWithTheLastState = mapResult.get(entry.key).getState().compareTo(entry.value.getState()) < 0 ? entry.value : mapResult.get(entry.key);
                // The Builder starts from map1's entry, so every field not overridden here comes
                // from map1. Both bests take the smaller value: counts 3 and 5 give 3, times 40
                // and 35 give 35.
                PlayerLevelState updatedEntry =
                        new PlayerLevelState.Builder(mapResult.get(entry.key))
                                .personalBestTimeTravelCount(Math.min(mapResult.get(entry.key).getPersonalBestTimeTravelCount(), entry.value.getPersonalBestTimeTravelCount()))
                                .personalBestTimeToComplete(Math.min(mapResult.get(entry.key).getPersonalBestTimeToComplete(), entry.value.getPersonalBestTimeToComplete()))
                                .state(entryWithTheLastState.getState())
                                .build();
                mapResult.put(entry.key, updatedEntry);
            }
        }

        // Build the merged string
        return Utils.playerLevelStatesToString(mapResult);
    }

    public static ArrayMap<String, PlayerLevelState> playerLevelStatesFromString(String playerLevelStatesString) {
        // A null or empty string gives an empty map instead of a parse. Otherwise libGDX Json
        // reads a raw ArrayMap, relying on the type data written by playerLevelStatesToString.
        return playerLevelStatesString == null || playerLevelStatesString.isEmpty() ? new ArrayMap<>() : new Json().fromJson(ArrayMap.class, playerLevelStatesString);
    }

    public static String playerLevelStatesToString(ArrayMap<String, PlayerLevelState> playerLevelStates) {
        // Passing ArrayMap.class as the known type is what lets playerLevelStatesFromString read
        // the result back with the same class.
        return new Json().toJson(playerLevelStates, ArrayMap.class);
    }


    ////////////////////////////////////////////////
    ////////////////// LEVELS UTILS ////////////////
    ////////////////////////////////////////////////
    public static int getTotalLevelCompleteCount(ArrayMap<String, PlayerLevelState> levelCompletedStates) {
        // Counts every stored entry, whatever its state.
        return levelCompletedStates.size;
    }

    /**
     * A null or empty string counts as 0, through playerLevelStatesFromString.
     */
    public static int getTotalLevelCompleteCount(String levelCompletedStates) {
        return playerLevelStatesFromString(levelCompletedStates).size;
    }

    /**
     * Reads the digits before the first '-': "3-7" gives 3. A name without '-' makes substring(0,
     * -1) throw StringIndexOutOfBoundsException.
     */
    public static int getPackFromLevelFileName(String levelFileName) {
        int packSeparatorCharIndex = levelFileName.indexOf('-');
        return Integer.parseInt(levelFileName.substring(0, packSeparatorCharIndex));
    }

    /**
     * Reads everything after the first '-': "3-7" gives 7. Without '-', indexOf returns -1, so the
     * whole string is parsed and "12" gives 12.
     */
    public static int getLevelFromLevelFileName(String levelFileName) {
        int packSeparatorCharIndex = levelFileName.indexOf('-');
        return Integer.parseInt(levelFileName.substring(packSeparatorCharIndex + 1));
    }

    public static String toLevelFilename(int pack, int level) {
        // The leading "" forces string concatenation, so the '-' is appended as a character
        // instead of being added to pack as a number.
        return "" + pack + '-' + level;
    }

    public static boolean isFirstLevel(String levelFileName) {
        // An exact text match, so a zero-padded name such as "01-1" is not treated as the first
        // level.
        return levelFileName.equals("1-1");
    }

    public static boolean isLastLevel(String levelFileName) {
        // True only when both the level number and the pack number are at their configured
        // maximums.
        return getLevelFromLevelFileName(levelFileName) == MyGame.NUMBER_OF_LEVELS_PER_PACK && getPackFromLevelFileName(levelFileName) == MyGame.NUMBER_OF_LEVEL_PACKS;
    }

    public static boolean isLastTrialLevel(String levelFileName) {
        // Compares only the level number and ignores the pack, so the same level number in any
        // pack counts as the last trial level.
        return Utils.getLevelFromLevelFileName(levelFileName) == MyGame.NUMBER_OF_TRIAL_LEVELS;
    }

    public static boolean isLevelRequirePurchase(String levelFileName, GamePreferences gamePreferences) {
        // Pack 1 never requires purchase; later packs require it until the all-packs unlock flag
        // is set.
        return getPackFromLevelFileName(levelFileName) > 1 && !gamePreferences.isAllLevelPackUnlockedActivated();
    }

    public static String getNextLevel(String levelFileName) {
        int currPack = getPackFromLevelFileName(levelFileName);
        int currLvl = getLevelFromLevelFileName(levelFileName);

        // Moves within the pack first, then to level 1 of the next pack. After the last level of
        // the last pack it throws, so callers can check isLastLevel before calling.
        if (currLvl < MyGame.NUMBER_OF_LEVELS_PER_PACK)
            return toLevelFilename(currPack, currLvl + 1);
        else if (currPack < MyGame.NUMBER_OF_LEVEL_PACKS)
            return toLevelFilename(currPack + 1, 1);
        else
            throw new NullPointerException("Could not determine next level.");
    }

    public static String getPreviousLevel(String levelFileName) {
        int currPack = getPackFromLevelFileName(levelFileName);
        int currLvl = getLevelFromLevelFileName(levelFileName);

        // Mirror of getNextLevel: level 1 of pack N goes to the last level of pack N-1, and "1-1"
        // throws.
        if (currLvl > 1)
            return toLevelFilename(currPack, currLvl - 1);
        else if (currPack > 1)
            return toLevelFilename(currPack - 1, MyGame.NUMBER_OF_LEVELS_PER_PACK);
        else
            throw new NullPointerException("Could not determine previous level.");
    }

    /**
     * The tile span plus one column on each side; tiles at x 2, 3 and 5 give 4 + 2 = 6.
     */
    public static int getWidthInBorders(Array<Tile> tileArray) {
        return getWidthInTiles(tileArray) + 2;
    }

    public static int getHeightInBorders(Array<Tile> tileArray) {
        return getHeightInTiles(tileArray) + 2;
    }

    /**
     * Treats -1 as "not yet set", so grid coordinates are expected to be non-negative. An empty
     * array returns -1 - (-1) + 1 = 1. The width counts the whole span between the extremes,
     * including gaps.
     */
    private static int getWidthInTiles(Array<Tile> tileArray) {
        int minX = -1;
        int maxX = -1;
        for (Tile tile : tileArray) {
            if (minX < 0 || tile.getGridPos().x < minX)
                minX = tile.getGridPos().x;
            if (maxX < 0 || tile.getGridPos().x > maxX)
                maxX = tile.getGridPos().x;
        }

        return maxX - minX + 1;
    }

    /**
     * Same scan as getWidthInTiles, on y; an empty array also gives 1.
     */
    private static int getHeightInTiles(Array<Tile> tileArray) {
        int minY = -1;
        int maxY = -1;
        for (Tile tile : tileArray) {
            if (minY < 0 || tile.getGridPos().y < minY)
                minY = tile.getGridPos().y;
            if (maxY < 0 || tile.getGridPos().y > maxY)
                maxY = tile.getGridPos().y;
        }

        return maxY - minY + 1;
    }

    //////////////////////////////////////////////////
    //////////////////// MISC UTILS //////////////////
    //////////////////////////////////////////////////
    public static float max(float a, float b) {
        // When either value is NaN, a < b is false, so max returns a.
        if (a < b)
            return b;
        return a;
    }

    public static float min(float a, float b) {
        // When either value is NaN, a < b is false, so min returns b.
        if (a < b)
            return a;
        return b;
    }

}
