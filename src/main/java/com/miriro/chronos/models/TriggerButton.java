/*
 * A fixed floor cell that counts as pressed while at least one movable entity stands on it, and
 * pushes every press or release to its linked trigger blocks through notifyBlocks. It also
 * registers itself in a shared grid of per-cell button lists that traces its wire path. The
 * pathConnects queries read that grid so the drawing actor can tell which sides of a cell the wire
 * continues to. timeTravel resets the button to unpressed without playing a sound.
 */
package com.miriro.chronos.models;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectSet;
import com.miriro.chronos.components.LiveObjectsMap;
import com.miriro.chronos.enums.CollisionType;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.models.base.AbstractMovableActiveEntity;
import com.miriro.chronos.models.base.AbstractUnmovableActiveEntity;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

public class TriggerButton extends AbstractUnmovableActiveEntity {
    private ObjectSet<AbstractBaseActiveEntity> objectsEntered;
    private ObjectSet<TriggerBlock> triggerBlocks;
    private boolean isPressed;
    /**
     * This grid is shared with other buttons and with the path drawing actor. Each cell's Array
     * must already exist, because entries are read and added without null checks.
     */
    protected Array<TriggerButton>[][] triggerButtonPathMap;

    public TriggerButton(String id,
                         int x, int y, Assets assets, TextureAtlas atlas,
                         Array<TriggerButton>[][] triggerButtonPathMap,
                         int... pathVectorCoords) {
        super(id, x, y, assets, atlas,
              new TextureRegionDrawable(
                  atlas.findRegion(Assets.RegionName.TRIGGER_BLOCK_BUTTON.value)));
        refreshColor();
        objectsEntered = new ObjectSet<>();
        triggerBlocks = new ObjectSet<>();

        this.triggerButtonPathMap = triggerButtonPathMap;
        // pathVectorCoords is read as flat x, y pairs; for example, 2, 3, 3, 3 adds nodes (2,3)
        // and (3,3). An odd count makes the last pair read past the end of the array and throw.
        for(int i = 0; i < pathVectorCoords.length; i+=2) {
            addPathNode(pathVectorCoords[i], pathVectorCoords[i+1]);
        }
    }

    public void addPathNode(int x, int y) {
        // contains with identity comparison keeps a button from appearing twice in one cell, so a
        // cell's size counts distinct buttons.
        if(!triggerButtonPathMap[x][y].contains(this, true))
            triggerButtonPathMap[x][y].add(this);
    }

    public boolean pathConnectsLeftAt(int x, int y) {
        // True only when this button's path covers both (x, y) and the cell to its left. The x !=
        // 0 test short-circuits before x - 1 is indexed, and out-of-grid coordinates are caught,
        // logged and reported as false.
        try {
            return (x != 0 &&
                    triggerButtonPathMap[x][y].contains(this, true)) &&
                   triggerButtonPathMap[x - 1][y].contains(this, true);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean pathConnectsRightAt(int x, int y) {
        try {
            return (x != triggerButtonPathMap.length-1 &&
                    triggerButtonPathMap[x][y].contains(this, true)) &&
                   triggerButtonPathMap[x + 1][y].contains(this, true);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean pathConnectsDownAt(int x, int y) {
        try {
            return (y != 0 &&
                    triggerButtonPathMap[x][y].contains(this, true)) &&
                   triggerButtonPathMap[x][y - 1].contains(this, true);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean pathConnectsUpAt(int x, int y) {
        try {
            // Up means y + 1. The top edge is taken from the length of column 0, so the grid is
            // treated as rectangular.
            return (y != triggerButtonPathMap[0].length - 1 &&
                    triggerButtonPathMap[x][y].contains(this, true)) &&
                   triggerButtonPathMap[x][y + 1].contains(this, true);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return false;
    }


    public void addTriggerBlocks(TriggerBlock... triggerBlocks) {
        this.triggerBlocks.addAll(triggerBlocks);
    }

    public void notifyBlocks() {
        for (TriggerBlock triggerBlock : triggerBlocks) {
            triggerBlock.update(this);
        }
    }

    @Override
    public CollisionType getCollisionType(AbstractBaseActiveEntity entity) {
        return CollisionType.CENTER;
    }

    public boolean isPressed() {
        return isPressed;
    }

    public void objectEnters(AbstractMovableActiveEntity entity) {
        // The sound plays only on the change from unpressed to pressed; a second entity joining is
        // added to the set silently.
        if(!isPressed) {
            assets.playSound(Assets.SOUND_TRIGGER_BUTTON_ON);
            isPressed = true;
        }
        objectsEntered.add(entity);
        notifyBlocks();
    }

    public void objectExit(AbstractMovableActiveEntity entity) {
        objectsEntered.remove(entity);

        // The button is released only when the last entity has left. Blocks are notified either
        // way, and they ignore calls that do not change their activation.
        if(objectsEntered.size == 0) {
            assets.playSound(Assets.SOUND_TRIGGER_BUTTON_OFF);
            isPressed = false;
        }
        notifyBlocks();
    }

    public void timeTravel() {
        // Drops all occupants at once without the release sound. When the button is already
        // unpressed nothing happens, so its blocks are not notified.
        if(isPressed) {
            isPressed = false;
            objectsEntered.clear();
            notifyBlocks();
        }
    }

    public ObjectSet<AbstractBaseActiveEntity> getObjectsEntered() {
        return objectsEntered;
    }

    @Override
    public void refreshColor() {
        image.setColor(Utils.getTheme().getColor(Theme.Entity.TRIGGER_BUTTON));
    }

    @Override
    public boolean isKillingAsStatic(AbstractBaseActiveEntity entity, Direction directionMoved) {
        return false;
    }

    @Override
    public boolean isAlive() {
        return true;
    }

    @Override
    public boolean isBlocking(LiveObjectsMap liveObjectsMap, AbstractBaseActiveEntity entity, Direction direction) {
        return false;
    }
}
