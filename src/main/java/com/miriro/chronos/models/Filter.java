/*
 * An immovable gate that blocks just one kind of orb and lets everything else through. An ORB
 * filter blocks Orb instances, and an ORB_GHOST filter blocks OrbGhost instances. The image is
 * rotated for vertical placement. Its tint comes from the theme, using colour-blind variants when
 * the game preferences enable that mode.
 */
package com.miriro.chronos.models;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.miriro.chronos.MyGame;
import com.miriro.chronos.components.LiveObjectsMap;
import com.miriro.chronos.enums.CollisionType;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.models.base.AbstractUnmovableActiveEntity;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

public class Filter extends AbstractUnmovableActiveEntity {

    public enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    public enum Type {
        ORB,
        ORB_GHOST
    }

    private Type filterType;
    /**
     * Read only for the colour-blind preference; may be null.
     */
    private MyGame myGame;
    private Orientation orientation;

    public Filter(String id, int x, int y, Type filterType, Orientation orientation,
                  Assets assets, TextureAtlas atlas, MyGame myGame) {
        super(id, x, y, assets, atlas,
                new TextureRegionDrawable(atlas.findRegion(Assets.RegionName.FILTER.value)));
        this.myGame = myGame;

        this.filterType = filterType;
        this.orientation = orientation;
        // The region is used as-is for horizontal filters and turned 90 degrees for vertical ones.
        if (orientation == Orientation.HORIZONTAL) {
            image.setRotation(0);
        } else {
            image.setRotation(90);
        }
        // Called after filterType is set, because refreshColor reads it to choose the colour.
        refreshColor();
    }

    @Override
    public void refreshColor() {
        // With no game reference the normal palette is used.
        if (myGame != null && myGame.preferences.isColorBlindModeActivated()) {
            // Any type other than ORB falls through to the ghost colour.
            image.setColor(Utils.getTheme().getColor(
                    (filterType == Type.ORB
                            ? Theme.Entity.FILTER_ORB_COLORBLIND
                            : Theme.Entity.FILTER_GHOST_COLORBLIND)));
        } else {
            image.setColor(Utils.getTheme().getColor(
                    (filterType == Type.ORB
                            ? Theme.Entity.FILTER_ORB
                            : Theme.Entity.FILTER_GHOST)));
        }
    }

    @Override
    public CollisionType getCollisionType(AbstractBaseActiveEntity collisionCandidate) {
        return CollisionType.EDGE;
    }

    @Override
    public boolean isAlive() {
        return true;
    }

    @Override
    public boolean isBlocking(LiveObjectsMap liveObjectsMap, AbstractBaseActiveEntity abstractBaseActiveEntity, Direction direction) {
        // Blocking depends only on the filter type and the entity's class, checked with
        // instanceof, so subclasses match too. Direction and the live-object map are ignored.
        return (filterType == Type.ORB
                && abstractBaseActiveEntity instanceof Orb) ||
                (filterType == Type.ORB_GHOST
                        && abstractBaseActiveEntity instanceof OrbGhost);
    }

    @Override
    public boolean isKillingAsStatic(AbstractBaseActiveEntity abstractBaseActiveEntity, Direction direction) {
        return false;
    }
}
