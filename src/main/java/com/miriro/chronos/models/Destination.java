/*
 * An immovable goal tile drawn from the destination region and tinted from the theme. It does not
 * block and never kills, so entities can move onto it. When the exit is reached,
 * executeExitReachedAnimation runs two timelines at once: a tint to the reached colour, and a
 * random sound followed by a shrink and hide. The shrink ends by asking the game screen's level
 * controller for the level-complete explosion. setGameScreen must be called before the animation
 * finishes, or the explosion step is skipped.
 */
package com.miriro.chronos.models;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.miriro.chronos.components.LiveObjectsMap;
import com.miriro.chronos.enums.CollisionType;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.models.base.AbstractUnmovableActiveEntity;
import com.miriro.chronos.screens.GameScreen;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

import java.util.Random;

public class Destination extends AbstractUnmovableActiveEntity {

    private Random rn = new Random();
    /**
     * Needed only by the last step of the exit animation; may stay null.
     */
    private GameScreen gameScreen;

    public Destination(String id, int x, int y, Assets assets, TextureAtlas atlas) {
        super(id, x, y, assets, atlas,
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.DESTINATION.value)));
        // Applies the theme tint at creation, so the initial colour matches the current theme.
        refreshColor();
    }

    public void setGameScreen(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
    }

    public void executeExitReachedAnimation() {
        // scene2d scales around the origin, so centring it makes the image shrink toward its
        // middle instead of its bottom-left corner.
        image.setOrigin(Align.center);
        // r is 0, 1 or 2 and picks both the sound and the shrink time. For example, r = 1 gives
        // the second sound with 0.37 s, while r = 0 and r = 2 use 0.43 s with the first or third
        // sound.
        int r = rn.nextInt(3);
        float time = 0.43f;
        if (r == 1) {
            time = 0.37f;
        }
        // Both branches start together after a 0.1 s delay. The tint runs over 0.5 s while the
        // shrink lasts 0.37 or 0.43 s, so the image is hidden before the tint has finished.
        image.addAction(Actions.parallel(
                Actions.sequence(
                        Actions.delay(0.1f),
                        Actions.color(
                                Utils.getTheme().getColor(Theme.Entity.DESTINATION_REACHED),
                                0.5f
                        )
                ),
                Actions.sequence(
                        Actions.delay(0.1f),
                        Actions.run(() -> {
                            if (r == 0) {
                                assets.playSound(Assets.SOUND_EXIT_EXPLOSION_1);
                            } else if (r == 1) {
                                assets.playSound(Assets.SOUND_EXIT_EXPLOSION_2);
                            } else {
                                assets.playSound(Assets.SOUND_EXIT_EXPLOSION_3);
                            }
                        }),
                        Actions.scaleTo(0, 0, time, Interpolation.pow2In),
                        Actions.visible(false),
                        Actions.run(() -> {
                            // Without a game screen the image still shrinks and hides, but no
                            // explosion is requested.
                            if (gameScreen != null) gameScreen.getGameLevelController()
                                    .levelCompleteExplosion(
                                            this,
                                            Utils.getTheme().getColor(Theme.Entity.DESTINATION_EXPLOSION)
                                    );
                        })
                )
        ));
    }

    @Override
    public void refreshColor() {
        // Re-reads the theme, so calling it again after a theme change updates the tint.
        image.setColor(Utils.getTheme().getColor(Theme.Entity.DESTINATION));
    }

    @Override
    public CollisionType getCollisionType(AbstractBaseActiveEntity collisionCandidate) {
        // Reported as a centre collision, unlike the border, filter and orb, which report EDGE.
        return CollisionType.CENTER;
    }

    @Override
    public boolean isAlive() {
        return true;
    }

    @Override
    public boolean isBlocking(LiveObjectsMap liveObjectsMap, AbstractBaseActiveEntity abstractBaseActiveEntity, Direction direction) {
        return false;
    }

    @Override
    public boolean isKillingAsStatic(AbstractBaseActiveEntity abstractBaseActiveEntity, Direction direction) {
        return false;
    }
}
