/*
 * Spatial index of a level grid, holding one entity bucket and one tile slot per cell, sized once
 * in the constructor. setTiles fills the tile grid. setEntities stores both entity lists and
 * buckets every entity by its grid position. refreshEntities rebuilds the buckets from the stored
 * list after entities move, so it must come after setEntities. Lookups return the bucket arrays
 * themselves, so callers see later refreshes through them. A shared collisions list is kept here
 * and handed out by getCollisions.
 */
package com.miriro.chronos.components;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.utils.Array;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.models.Tile;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.models.base.AbstractMovableActiveEntity;

public class LiveObjectsMap {
    final String TAG = getClass().getSimpleName();

    private Array<AbstractBaseActiveEntity> allEntities;
    private Array<AbstractMovableActiveEntity> movableEntities;
    private Array<Tile> tiles;
    private Array<Collision> collisions = new Array<>();

    private Array<AbstractBaseActiveEntity>[][] entitiesMap;
    private Tile[][] tilesMap;


    @SuppressWarnings("unchecked")
    public LiveObjectsMap(int width, int height) {
        // Indexed [x][y]. Every cell gets its own empty Array up front, so clearing and adding
        // never meet a null cell.
        entitiesMap = new Array[width][height];
        tilesMap = new Tile[width][height];
        for(int i = 0; i < entitiesMap.length; i ++) {
            for(int j = 0; j < entitiesMap[0].length; j++) {
                entitiesMap[i][j] = new Array();
            }
        }
    }
    public void setTiles(Array<Tile> tiles) {
        this.tiles = tiles;
        for(Tile tile: tiles) {
            // Tiles are only placed, never cleared; a later call overwrites the cells it names and
            // leaves the rest unchanged.
            tilesMap[tile.getGridPos().x][tile.getGridPos().y] = tile;
        }
    }

    public void setEntities(Array<AbstractBaseActiveEntity> allEntities, Array<AbstractMovableActiveEntity> movableEntities) {
        this.allEntities = allEntities;
        this.movableEntities = movableEntities;
        clearEntitiesMap();
        System.out.println();
        for(AbstractBaseActiveEntity e: allEntities) {
            entitiesMap[e.getGridPos().x][e.getGridPos().y].add(e);
        }
    }

    public void refreshEntities() {
        clearEntitiesMap();
        // allEntities is null until setEntities runs, so calling this earlier throws.
        for (AbstractBaseActiveEntity e: allEntities) {
            addEntityAt(e.getGridPos().x, e.getGridPos().y, e);
        }
    }

    private void clearEntitiesMap() {
        for(int i = 0; i < entitiesMap.length; i ++) {
            for(int j = 0; j < entitiesMap[0].length; j++) {
                entitiesMap[i][j].clear();
            }
        }
    }

    private void addEntityAt(int x, int y, AbstractBaseActiveEntity entity) {
        entitiesMap[x][y].add(entity);
    }

    public Array<Collision> getCollisions() {
        return collisions;
    }

    public Tile[][] getTilesMap() {
        return tilesMap;
    }

    public Array<AbstractBaseActiveEntity> getEntitiesAt(int x, int y) {
        return entitiesMap[x][y];
    }

    public Array<AbstractBaseActiveEntity> getEntitiesAdjacentTo(AbstractBaseActiveEntity entity, Direction direction) {
        GridPoint2 position = entity.getGridPos();

        // Grid y grows upward, so UP is y+1 and DOWN is y-1. A neighbour outside the grid throws
        // ArrayIndexOutOfBoundsException, and a non-cardinal direction returns null.
        switch (direction) {
            case LEFT:
                return getEntitiesAt(position.x - 1, position.y);
            case UP:
                return getEntitiesAt(position.x, position.y + 1);
            case RIGHT:
                return getEntitiesAt(position.x + 1, position.y);
            case DOWN:
                return getEntitiesAt(position.x, position.y - 1);
            default:
                System.out.println("Returning null since the direction provided was not a cardinal one.");
                return null;
        }

    }
}
