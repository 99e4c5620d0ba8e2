/*
 * Stationary, always-alive portal linked to a partner portal. Its teleport target is the partner's
 * position, and whether it blocks depends on what sits next to the partner. Its channel picks one
 * of two theme colours. It also records a frame counter that can only rise until it is reset.
 */
package com.miriro.chronos.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.miriro.chronos.components.LiveObjectsMap;
import com.miriro.chronos.enums.CollisionType;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.models.base.AbstractUnmovableActiveEntity;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

import java.util.Iterator;

public class Portal extends AbstractUnmovableActiveEntity {

    private int channel;
    private Portal partner;
    /**
     * -1 means that no frame has been recorded.
     */
    private int frameCounter = -1;

    /**
     * Shared by every portal and indexed by channel, so channel must be 0 or 1.
     */
    public static final Color[] CHANNEL_COLORS = new Color[] {Utils.getTheme().getColor(Theme.Entity.PORTAL_1), Utils.getTheme().getColor(Theme.Entity.PORTAL_2)};

    public Portal(
            String id,
            int x,
            int y,
            int channel,
            Assets assets,
            TextureAtlas textureAtlas
    ) {
        super(
                id,
                x,
                y,
                assets,
                textureAtlas,
                new TextureRegionDrawable(
                        textureAtlas.findRegion(Assets.RegionName.PORTAL.value)
                )
        );

        setChannel(channel);
        // Repeat count -1 makes it run forever, turning the image one full clockwise turn every 18
        // s.
        image.addAction(Actions.repeat(-1, Actions.rotateBy(-360, 18)));
    }

    public int getFrameCounter() {
        return frameCounter;
    }

    public void spinFaster() {
    }

    public void setFrameCounter(int frameCounter) {
        // The counter only ever rises. For example, with 5 recorded, a call with 3 leaves it at 5,
        // and only resetFrameCounter brings it back to -1.
        this.frameCounter = Math.max(frameCounter, this.frameCounter);
    }

    public void resetFrameCounter() {
        this.frameCounter = -1;
    }

    public void setPartner(Portal partner) {
        this.partner = partner;
    }

    public Portal getPartner() {
        return partner;
    }

    /**
     * The target is the partner's actor position, so setPartner must have been called first.
     */
    public float getTeleportX() {
        return partner.getX();
    }

    public float getTeleportY() {
        return partner.getY();
    }

    @Override
    public boolean isAlive() {
        return true;
    }

    @Override
    public boolean isKillingAsStatic(AbstractBaseActiveEntity entity, Direction incomingDirection) {
        return false;
    }

    @Override
    public CollisionType getCollisionType(AbstractBaseActiveEntity entity) {
        return CollisionType.CENTER;
    }

    @Override
    public boolean isBlocking(LiveObjectsMap map, AbstractBaseActiveEntity entity, Direction incomingDirection) {
        // The portal blocks if any entity adjacent to its partner blocks in the incoming direction.
        Iterator iterator = map.getEntitiesAdjacentTo(getPartner(), incomingDirection).iterator();
        // Each adjacent entity is asked with the same entity and direction. If nothing is adjacent
        // to the partner, the portal does not block.
        while (iterator.hasNext()) {
            if (((AbstractBaseActiveEntity) iterator.next()).isBlocking(map, entity, incomingDirection)) {
                return true;
            }
        }
        return false;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
        refreshColor();
    }

    @Override
    public void refreshColor() {
        // Reads both theme colours again, so a theme change reaches every portal through the
        // shared array.
        CHANNEL_COLORS[0] = Utils.getTheme().getColor(Theme.Entity.PORTAL_1);
        CHANNEL_COLORS[1] = Utils.getTheme().getColor(Theme.Entity.PORTAL_2);
        image.setColor(CHANNEL_COLORS[channel]);
    }
}
