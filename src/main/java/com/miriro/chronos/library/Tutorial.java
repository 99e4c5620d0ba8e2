/*
 * Shows a level's tutorial hint as a centred, wrapped label that fades in, out or between texts.
 * setText(String, boolean) drops repeat requests, cancels any running fade and picks an instant or
 * animated path from the isShown flag, which show() and hide() set before any animation runs.
 * getHeight() measures the tallest hint a level can show on a hidden label with the same style and
 * width, without touching the visible text. A map of boolean flags keyed by LevelCondition lets
 * callers record per-level progress and clear it between levels.
 */
package com.miriro.chronos.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.utils.Utils;

public class Tutorial extends Label {

    /**
     * Keys for conditionMetMap; nothing in this class reads them except as map keys.
     */
    public enum LevelCondition {
        LEVEL_1,
        LEVEL_6,
        LEVEL_12,
        LEVEL_26,
        LEVEL_32,
        LEVEL_77B,
        LEVEL_77C,
        LEVEL_77D,
        LEVEL_77E
    }

    /**
     * Last text requested through setText(String, boolean), used to skip repeats and read by the
     * crossfade when it swaps text. It starts null, so the first call always goes through.
     */
    private String textToBe;
    /**
     * Never added to the stage. It only exists so getHeight() can ask for a preferred height
     * without changing the visible text.
     */
    private Label labelUsedToDetermineHeight;
    /**
     * Reflects the requested state, not the animation: hide(false) sets it false at once, even
     * though the fade-out still runs for 0.3s.
     */
    private boolean isShown;

    private ObjectMap<LevelCondition, Boolean> conditionMetMap;

    public Tutorial(LabelStyle style) {
        super("", style);
        conditionMetMap = new ObjectMap<>();
        isShown = false;
        setTouchable(Touchable.disabled);
        setWrap(true);
        setAlignment(Align.center);
        // Width is fixed at 85% of the world width, and wrapping breaks text to fit it.
        setWidth(MyGame.WORLD_WIDTH * .85f);
        labelUsedToDetermineHeight = new Label("", style);
        labelUsedToDetermineHeight.setWrap(true);
        labelUsedToDetermineHeight.setAlignment(Align.center);
        // Same style, wrap, alignment and width as this label, so its preferred height equals what
        // this label would need for the same text.
        labelUsedToDetermineHeight.setWidth(getWidth());
        // Sets alpha to 0 as well as hiding, so the first fadeIn animates from fully transparent.
        hide(true);
    }

