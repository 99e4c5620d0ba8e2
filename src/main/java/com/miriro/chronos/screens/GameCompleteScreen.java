/*
 * Shows the end-of-game screen: a thank-you line, the stacked game title and a stay-tuned note in
 * the center group, plus one menu button. The constructor builds each group, then fades all three
 * groups in from zero alpha over three seconds. Clicking the menu button runs backAction, which
 * fades everything out, switches to an AnimatedSplashScreen and disposes this screen. Whether the
 * app runs on desktop decides where the menu button goes and how much of the center group the text
 * table may fill.
 */
package com.miriro.chronos.screens;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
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

public class GameCompleteScreen extends BaseScreen {
    private ImageButton menuButton;

    public GameCompleteScreen(MyGame myGame) {
        super(myGame);

        disableInputs();
        initializeTopGroup();
        initializeMiddleGroup();
        initializeBottomGroup();

        // alpha(0) comes first because fadeIn animates from the actor's current alpha; without it
        // the groups would start fully visible and the fade would show nothing.
        centerGroup.addAction(sequence(alpha(0), fadeIn(3)));
        topMenuGroup.addAction(sequence(alpha(0), fadeIn(3)));
        bottomMenuGroup.addAction(sequence(alpha(0), fadeIn(3)));
    }

    /**
     * The top group is left empty on this screen.
     */
    public void initializeTopGroup() {}

    public void initializeBottomGroup() {
        TextureRegionDrawable menuButtonDrawable = new TextureRegionDrawable(DEFAULT_ATLAS.findRegion(Assets.RegionName.BUTTON_MENU.value));
        menuButton = new ImageButton(getDefaultImageButtonStyle(menuButtonDrawable));
        // With touch off on the inner image, the button itself is the hit target for touches on
        // it.
        menuButton.getImage().setTouchable(Touchable.disabled);

        ClickListener menuListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                MY_GAME.assets.playSound(Assets.SOUND_CLICK);
                backAction();
            }

            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                // Only on desktop, and pointer -1 marks mouse movement with no button held, so the
                // hover sound plays on plain mouse-over and not on a touch or press.
                if (Gdx.app.getType() == Application.ApplicationType.Desktop && pointer == -1) {
                    MY_GAME.assets.playSound(Assets.SOUND_HOVER);
                }
            }
        };
        menuButton.addListener(menuListener);

        Table table = new Table();
        // The cell is 75 wider and 15 taller than the button, with 60 of padding on each side; a
        // 100x50 button gives a 175x65 cell and a packed table 295 wide.
        float width = menuButton.getWidth() + 75;
        float height = menuButton.getHeight() + 15;
        table.add(menuButton).pad(0, 60, 0, 60).size(width, height);
        table.pack();

        // On desktop the button sits at the bottom center of the center group, so the bottom group
        // gets nothing; elsewhere it is centered in the bottom group.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            table.setPosition(centerGroup.getWidth() / 2, 0, Align.bottom);
            centerGroup.addActor(table);
        } else {
            table.setPosition(bottomMenuGroup.getWidth() / 2, bottomMenuGroup.getHeight() / 2, Align.center);
            bottomMenuGroup.addActor(table);
        }

    }

    private void initializeMiddleGroup() {
        Label.LabelStyle mediumLabelStyle = getDefaultLabelStyle(MY_GAME.mediumFont);
        Label.LabelStyle largeLabelStyle = getDefaultLabelStyle(MY_GAME.largeFont);

        Table table = new Table();
        // Transform must be on for the setScale call below to change how the table and its labels
        // are drawn.
        table.setTransform(true);

        Label thankYouLabel = new Label(MyGame.myBundle.get(MyBundle.THANK_YOU_FOR_PLAYING.value), mediumLabelStyle);
        Label theLabel = new Label("THE", mediumLabelStyle);
        Label chronosLabel = new Label("CHRONOS", largeLabelStyle);
        Label principleLabel = new Label("PRINCIPLE", mediumLabelStyle);
        Label stayTunedLabel = new Label(MyGame.myBundle.get(MyBundle.STAY_TUNED.value), mediumLabelStyle);

        thankYouLabel.setAlignment(Align.center);
        theLabel.setAlignment(Align.center);
        chronosLabel.setAlignment(Align.center);
        principleLabel.setAlignment(Align.center);
        stayTunedLabel.setAlignment(Align.center);
        // Wrapping works because every cell below gets a fixed width equal to the center group's
        // width, so a long stay-tuned text breaks into lines instead of widening the table.
        stayTunedLabel.setWrap(true);

        thankYouLabel.setOrigin(Align.center);
        thankYouLabel.setScale(0.8f);
        stayTunedLabel.setOrigin(Align.center);
        stayTunedLabel.setScale(0.8f);

        float width = centerGroup.getWidth();
        // Padding splits the rows into three blocks: 100 below the thank-you line plus 100 above
        // THE gives a 200 gap, THE, CHRONOS and PRINCIPLE touch, and PRINCIPLE's 100 plus the
        // stay-tuned row's 100 gives another 200 gap.
        table.add(thankYouLabel).pad(0, 0, 100, 0).width(width);
        table.row();
        table.add(theLabel).pad(100, 0, 0, 0).width(width);
        table.row();
        table.add(chronosLabel).pad(0, 0, 0, 0).width(width);
        table.row();
        table.add(principleLabel).pad(0, 0, 100, 0).width(width);
        table.row();
        table.add(stayTunedLabel).pad(100, 0, 100, 0).width(width);
        table.row();
        table.pack();
        table.setOrigin(Align.center);
        // The scale is the smaller of two fit ratios so the table fits both ways; with a 600x1000
        // center group and a 700x1500 table, desktop gives min(800/1500, 480/700) = 0.53, while
        // other platforms let the height use 90% instead of 80%.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            table.setScale(Math.min((centerGroup.getHeight() * 0.8f) / table.getHeight(), (centerGroup.getWidth() * 0.8f) / table.getWidth()));
        } else {
            table.setScale(Math.min((centerGroup.getHeight() * 0.9f) / table.getHeight(), (centerGroup.getWidth() * 0.8f) / table.getWidth()));
        }

        // The origin is centered, so scaling shrinks the table around its middle, and that middle
        // is placed at 60% of the group's height.
        table.setPosition(centerGroup.getWidth() / 2, centerGroup.getHeight() * 0.6f, Align.center);
        centerGroup.addActor(table);
    }


    @Override
    public void backAction() {
        disableInputs();
        // Each fade-out takes two seconds; only the bottom group's sequence carries the follow-up,
        // so the screen switch runs once, half a second after its fade ends, 2.5 seconds after the
        // click.
        centerGroup.addAction(sequence(fadeOut(2f)));
        topMenuGroup.addAction(sequence(fadeOut(2f)));
        bottomMenuGroup.addAction(sequence(fadeOut(2f), delay(0.5f), run(() -> {
            MY_GAME.setScreen(new AnimatedSplashScreen(MY_GAME, false));
            // Disposal runs after setScreen inside the same action, so this screen is released
            // only once the next screen is set.
            dispose();
        })));
    }

    /**
     * The lifecycle overrides from here down only forward to BaseScreen, except resize.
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
     * Empty body with no super call, so a size change neither reaches BaseScreen nor re-lays out
     * the groups built in the constructor.
     */
    @Override
    public void resize(int width, int height) {}

    @Override
    public void dispose() {
        super.dispose();
    }

}
