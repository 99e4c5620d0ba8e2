/*
 * Shows the end-of-trial screen: a thank-you line, the stacked game title, a trial-ending message
 * and a purchase button in the center group, with a menu button in the bottom group. The
 * constructor builds the groups and then fades all three in from zero alpha over three seconds.
 * The purchase button asks the platform services for an install prompt, while the menu button
 * plays a click sound and runs backAction, which fades out, switches to an AnimatedSplashScreen
 * and disposes this screen.
 */
package com.miriro.chronos.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.enums.MyBundle;
import com.miriro.chronos.utils.Assets;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.miriro.chronos.utils.Utils.getDefaultImageButtonStyle;
import static com.miriro.chronos.utils.Utils.getDefaultLabelStyle;
import static com.miriro.chronos.utils.Utils.getDefaultTextButtonFilledStyle;

public class TrialCompleteScreen extends BaseScreen {
    private ImageButton menuButton;

    public TrialCompleteScreen(MyGame myGame) {
        super(myGame);

        disableInputs();
        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();

        // alpha(0) runs first so fadeIn, which animates from the current alpha, starts from fully
        // transparent.
        centerGroup.addAction(sequence(alpha(0), fadeIn(3)));
        topMenuGroup.addAction(sequence(alpha(0), fadeIn(3)));
        bottomMenuGroup.addAction(sequence(alpha(0), fadeIn(3)));
    }

    /**
     * No content goes in the top group here.
     */
    public void initializeTopGroup() {}

    public void initializeBottomGroup() {
        TextureRegionDrawable menuButtonDrawable = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(Assets.RegionName.BUTTON_MENU.value));
        menuButton = new ImageButton(getDefaultImageButtonStyle(menuButtonDrawable));

        ClickListener menuListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MY_GAME.assets.playSound(Assets.SOUND_CLICK);
                backAction();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Hover sound plays only on desktop with pointer -1, meaning mouse movement with
                // no button held, so touches and presses stay silent.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    MY_GAME.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        };
        menuButton.addListener(menuListener);

        Table table = new Table();
        // The cell is the button's size plus 75 wide and 15 tall, with 60 padding left and right;
        // a 100x50 button yields a 175x65 cell.
        float width = menuButton.getWidth() + 75;
        float height = menuButton.getHeight() + 15;
        table.add(menuButton).pad(0, 60, 0, 60).size(width, height);
        table.pack();