    /**
     * Returns the preferred height of the tallest hint text a level ID can show, or 0 for IDs with
     * no hint. Levels that swap between several texts take the maximum, so a caller can reserve
     * one height that fits every text. The measuring label keeps the last text it measured.
     */
    public float getHeight(String levelID) {
        switch (levelID) {
            case "1-1":
                // On desktop the desktop variant of the text is measured, matching the platform's
                // wording.
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(
                        (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) ? MyBundle.TUTORIAL_1A_DESKTOP.value : MyBundle.TUTORIAL_1A.value
                ));
                float firstHeight1 = labelUsedToDetermineHeight.getPrefHeight();
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(
                        (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) ? MyBundle.TUTORIAL_1B_DESKTOP.value : MyBundle.TUTORIAL_1B.value
                ));
                // If part A wraps to 40 units and part B to 60, the result is 60.
                return Utils.max(firstHeight1, labelUsedToDetermineHeight.getPrefHeight());
            case "1-2":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_2.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-3":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(
                        (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) ? MyBundle.TUTORIAL_3_DESKTOP.value : MyBundle.TUTORIAL_3.value
                ));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-4":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_4.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-5":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_5.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-6":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(
                        (Gdx.app.getType().equals(Application.ApplicationType.Desktop)) ? MyBundle.TUTORIAL_6A_DESKTOP.value : MyBundle.TUTORIAL_6A.value
                ));
                // Only the first 1-6 text has a desktop variant, and the second is the same on all
                // platforms.
                float firstHeight6 = labelUsedToDetermineHeight.getPrefHeight();
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_6B.value));
                return Utils.max(firstHeight6, labelUsedToDetermineHeight.getPrefHeight());
            case "1-7":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_7.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-8":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_8.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-10":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_10.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-11":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_11.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-12":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_12A.value));
                float firstHeight12 = labelUsedToDetermineHeight.getPrefHeight();
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_12B.value));
                return Utils.max(firstHeight12, labelUsedToDetermineHeight.getPrefHeight());
            case "1-14":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_14.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-16":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_16.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-19":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_19.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-21":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_21.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-24":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_24.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-26":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_26A.value));
                float firstHeight26 = labelUsedToDetermineHeight.getPrefHeight();
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_26B.value));
                return Utils.max(firstHeight26, labelUsedToDetermineHeight.getPrefHeight());
            case "1-27":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_27.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-29":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_29.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-32":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_32A.value));
                float firstHeight32 = labelUsedToDetermineHeight.getPrefHeight();
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_32B.value));
                return Utils.max(firstHeight32, labelUsedToDetermineHeight.getPrefHeight());
            case "1-35":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_35.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-37":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_37.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-40":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_40.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-44":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_44.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-45":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_45.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-47":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_47.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-49":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_49.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-50":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_50.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-52":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_52.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-56":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_56.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-57":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_57.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-60":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_60.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-61":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_61.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-64":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_64.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-70":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_70.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-71":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_71.value));
                return labelUsedToDetermineHeight.getPrefHeight();
            case "1-77":
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_77A.value));
                float height77a = labelUsedToDetermineHeight.getPrefHeight();
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_77B.value));
                float height77b = labelUsedToDetermineHeight.getPrefHeight();
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_77C.value));
                float height77c = labelUsedToDetermineHeight.getPrefHeight();
                labelUsedToDetermineHeight.setText(MyGame.myBundle.get(MyBundle.TUTORIAL_77D.value));
                float height77d = labelUsedToDetermineHeight.getPrefHeight();
                // Nested max of four heights: for 30, 50, 20 and 40, the result is max(50, 40) =
                // 50.
                return Utils.max(Utils.max(height77a, height77b), Utils.max(height77c, height77d));
            default:
                // Level IDs with no tutorial text need no space.
                return 0f;
        }
    }

    /**
     * Changes the shown text. An empty string hides the label. With instant true everything
     * happens at once. Otherwise the label fades in, fades out, or crossfades if already shown.
     * text must be non-null, because equals is called on it.
     */
    public void setText(String text, boolean instant) {
        if (!text.equals(textToBe)) {
            textToBe = text;
            // Cancels any fade still running, so a new request overrides an unfinished one instead
            // of queuing behind it.
            clearActions();
            if (instant) {
                if (text.isEmpty()) {
                    hide(true);
                }
                else {
                    // The one-argument call is Label's own setText, not this method.
                    setText(text);
                    show(true);
                }
            }
            else {
                if (text.isEmpty()) {
                    hide(false);
                }
                else if (isShown) {
                    // Crossfade takes 0.3s in total: 0.15s out, swap, 0.15s in.
                    addAction(Actions.sequence(
                            Actions.fadeOut(.15f),
                            Actions.run(() -> {
                                // Reads textToBe when the swap runs, not the text captured at the
                                // call.
                                setText(textToBe);
                            }),
                            Actions.fadeIn(.15f)
                    ));
                }
                else {
                    // Text is set before the fade-in starts, so it never appears with the old
                    // content.
                    setText(text);
                    show(false);
                }
            }
        }
    }

    /**
     * Marks the label as shown and makes it visible, at once or with a 0.3s fade.
     */
    private void show(boolean instant) {
        isShown = true;
        clearActions();
        if (instant) {
            setVisible(true);
            // Alpha is set directly because the instant path skips the fade that would otherwise
            // raise it to 1.
            getColor().a = 1;
        }
        else {
            addAction(Actions.sequence(
                    Actions.visible(true),
                    Actions.fadeIn(.3f)
            ));
        }
    }

    /**
     * Marks the label as hidden and makes it invisible, at once or after a 0.3s fade. The text is
     * kept.
     */
    private void hide(boolean instant) {
        isShown = false;
        clearActions();
        if (instant) {
            setVisible(false);
            getColor().a = 0;
        }
        else {
            // Visibility is turned off only after the fade, so the label stays drawn while its
            // alpha drops to 0.
            addAction(Actions.sequence(
                    Actions.fadeOut(.3f),
                    Actions.visible(false)
            ));
        }
    }

    public void refreshColors() {
        // Keeps the current font and takes the rest of the style from the Utils default label
        // style.
        setStyle(Utils.getDefaultLabelStyle(getStyle().font));
    }

    public void resetConditions() {
        // Clears every recorded flag, so each getConditionMet call returns false until set again.
        conditionMetMap.clear();
    }

    public boolean getConditionMet(LevelCondition levelCondition) {
        // A condition never set reads as false.
        return conditionMetMap.get(levelCondition, false);
    }

    public void setConditionMet(LevelCondition levelCondition, boolean conditionMet) {
        // Overwrites any earlier value for the same condition.
        conditionMetMap.put(levelCondition, conditionMet);
    }
}
