/*
 * Builds a level-select pop-up: a scrollable grid of numbered level buttons, a completed-count
 * label and an exit button. The constructor fetches the atlas, creates the buttons, attaches
 * listeners and lays out the window in that order, then hides it. Each display rereads the saved
 * player level states to restyle every button, locks levels beyond the trial range in trial mode,
 * and scrolls toward the current level's row. Clicking an unlocked button turns its label back
 * into a level number, asks the active GameScreen to load that level of pack 1, and hides the
 * window.
 */
package com.miriro.chronos.library;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.components.PlayerLevelState;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.screens.GameScreen;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Utils;

public class LevelsWindow extends AbstractWindow {

    TextureRegionDrawable unitPixel;
    TextureRegionDrawable scrollBarKnob;
    TextureRegionDrawable exitDrawable;
    TextureRegionDrawable solvedBg;
    TextureRegionDrawable unsolvedBg;
    TextureRegionDrawable lockedBg;

    // Number of item per row
    private int numberOfLevelsPerRow = 4;
    // Number of lines to show in pop-up
    private int numberOfRowsShownInScrollPane = 5;

    private Label title;
    private Label levelCompleteFraction;
    /**
     * Index i holds level i + 1; a button's text is its level number, or empty when locked, and
     * the click handler reads that text.
     */
    private TextButton[] levelButtonsArray;
    private ImageButton exitButton;
    private Table levelButtonsTable;
    private ScrollPane scrollPane;

    private TextureAtlas atlas;

    public LevelsWindow(MyGame myGame, Stage stage) {
        super(myGame, stage, true);

        // The atlas must be fetched before initButtons, which looks up the exit and level
        // background regions in it.
        atlas = myGame.assets.manager.get(Assets.DEFAULT_ATLAS);

        title = new Label(MyGame.myBundle.get(MyBundle.LEVELS_WINDOW_TITLE.value), Utils.getDefaultLabelStyle(myGame.mediumFont));
        title.setTouchable(Touchable.disabled);
        title.setAlignment(Align.center);
        title.setFontScale(0.8f);

        // refreshButtonsState() writes the count again on every display.
        levelCompleteFraction = new Label(Utils.getTotalLevelCompleteCount(myGame.preferences.getPlayerLevelStates())
                + " / " + MyGame.NUMBER_OF_LEVELS_PER_PACK, Utils.getDefaultLabelStyle(myGame.smallFont));
        levelCompleteFraction.setTouchable(Touchable.disabled);
        levelCompleteFraction.setAlignment(Align.center);

        // initButtons creates the buttons, scroll pane and exit button that addListeners and
        // createTable then use, so these three calls must stay in this order.
        initButtons();
        addListeners();
        createTable();

        // Initially hidden
        hide(true);
    }

    private void createTable() {
        add(title).expandX().prefWidth(getWidth()).pad(50f, 0f, 0f, 0f);
        row();
        // Row height is the first button's height plus the 40 px vertical default padding, so a
        // 100 px button gives a pane height of (100 + 40) × 5 = 700 px.
        add(scrollPane).height((levelButtonsArray[0].getHeight() + levelButtonsTable.defaults().getPadY()) * numberOfRowsShownInScrollPane).pad(80f, 0f, 0f, 0f);
        row();
        add(levelCompleteFraction).pad(25f, 0f, 0f, 0f);
        row();
        add(exitButton).pad(80f, 0f, 50f, 0f);
        row();

        pack();
    }

    private void setScrollPaneToLevel(int buttonId) {
        // Returns early, doing nothing but printing, if the pane or buttons are not yet built.
        if (scrollPane == null || levelButtonsArray == null || levelButtonsArray[0] == null) {
            System.out.println("Error, missing initialization");
            return;
        }

        // Integer division gives the zero-based row: with 4 buttons per row, button 13 (level 14)
        // is in row 3.
        int rowNumber = buttonId / numberOfLevelsPerRow;
        float yPosition;

        // With 5 visible rows and a 140 px row height, row 3 gives (3 − 1 + 0.5) × 140 = 350; with
        // an even row count the same row would give 3 × 140 = 420.
        if (numberOfRowsShownInScrollPane % 2 == 1) {
            yPosition = (rowNumber  - 1 + 0.5f) * (levelButtonsArray[0].getHeight() + levelButtonsTable.defaults().getPadY());
        } else {
            yPosition = rowNumber * (levelButtonsArray[0].getHeight() + levelButtonsTable.defaults().getPadY());
        }

        // yPosition is measured down from the top of the content, so it is subtracted from the
        // pane's preferred height to get scene2d's bottom-up coordinate; the two true flags centre
        // the target point.
        scrollPane.scrollTo(0, scrollPane.getPrefHeight() - yPosition, 0, 0, true, true);
    }

