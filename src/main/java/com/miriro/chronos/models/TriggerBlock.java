/*
 * A fixed board cell whose blocking switches with a set of linked buttons. It is activated while
 * any linked button is pressed, and activation inverts its default blocking state. Buttons call
 * update whenever their press state changes. The block caches the last activation state so that it
 * swaps between the on and off textures only when that state flips, and the on texture is shown
 * exactly while the block is blocking.
 */
package com.miriro.chronos.models;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectSet;
import com.miriro.chronos.components.LiveObjectsMap;
import com.miriro.chronos.enums.CollisionType;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.models.base.AbstractUnmovableActiveEntity;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

public class TriggerBlock extends AbstractUnmovableActiveEntity {
    Drawable onDrawable, offDrawable;
    private ObjectSet<TriggerButton> triggerButtons;
    /**
     * previousActivationState starts false, which matches isActivated when no button is pressed,
     * so the texture chosen in the constructor stays until the first real change.
     */
    private boolean defaultStateBlocking, previousActivationState;

    public TriggerBlock(String id, int x, int y, boolean defaultStateBlocking,
                        Assets assets, TextureAtlas atlas) {
        super(id, x, y, assets, atlas,
              new TextureRegionDrawable(
                  atlas.findRegion(defaultStateBlocking ?
                                       Assets.RegionName.TRIGGER_BLOCK_ON.value :
                                       Assets.RegionName.TRIGGER_BLOCK_OFF.value)));
        refreshColor();

        triggerButtons = new ObjectSet<>();
        this.defaultStateBlocking = defaultStateBlocking;

        onDrawable = new TextureRegionDrawable(
            atlas.findRegion(Assets.RegionName.TRIGGER_BLOCK_ON.value));
        offDrawable = new TextureRegionDrawable(
            atlas.findRegion(Assets.RegionName.TRIGGER_BLOCK_OFF.value));
    }

    /**
     * Links are kept in a set, so adding the same button twice has no effect. A button only
     * notifies the blocks given to its own addTriggerBlocks, so both sides must be linked.
     */
    public void addTriggerButtons(TriggerButton... triggerButtons) {
        this.triggerButtons.addAll(triggerButtons);
    }

    /**
     * The argument is not read; activation is recomputed from all linked buttons and compared with
     * the cached state.
     */
    public void update(TriggerButton updater) {
        if(previousActivationState != isActivated()) {
            previousActivationState = isActivated();
            updateDrawable();
        }
    }

    public boolean isActivated() {
        if(triggerButtons.isEmpty()) {
            return false;
        }

        for (TriggerButton button : triggerButtons) {
            if(button.isPressed()) {
                return true;
            }
        }

        return false;
    }

    private void updateDrawable() {
        if(defaultStateBlocking) {
            image.setDrawable(isActivated() ? offDrawable : onDrawable);
        }else{
            image.setDrawable(isActivated() ? onDrawable : offDrawable);
        }
    }

    @Override
    public CollisionType getCollisionType(AbstractBaseActiveEntity entity) {
        return CollisionType.EDGE;
    }

    @Override
    public boolean isBlocking(LiveObjectsMap liveObjectsMap, AbstractBaseActiveEntity entity, Direction direction) {
        // This is the same as defaultStateBlocking != isActivated(): a block that blocks by
        // default opens while any linked button is pressed, and a block that is open by default
        // closes.
        return defaultStateBlocking && !isActivated() ||
               !defaultStateBlocking && isActivated();
    }

    @Override
    public void refreshColor() {
        image.setColor(Utils.getTheme().getColor(Theme.Entity.TRIGGER_BLOCK));
    }

    @Override
    public boolean isKillingAsStatic(AbstractBaseActiveEntity entity, Direction directionMoved) {
        return false;
    }

    @Override
    public boolean isAlive() {
        return true;
    }
}