        // Both branches add the table to the bottom group. On desktop its bottom edge sits at 20%
        // of the center group's height in the bottom group's coordinates, e.g. 140 for a 700-tall
        // center group; elsewhere it is centered in the bottom group.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            table.setPosition(bottomMenuGroup.getWidth() / 2, centerGroup.getHeight() * 0.2f, Align.bottom);
            bottomMenuGroup.addActor(table);
        } else {
            table.setPosition(bottomMenuGroup.getWidth() / 2, bottomMenuGroup.getHeight() / 2, Align.center);
            bottomMenuGroup.addActor(table);
        }

    }

    private void initializeMiddleGroup() {
        Label.LabelStyle smallLabelStyle = getDefaultLabelStyle(MY_GAME.smallFont);
        Label.LabelStyle mediumLabelStyle = getDefaultLabelStyle(MY_GAME.mediumFont);
        Label.LabelStyle largeLabelStyle = getDefaultLabelStyle(MY_GAME.largeFont);

        // Wraps the shared unit white pixel texture as the drawable passed in as the filled button
        // style's background.
        TextureRegionDrawable background = new TextureRegionDrawable(new TextureRegion(MY_GAME.assets.unitPixelTextureWhite));

        TextButton purchaseButton = new TextButton(MyGame.myBundle.get(MyBundle.TRIAL_PURCHASE_BUTTON.value), getDefaultTextButtonFilledStyle(MY_GAME.mediumFont, background));
        // Shrinks the button text to 80% and pads it 40 vertically and 100 horizontally, which
        // sets the button's size.
        purchaseButton.getLabel().setFontScale(0.8f);
        purchaseButton.getLabelCell().pad(40, 100, 40, 100);

        ClickListener purchaseButtonListener = new ClickListener() {
            // Unlike the menu button, this click plays no sound and does not leave the screen; it
            // only calls showInstallPrompt.
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MY_GAME.platformServices.showInstallPrompt();
            }
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    MY_GAME.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        };
        purchaseButton.addListener(purchaseButtonListener);

        Table table = new Table();
        // Transform is needed so the setScale below affects how the whole table is drawn.
        table.setTransform(true);

        Label thankYouLabel = new Label(MyGame.myBundle.get(MyBundle.THANK_YOU_FOR_TRYING.value), mediumLabelStyle);
        Label theLabel = new Label("THE", mediumLabelStyle);
        Label chronosLabel = new Label("CHRONOS", largeLabelStyle);
        Label principleLabel = new Label("PRINCIPLE", mediumLabelStyle);
        Label trialEndingLabel = new Label(MyGame.myBundle.get(MyBundle.TRIAL_ENDING_MESSAGE.value), mediumLabelStyle);

        thankYouLabel.setAlignment(Align.center);
        theLabel.setAlignment(Align.center);
        chronosLabel.setAlignment(Align.center);
        principleLabel.setAlignment(Align.center);
        trialEndingLabel.setAlignment(Align.center);
        trialEndingLabel.setWrap(true);

        thankYouLabel.setOrigin(Align.center);
        // setFontScale changes the glyph size used for both layout and drawing: 0.8 for the
        // thank-you line and 0.65 for the longer trial message.
        thankYouLabel.setFontScale(0.8f);

        trialEndingLabel.setOrigin(Align.center);
        trialEndingLabel.setFontScale(0.65f);

        // Each label cell gets the full center-group width, which gives the wrapped trial message
        // a line width to break against.
        float width = centerGroup.getWidth();
        table.add(thankYouLabel).pad(0, 0, 100, 0).width(width);
        table.row();
        table.add(theLabel).pad(100, 0, 0, 0).width(width);
        table.row();
        table.add(chronosLabel).pad(0, 0, 0, 0).width(width);
        table.row();
        table.add(principleLabel).pad(0, 0, 100, 0).width(width);
        table.row();
        table.add(trialEndingLabel).pad(100, 0, 100, 0).width(width);
        table.row();
        // The purchase button's cell has no fixed width, so it keeps its own size; 200 above it
        // plus the 100 below the message leaves a 300 gap.
        table.add(purchaseButton).pad(200, 0, 100, 0);
        table.row();
        table.pack();

        table.setOrigin(Align.center);
        // Scale is the smaller of 90% of the group height over the table height and 80% of the
        // group width over the table width; a 600x1000 group with a 700x1800 table gives min(0.5,
        // 0.686) = 0.5. With the origin centered, the table is then centered at 60% of the group's
        // height.
        table.setScale(Math.min((centerGroup.getHeight() * 0.9f) / table.getHeight(), (centerGroup.getWidth() * 0.8f) / table.getWidth()));
        table.setPosition(centerGroup.getWidth() / 2, centerGroup.getHeight() * 0.6f, Align.center);

        centerGroup.addActor(table);
    }


    @Override
    public void backAction() {
        disableInputs();
        // Only the bottom group's sequence runs the switch, 2.5 seconds after the click, so
        // setScreen and dispose happen once.
        centerGroup.addAction(sequence(fadeOut(2f)));
        topMenuGroup.addAction(sequence(fadeOut(2f)));
        bottomMenuGroup.addAction(sequence(fadeOut(2f), delay(0.5f), run(() -> {
            MY_GAME.setScreen(new AnimatedSplashScreen(MY_GAME, false));
            dispose();
        })));
    }

    /**
     * The remaining overrides only forward to BaseScreen, except resize.
     */
    @Override
    public void render(float delta) {
        super.render(delta);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void pause() {
        super.pause();
    }

    @Override
    public void resume() {
        super.resume();
    }

    /**
     * Empty and without a super call, so resizing does not reach BaseScreen or re-run the layout
     * built in the constructor.
     */
    @Override
    public void resize(int width, int height) {}

    @Override
    public void dispose() {
        super.dispose();
    }

}