    private void initButtons() {
        unitPixel = new TextureRegionDrawable(new TextureRegion(myGame.assets.unitPixelTextureWhite));
        scrollBarKnob = new TextureRegionDrawable(new TextureRegion(myGame.assets.scrollBarKnob));
        exitDrawable = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_EXIT.value));
        solvedBg = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_LEVEL_COMPLETE.value));
        unsolvedBg = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_LEVEL_INCOMPLETE.value));
        lockedBg = new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.BUTTON_LEVEL_LOCKED_LINE.value));

        levelButtonsArray = new TextButton[MyGame.TOTAL_NUMBER_OF_LEVELS];

        // Add buttons
        levelButtonsTable = new Table();
        levelButtonsTable.padLeft(50f).padRight(50f);
        // 20 px of padding on every side; its vertical total of 40 also enters the row-height math
        // in createTable and setScrollPaneToLevel.
        levelButtonsTable.defaults().pad(20f, 20f, 20f, 20f);

        for (int i = 0; i < MyGame.TOTAL_NUMBER_OF_LEVELS; i++) {
            // The label is the 1-based level number; the filled solved style set here is replaced
            // when refreshButtonsState runs on display.
            levelButtonsArray[i] = new TextButton(1 + i + "", Utils.getDefaultTextButtonFilledStyle(myGame.smallFont, solvedBg));
            levelButtonsTable.add(levelButtonsArray[i]);

            // Add a row of n item
            if (i % numberOfLevelsPerRow == numberOfLevelsPerRow - 1) {
                // A row ends after each numberOfLevelsPerRow-th button, which means after indexes
                // 3, 7 and 11 when there are 4 per row.
                levelButtonsTable.row();
            }
        }

        scrollPane = new ScrollPane(levelButtonsTable, Utils.getDefaultScrollPaneStyle(scrollBarKnob));
        scrollPane.setupOverscroll(50f, 50f, 200f);
        scrollPane.setFlingTime(0.7f);
        scrollPane.setFadeScrollBars(true);
        scrollPane.setSmoothScrolling(false);

        exitButton = new ImageButton(Utils.getDefaultImageButtonStyle(exitDrawable));
    }

    private void refreshButtonsState() {
        // Set all buttons as unsolved
        for (int i = 0; i < MyGame.TOTAL_NUMBER_OF_LEVELS; i++) {
            // Every button is first reset to enabled, numbered and unsolved, so levels with no
            // saved state, and buttons locked on an earlier pass, start from the same style.
            levelButtonsArray[i].setTouchable(Touchable.enabled);
            levelButtonsArray[i].setText((1 + i) + "");
            levelButtonsArray[i].setStyle(Utils.getDefaultTextButtonLineStyle(myGame.smallFont, unsolvedBg));
        }

        // Change buttons according to level state
        ArrayMap<String, PlayerLevelState> playerLevelStates = Utils.playerLevelStatesFromString(myGame.preferences.getPlayerLevelStates());
        // The count is recomputed from the parsed states on every refresh; the denominator is
        // NUMBER_OF_LEVELS_PER_PACK.
        levelCompleteFraction.setText(Utils.getTotalLevelCompleteCount(playerLevelStates) + " / " + MyGame.NUMBER_OF_LEVELS_PER_PACK);
        for (ObjectMap.Entry<String, PlayerLevelState> entry : playerLevelStates.entries()) {

            // The level number taken from the saved filename, minus one, is used as the array
            // index without a range check, so each saved filename must map to a level from 1 to
            // TOTAL_NUMBER_OF_LEVELS.
            int buttonIndex = Utils.getLevelFromLevelFileName(entry.value.getLevelFilename()) - 1;

            // Any state other than UNSOLVED gets the filled solved background, while UNSOLVED
            // repeats the reset style.
            if (entry.value.getState().equals(PlayerLevelState.State.UNSOLVED)) {
                levelButtonsArray[buttonIndex].setTouchable(Touchable.enabled);
                levelButtonsArray[buttonIndex].setText((buttonIndex + 1) + "");
                levelButtonsArray[buttonIndex].setStyle(Utils.getDefaultTextButtonLineStyle(myGame.smallFont, unsolvedBg));
            } else {
                levelButtonsArray[buttonIndex].setTouchable(Touchable.enabled);
                levelButtonsArray[buttonIndex].setText((buttonIndex + 1) + "");
                levelButtonsArray[buttonIndex].setStyle(Utils.getDefaultTextButtonFilledStyle(myGame.smallFont, solvedBg));
            }
        }

        // For trial version only
        if (myGame.isTrial()) {
            // Runs after the saved states are applied, so locking overrides them; the emptied text
            // is what the click handler checks, in addition to the disabled touchability.
            for (int i = MyGame.NUMBER_OF_TRIAL_LEVELS; i < MyGame.TOTAL_NUMBER_OF_LEVELS; i++) {
                levelButtonsArray[i].setTouchable(Touchable.disabled);
                levelButtonsArray[i].setText("");
                levelButtonsArray[i].setStyle(Utils.getDefaultTextButtonFilledStyle(myGame.smallFont, lockedBg));
            }
        }
    }

    private void addListeners() {
        for (int i = 0; i < MyGame.TOTAL_NUMBER_OF_LEVELS; i++) {
            levelButtonsArray[i].addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    myGame.assets.playSound(Assets.SOUND_CLICK);
                    // Avoid click on locked levels
                    if (!((TextButton) event.getListenerActor()).getText().toString().isEmpty()) {
                        // The level comes from the clicked button's own text rather than the loop
                        // index, so it follows whatever refreshButtonsState last wrote.
                        int level = Integer.parseInt(((TextButton) event.getListenerActor()).getText().toString());
                        // The pack argument is fixed at 1.
                        String filename = Utils.toLevelFilename(1, level);
                        ((GameScreen) myGame.getScreen()).loadLevel(filename);
                        // Close the level menu
                        hide(false);
                    }
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    // pointer is -1 for a mouse hover with no touch down, so the hover sound plays
                    // only on desktop mouse movement and never on touch.
                    if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                        myGame.assets.playSound(Assets.SOUND_HOVER);
                    }
                }
            });
        }

        exitButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                myGame.assets.playSound(Assets.SOUND_CLICK);
                hide(false);
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    myGame.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        });
    }

    public void refreshColor() {
        // Rebuilds the window, label, scroll pane and exit styles from the current theme while
        // keeping the existing fonts; the button styles are rebuilt through refreshButtonsState,
        // which also rereads the saved states.
        setStyle(Utils.getDefaultWindowStyle(myGame.mediumFont, myGame.assets));
        title.setStyle(Utils.getDefaultLabelStyle(title.getStyle().font));
        levelCompleteFraction.setStyle(Utils.getDefaultLabelStyle(levelCompleteFraction.getStyle().font));
        scrollPane.setStyle(Utils.getDefaultScrollPaneStyle(scrollBarKnob));
        refreshButtonsState();
        exitButton.setStyle(Utils.getDefaultImageButtonStyle(exitDrawable));
    }

    @Override
    public void display() {
        // Call the overriden method
        super.display();

        // Refreshed on every display, so progress made since the last opening is shown.
        refreshButtonsState();

        // Scroll bars are set to fade, so they are made visible again each time the window opens.
        scrollPane.setScrollbarsVisible(true);

        // The current level's filename, read from the active GameScreen's controller, becomes a
        // zero-based index; for example, level 14 becomes button 13, which is in row 3.
        setScrollPaneToLevel(Utils.getLevelFromLevelFileName(
                ((GameScreen) myGame.getScreen()).getGameLevelController().getLevelId()) - 1);

    }
}
