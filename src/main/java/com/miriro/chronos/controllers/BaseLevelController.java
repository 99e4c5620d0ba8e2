/*
 * Builds a playable grid puzzle from a JSON level description and runs it as a scene2d Group.
 * loadLevel lays out tiles, surrounding borders and entities, and staggers their pop-in
 * animations; a delayed action then marks the level loaded. startLevel reveals the primary orb,
 * after which drag input moves the selected orb and act() runs collision detection each frame.
 * Every entity lives in allObjects, and contacts between a moving entity and any other are tracked
 * as Collision records in the shared liveObjectsMap. Time travel resets entities, adds an OrbGhost
 * carrying the finished move sequence and starts recording a new one.
 */
package com.miriro.chronos.controllers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.Scaling;
import com.miriro.chronos.components.Collision;
import com.miriro.chronos.components.LiveObjectsMap;
import com.miriro.chronos.components.MoveSequenceController;
import com.miriro.chronos.enums.CollisionType;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.models.Border;
import com.miriro.chronos.models.Destination;
import com.miriro.chronos.models.Filter;
import com.miriro.chronos.models.Orb;
import com.miriro.chronos.models.OrbGhost;
import com.miriro.chronos.models.Portal;
import com.miriro.chronos.models.Spike;
import com.miriro.chronos.models.StartingPoint;
import com.miriro.chronos.models.Tile;
import com.miriro.chronos.models.TriggerBlock;
import com.miriro.chronos.models.TriggerButton;
import com.miriro.chronos.models.TriggerButtonPathMapActor;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.models.base.AbstractBaseOrb;
import com.miriro.chronos.models.base.AbstractMovableActiveEntity;
import com.miriro.chronos.models.base.AbstractUnmovableActiveEntity;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.GameplaySettings;
import com.miriro.chronos.utils.Utils;

import java.util.Random;

import space.earlygrey.shapedrawer.ShapeDrawer;

/**
 * Subclasses supply the layout (updateScaleAndPosition) and the load, start and complete hooks.
 * This class keeps all level state and the collision rules.
 */
public abstract class BaseLevelController extends Group {

    /**
     * Resolved at runtime, so log lines carry the concrete subclass name.
     */
    final String TAG = this.getClass().getSimpleName();
    protected JsonValue jsonFile;
    /**
     * Only used to choose between the two orb thud sounds.
     */
    protected Random rn = new Random();
    protected StartingPoint startingPoint;
    protected Destination destination;
    protected Orb orbPrimary;
    /**
     * Points at orbPrimary after loading and changes when an orb's click listener fires. Moves and
     * denied-input feedback go to this orb.
     */
    protected Orb selectedOrb;
    protected Orb orbSecondary;
    protected Array<OrbGhost> orbGhosts = new Array<>();
    /**
     * Records each direction the player enters while the primary orb is alive. A finished sequence
     * is handed to each new ghost.
     */
    protected MoveSequenceController moveSequenceController = new MoveSequenceController();
    /**
     * The three flags follow the lifecycle. isLevelLoaded is set by a delayed action at the end of
     * loadLevel. isLevelStarting is set as soon as startLevel schedules the reveal. isLevelStarted
     * is set once the reveal ends. Input, time travel and per-frame collision work all wait for
     * isLevelStarted.
     */
    protected boolean isLevelStarting;
    protected boolean isLevelStarted;
    protected boolean isLevelLoaded;
    /**
     * After loading, allObjects holds borders and entities. movableObjects and unmovableObjects
     * split those entities by base type. Ghosts are appended to both allObjects and movableObjects
     * at each time travel.
     */
    protected Array<AbstractMovableActiveEntity> movableObjects = new Array<>();
    protected Array<AbstractUnmovableActiveEntity> unmovableObjects = new Array<>();
    protected Array<AbstractBaseActiveEntity> allObjects = new Array<>();
    protected Array<Tile> tiles = new Array<>();
    protected Array<Border> borders = new Array<>();
    protected int timeTravelCount = 0;
    protected int maxTimeTravelCount = 0;
    protected LiveObjectsMap liveObjectsMap;
    /**
     * Indexed [gridX][gridY]. Each cell lists the trigger buttons tied to that cell, and the cell
     * is matched against trigger block positions to pair them.
     */
    protected Array<TriggerButton>[][] triggerButtonPathMap;
    protected TriggerButtonPathMapActor triggerButtonPathMapActor;
    protected ShapeDrawer shapeDrawer;
    protected Assets assets;
    protected TextureAtlas defaultAtlas;
    /**
     * A white unit pixel tinted black and stretched. It stays hidden until a time travel fades it
     * in.
     */
    protected Image backgroundFade;
    /**
     * Gets one short code per entered direction and a "T" per time travel. clear() starts a fresh
     * builder for each loaded level.
     */
    protected StringBuilder currentMovesAnalytics;

    public BaseLevelController(Assets assets, ShapeDrawer shapeDrawer) {
        this.shapeDrawer = shapeDrawer;
        this.assets = assets;
        // Fetched from the asset manager, so the default atlas must already be loaded when a
        // controller is built.
        this.defaultAtlas = assets.manager.get(Assets.DEFAULT_ATLAS);

        // Not touchable, so the overlay never swallows taps meant for the orbs.
        backgroundFade = new Image(new TextureRegionDrawable(new TextureRegion(assets.unitPixelTextureWhite)), Scaling.stretch);
        backgroundFade.setTouchable(Touchable.disabled);
        backgroundFade.setColor(Color.BLACK);
        backgroundFade.setVisible(false);

        // Only the children take hits, and of those only the orbs are touchable, so a tap on an orb
        // selects it and any other tap reaches the screen's groups.
        setTouchable(Touchable.childrenOnly);
    }

    /**
     * Replaces whatever level was shown: clear() drops children, pending actions and all lists
     * first. Order matters: tiles come before the live map, the map before the borders, and every
     * entity before the block/button pairing. With fadeIn, object pop-ins and the loaded flag both
     * come 0.7s later.
     */
    public void loadLevel(JsonValue jsonFile, boolean fadeIn) {
        clear();

        this.jsonFile = jsonFile;

        // Also serves as the running start time for object pop-ins further down, so it ends up as
        // the time of the last pop-in.
        float delay = fadeIn ? 0.7f : 0;

        // A level without this key gets 0.
        maxTimeTravelCount = jsonFile.getInt("maxTimeTravelCount", 0);

        //TILES
        for (JsonValue tile = jsonFile.get("tiles").child; tile != null; tile = tile.next) {
            // Width and height fall back to one cell each when the JSON omits them.
            tiles.add(new Tile(
                    tile.getInt("gridX"),
                    tile.getInt("gridY"),
                    tile.getFloat("width", GameplaySettings.CELL_SIZE),
                    tile.getFloat("height", GameplaySettings.CELL_SIZE),
                    new TextureRegionDrawable(assets.tileWithGrid),
                    new TextureRegionDrawable(assets.tileWithoutGrid)));
        }

        //LIVE OBJECTS MAP
        liveObjectsMap = new LiveObjectsMap(Utils.getWidthInBorders(tiles), Utils.getHeightInBorders(tiles));
        // The tile grid has to exist before createBorders, which reads its tilesMap.
        liveObjectsMap.setTiles(tiles);

        //TRIGGER BUTTON PATH MAP
        triggerButtonPathMap = (Array<TriggerButton>[][]) new Array[Utils.getWidthInBorders(tiles)][Utils.getHeightInBorders(tiles)];
        for (int i = 0; i < triggerButtonPathMap.length; i++) {
            // The inner bound uses the first column's length; every column has the same length
            // because the array is rectangular.
            for (int j = 0; j < triggerButtonPathMap[0].length; j++) {
                triggerButtonPathMap[i][j] = new Array<>();
            }
        }
        triggerButtonPathMapActor = new TriggerButtonPathMapActor(triggerButtonPathMap, liveObjectsMap, shapeDrawer);
        addActor(triggerButtonPathMapActor);
        // Starts fully transparent; it fades in after the last object has popped in.
        triggerButtonPathMapActor.getColor().a = 0;

        //BORDERS
        createBorders(liveObjectsMap.getTilesMap());
        // Borders go into allObjects so collision scanning and getObjects(Border.class) see them
        // like any other entity.
        allObjects.addAll(borders);

        //ENTITIES
        for (JsonValue object = jsonFile.get("entities").child; object != null; object = object.next) {
            // Dispatches on the "class" string. Any value not listed here aborts loading with an
            // exception.
            switch (object.getString("class")) {
                case "Portal":
                    allObjects.add(new Portal(
                            object.getString("id"),
                            object.getInt("gridX"),
                            object.getInt("gridY"),
                            object.getInt("channel"),
                            assets, defaultAtlas));
                    // Set the partner.
                    for (Portal potentialPartner : getObjects(Portal.class)) {
                        if (potentialPartner.getChannel() == ((Portal) allObjects.peek()).getChannel() && !potentialPartner.getId().equals(allObjects.peek().getId())) {
                            potentialPartner.setPartner((Portal) allObjects.peek());
                            ((Portal) allObjects.peek()).setPartner(potentialPartner);
                        }
                    }
                    break;
                case "Destination":
                    this.destination = new Destination(
                            object.getString("id"),
                            object.getInt("gridX"),
                            object.getInt("gridY"),
                            assets, defaultAtlas);
                    allObjects.add(this.destination);
                    break;
                case "Orb":
                    Orb orb  = new Orb(
                            object.getString("id"),
                            object.getInt("gridX"),
                            object.getInt("gridY"),
                            Orb.OrbType.valueOf(object.getString("orbType")),
                            assets, defaultAtlas);
                    allObjects.add(orb);
                    // A new listener per orb. Re-clicking the already selected orb neither replays
                    // the animation nor changes anything.
                    ClickListener listener = new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            Orb clickedOrb = (Orb) event.getListenerActor();
                            if (selectedOrb != clickedOrb) {
                                clickedOrb.animateOnSelected();
                                selectedOrb = clickedOrb;
                            }
                        }
                    };

                    // Only PRIMARY and SECONDARY orbs get the listener and a field. The primary
                    // starts selected.
                    if (orb.getOrbType().equals(Orb.OrbType.PRIMARY)) {
                        orbPrimary = orb;
                        orbPrimary.addListener(listener);
                        selectedOrb = orbPrimary;
                    } else if (orb.getOrbType().equals(Orb.OrbType.SECONDARY)) {
                        orbSecondary = orb;
                        orbSecondary.addListener(listener);
                    }

                    // Rebuilt for every orb entry, so with two orbs the starting point sits on
                    // whichever orb appears last in the JSON.
                    startingPoint = new StartingPoint(
                            object.getInt("gridX"),
                            object.getInt("gridY"),
                            assets, defaultAtlas);
                    break;
                case "Spike":
                    allObjects.add(new Spike(
                            object.getString("id"),
                            object.getInt("gridX"),
                            object.getInt("gridY"),
                            assets, defaultAtlas,
                            object.get("directions").asStringArray()));
                    break;
                case "TriggerButton":
                    allObjects.add(new TriggerButton(
                            object.getString("id"),
                            object.getInt("gridX"),
                            object.getInt("gridY"),
                            assets, defaultAtlas, triggerButtonPathMap,
                            object.get("path").asIntArray()));
                    break;
                case "TriggerBlock":
                    allObjects.add(new TriggerBlock(
                            object.getString("id"),
                            object.getInt("gridX"),
                            object.getInt("gridY"),
                            object.getBoolean("defaultStateBlocking"),
                            assets, defaultAtlas));
                    break;
                case "Filter":
                    Filter filter = new Filter(
                            object.getString("id"),
                            object.getInt("gridX"),
                            object.getInt("gridY"),
                            Filter.Type.valueOf(object.getString("type")),
                            Filter.Orientation.valueOf(object.getString("orientation")),
                            assets, defaultAtlas,
                            this instanceof GameLevelController ? ((GameLevelController)this).getGameScreen().MY_GAME : null);
                    allObjects.add(filter);
                    break;
                default:
                    throw new RuntimeException("Could not determine object class type. The Json is not formatted correctly. This should never happen.");
            }
        }

        // Positioning runs before the entity lists are split and before anything is added as a
        // child.
        updateScaleAndPosition();

        // An entity of neither base type stays only in allObjects.
        for (AbstractBaseActiveEntity entity : allObjects) {
            if (entity instanceof AbstractMovableActiveEntity) {
                movableObjects.add((AbstractMovableActiveEntity) entity);
            } else if (entity instanceof AbstractUnmovableActiveEntity) {
                unmovableObjects.add((AbstractUnmovableActiveEntity) entity);
            }
        }

        liveObjectsMap.setEntities(allObjects, movableObjects);
        // Runs after every entity is built, so each trigger block can look up the buttons
        // registered on its cell.
        updateTriggerBlockButtonPairings();

        // Each movable entity gets the same map that holds the collisions, so all share one view
        // of the grid.
        for (AbstractMovableActiveEntity mo : movableObjects) {
            mo.setLiveObjectsMap(liveObjectsMap);
        }

        //ADD EVERYTHING TO THE STAGE
        for (Tile tile : tiles) {
            addActor(tile);
        }
        for (AbstractBaseActiveEntity entity : allObjects) {
            addActor(entity);
        }
        addActor(startingPoint);

        // Animate in the tiles.
        float commonDelay = 0.6f / tiles.size;
        float delayAccumulator = 0;
        tiles.shuffle();
        for (Tile tile : tiles) {
            tile.popIn(delayAccumulator);
            delayAccumulator += commonDelay;
        }

        // Animate in the objects.
        commonDelay = 1f / (allObjects.size - borders.size);
        allObjects.shuffle();
        for (AbstractBaseActiveEntity entity : allObjects) {
            if (!(entity instanceof Orb) && !(entity instanceof Border) && !(entity instanceof Destination)) {
                entity.popIn(delay);
                delay += commonDelay;
            }
        }
        destination.popIn(delay);
        delay += commonDelay;
        startingPoint.popIn(delay);
        orbPrimary.getColor().a = 0;
        if (orbSecondary != null) {
            orbSecondary.popIn(delay);
            delay += commonDelay;
        }
        // The path overlay appears 0.08s after the last scheduled pop-in, then fades in over 0.3s.
        triggerButtonPathMapActor.addAction(Actions.sequence(
                Actions.delay(delay + 0.08f),
                Actions.fadeIn(0.3f)));

        setActorLayers();

        // This fixed wait (0.7s with fadeIn, plus 1s) does not depend on how many objects are
        // popping in. Recording of the first move sequence starts here.
        addAction(Actions.sequence(
                Actions.delay((fadeIn ? 0.7f : 0) + 1f),
                Actions.run(() -> {
                    this.isLevelLoaded = true;
                    moveSequenceController.startMoveSequence();
                    levelFinishedLoading();
                })));
    }

    /**
     * Links each trigger block with every button listed on its grid cell, both ways. Example: a
     * block at (3,2) whose cell lists buttons B1 and B2 gets both, and each of them gets the
     * block.
     */
    private void updateTriggerBlockButtonPairings() {
        for (TriggerBlock triggerBlock : getObjects(TriggerBlock.class)) {
            int x = triggerBlock.getGridPos().x;
            int y = triggerBlock.getGridPos().y;
            for (TriggerButton triggerButton : triggerButtonPathMap[x][y]) {
                triggerButton.addTriggerBlocks(triggerBlock);
                triggerBlock.addTriggerButtons(triggerButton);
            }
        }
    }

    /**
     * Places a Border on every empty cell that has a tile in any of its 8 neighbours, diagonals
     * included. Each flag tests its index bounds first, so cells on the map edge only look inward.
     * Example: a lone tile at (1,1) in a 3x3 map gets all 8 surrounding cells as borders, and each
     * border is told which neighbours hold tiles.
     */
    private void createBorders(Tile[][] tilesMap) {
        for (int i = 0; i < tilesMap.length; i++) {
            for (int j = 0; j < tilesMap[0].length; j++) {
                if (tilesMap[i][j] == null) {
                    boolean hasTileRight = i < tilesMap.length - 1 && tilesMap[i + 1][j] != null;
                    boolean hasTileLeft = i > 0 && tilesMap[i - 1][j] != null;
                    boolean hasTileUp = j < tilesMap[0].length - 1 && tilesMap[i][j + 1] != null;
                    boolean hasTileDown = j > 0 && tilesMap[i][j - 1] != null;

                    boolean hasTileUpRight = j < tilesMap[0].length - 1 && i < tilesMap.length - 1  && tilesMap[i + 1][j + 1] != null;
                    boolean hasTileDownRight = j < tilesMap[0].length - 1 && i > 0 && tilesMap[i - 1][j + 1] != null;
                    boolean hasTileUpLeft = j > 0 && i < tilesMap.length - 1 && tilesMap[i + 1][j - 1] != null;
                    boolean hasTileDownLeft = j > 0 && i > 0 && tilesMap[i - 1][j - 1] != null;

                    if (hasTileRight || hasTileLeft || hasTileUp || hasTileDown ||
                            hasTileUpRight || hasTileDownRight || hasTileUpLeft || hasTileDownLeft) {
                        Border border = new Border(i, j, shapeDrawer, triggerButtonPathMap,
                                hasTileRight, hasTileLeft, hasTileUp, hasTileDown,
                                hasTileUpRight, hasTileDownRight, hasTileUpLeft, hasTileDownLeft);
                        borders.add(border);
                    }
                }
            }
        }
    }

    public int getTimeTravelCount() {
        return timeTravelCount;
    }
    public int getMaxTimeTravelCount() {
        return maxTimeTravelCount;
    }
    public abstract void updateScaleAndPosition();

    @Override
    public float getWidth() {
        // Derived from the tile grid rather than from the children's bounds. For a grid 7 cells
        // wide at scale 0.5, this gives 3.5 × CELL_SIZE.
        return Utils.getWidthInBorders(tiles) * GameplaySettings.CELL_SIZE * getScaleX();
    }

    @Override
    public float getHeight() {
        return Utils.getHeightInBorders(tiles) * GameplaySettings.CELL_SIZE * getScaleY();
    }


    /**
     * Same size in unscaled local units, as needed before a scale has been chosen.
     */
    public float getWidthIgnoreScaling() {
        return Utils.getWidthInBorders(tiles) * GameplaySettings.CELL_SIZE;
    }


    public float getHeightIgnoreScaling() {
        return Utils.getHeightInBorders(tiles) * GameplaySettings.CELL_SIZE;
    }

    // Each call moves the actor to the top, so actors handled later render above earlier ones.
    private void setActorLayers() {
        // Tiles go on the bottom as their layer should never change. All children of level will be on top of these.
        for (Tile tile : tiles) {
            // libGDX puts an actor with an index beyond the child count at the end. 16384 only has
            // to exceed the number of children.
            tile.setZIndex(16384);
        }

        // Borders have to be on the bottom layer but over the tiles in the map.
        for (AbstractBaseActiveEntity entity : getObjects(Border.class)) {
            entity.setZIndex(16384);
        }

        // Trigger button path map.
        triggerButtonPathMapActor.setZIndex(16384);

        // Trigger buttons go on the bottom layer to ensure that portals, trigger blocks, and orb ghsots all render above them.
        for (AbstractBaseActiveEntity entity : getObjects(TriggerButton.class)) {
            entity.setZIndex(16384);
        }

        // Portals go on the bottom layer to ensure that spikes, trigger blocks, and orb ghosts all render above them.
        destination.setZIndex(16384);
        for (AbstractBaseActiveEntity entity : getObjects(Portal.class)) {
            entity.setZIndex(16384);
        }

        // Trigger blocks go on the bottom layer to ensure that spikes and orb ghosts all render above them.
        for (AbstractBaseActiveEntity entity : getObjects(TriggerBlock.class)) {
            entity.setZIndex(16384);
        }

        // Ghosts render above the trigger blocks and portals.
        for (AbstractBaseActiveEntity entity : getObjects(OrbGhost.class)) {
            entity.setZIndex(16384);
        }

        // Spikes render above the ghosts.
        for (AbstractBaseActiveEntity entity : getObjects(Spike.class)) {
            entity.setZIndex(16384);
        }

        // Key game objects are always on top of everything else.
        startingPoint.setZIndex(16384);
        orbPrimary.setZIndex(16384);
        if (orbSecondary != null) {
            orbSecondary.setZIndex(16384);
        }
        for (AbstractBaseActiveEntity entity : getObjects(Filter.class)) {
            entity.setZIndex(16384);
        }
    }

    /**
     * Darkens everything except the primary orb while time travel runs. addActor moves the overlay
     * to the end of the children, and the orb is then lifted above it.
     */
    protected void fadeToBlackTimeTravel() {
        addActor(backgroundFade);
        backgroundFade.setZIndex(16384);
        orbPrimary.setZIndex(16384);
        // Five times the stage size in each dimension, centred on the stage midpoint in this
        // group's coordinates, so it covers the view even when the group is offset or scaled.
        backgroundFade.setSize(getStage().getWidth()*5, getStage().getHeight()*5);
        backgroundFade.setPosition(getStage().getWidth() / 2, getStage().getHeight() / 2, Align.center);
        backgroundFade.clearActions();
        backgroundFade.getColor().a = 0;
        backgroundFade.setVisible(true);
        // Fades from 0 to 0.7 alpha in 0.15s; the level behind it never goes fully black.
        backgroundFade.addAction(Actions.alpha(0.7f, 0.15f, Interpolation.pow3Out));
    }

    /**
     * setActorLayers runs first so every layered actor goes back above the overlay. The overlay is
     * not in that list, so it sinks beneath them. Only then does it fade out over 0.3s and hide
     * itself.
     */
    protected void removeBlackFade() {
        addActor(backgroundFade);
        backgroundFade.clearActions();
        backgroundFade.addAction(Actions.sequence(
                Actions.run(this::setActorLayers),
                Actions.alpha(0, 0.3f),
                Actions.visible(false)));
    }

    protected boolean isLevelComplete() {
        // A level without a secondary orb needs only the primary at the exit.
        return orbPrimary.hasReachedExit() && (orbSecondary == null || orbSecondary.hasReachedExit());
    }


    // Default input handling.
    public void notifyDragForce(Direction dir) {
        // Both drag entry points share these guards. Input is dropped, only logged, while an orb
        // is still moving or a time travel is running.
        if (isLevelStarted && !isLevelComplete()) {
            if (!isInputProcessing() && !isTimeTraveling()) {
                processInput(dir, true);
            } else {
                Gdx.app.log(TAG, "An input or time travel is already being processed, ignoring this one.");
            }
        } else {
            Gdx.app.log(TAG, "Input ignored, level has not started or level is complete.");
        }
    }

    public void notifyDrag(Direction dir) {
        if (isLevelStarted && !isLevelComplete()) {
            if (!isInputProcessing() && !isTimeTraveling()) {
                processInput(dir, false);
            } else {
                Gdx.app.log(TAG, "An input or time travel is already being processed, ignoring this one.");
            }
        } else {
            Gdx.app.log(TAG, "Input ignored, level has not started or level is complete.");
        }
    }



    /**
     * The direction is recorded before the move check, so a denied move still goes into the
     * sequence. Returns whether the selected orb started moving.
     */
    protected boolean processInput(Direction dir, boolean force) {
        if (orbPrimary.isAlive()) {
            moveSequenceController.addDirection(dir);
        }

        // Recorded even when the primary orb is dead, unlike the move sequence above.
        currentMovesAnalytics.append(dir.getShortString());

        if (canMoveBeExecuted(selectedOrb, liveObjectsMap, dir)) {
            // Every portal's frame counter restarts with each accepted move; the portal branch of
            // processCollision later reads it back.
            for (Portal portal : getObjects(Portal.class)) {
                portal.resetFrameCounter();
            }
            selectedOrb.startMoving(dir);
            return true;
        } else {
            selectedOrb.actDeniedInput(dir);
            Gdx.app.log(TAG, "The input does not allow anything to move.");
            return false;
        }
    }

    public void executeTimeTravel() {
        // Also refused when the current sequence is empty, so a ghost is never created with no
        // moves.
        if (isLevelStarted && !isInputProcessing() && !isTimeTraveling() && !isLevelComplete() && !moveSequenceController.getLatestMoveSequence().getSequenceElements().isEmpty()) {
            Gdx.app.log(TAG, "Executing time travel.");

            currentMovesAnalytics.append("T");

            //reset of all entities
            resetEntities();
            timeTravelCount++;

            //add ghost to the level
            OrbGhost ghost = new OrbGhost("Ghost" + orbPrimary.getId(),
                    orbPrimary.getStartingGridPos().x, orbPrimary.getStartingGridPos().y,
                    OrbGhost.GhostType.PRIMARY,
                    assets, defaultAtlas,
                    moveSequenceController.finishMoveSequence(),
                    liveObjectsMap);
            allObjects.add(ghost);
            movableObjects.add(ghost);
            addActor(ghost);
            // Re-layering is needed because the ghost was just added on top of everything. This
            // puts it in the ghost tier.
            setActorLayers();

            fadeToBlackTimeTravel();

            // Clear any active collisions so that when the time travel has completed the orb is not
            // immediately considered inside of the collision that the ghost is still involved with.
            liveObjectsMap.getCollisions().clear();

            //Once the fade is complete remove the black fade actor and then start all ghosts.
            this.addAction(Actions.sequence(
                Actions.delay(0.9f),
                Actions.run(() -> {
                    removeBlackFade();
                    for (OrbGhost orbGhost : getObjects(OrbGhost.class)) {
                        orbGhost.startMoveSequenceAction();
                    }
            })));

            moveSequenceController.startMoveSequence();
        } else {
            Gdx.app.log(TAG, "Input ignored, level has not started.");
        }
    }

    /**
     * Only the primary orb, ghosts, spikes and trigger buttons are reset. Other entities,
     * including the secondary orb and portals, are not called here.
     */
    private void resetEntities() {
        orbPrimary.timeTravel();
        for (OrbGhost ghost : getObjects(OrbGhost.class)) {
            ghost.timeTravel();
        }
        for (Spike spike : getObjects(Spike.class)) {
            spike.timeTravel();
        }
        for (TriggerButton button : getObjects(TriggerButton.class)) {
            button.timeTravel();
        }
    }

    protected boolean isInputProcessing() {
        // True while either orb is still moving.
        return orbPrimary.isMoveOngoing() || (orbSecondary != null && orbSecondary.isMoveOngoing());
    }

    protected boolean isTimeTraveling() {
        return orbPrimary.isTimeTraveling();
    }


    /**
     * Static so other callers can run the same test without a controller. A null or dead orb can
     * never move. Otherwise any single blocking entity next to the orb in that direction denies
     * the move, and with no blockers (or no neighbours) the move is allowed.
     */
    public static boolean canMoveBeExecuted(AbstractBaseOrb orb, LiveObjectsMap liveObjectsMap, Direction dir) {
        if (orb != null && orb.isAlive()) {
            for (AbstractBaseActiveEntity adjacentEntity : liveObjectsMap.getEntitiesAdjacentTo(orb, dir)) {
                if (adjacentEntity.isBlocking(liveObjectsMap, orb, dir)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    /**
     * The first pass finds contacts and the second pass processes them. For each alive, moving
     * entity, every alive object within scanning range is hit-tested. For CENTER-type objects, the
     * mover's edge rectangle must contain the object's centre. For EDGE-type objects, only the two
     * edge rectangles must overlap.
     */
    private void checkForCollisions() {
        for (AbstractMovableActiveEntity movableObject : movableObjects) {
            if (movableObject.isAlive() && movableObject.isMoveOngoing()) {
                for (AbstractBaseActiveEntity staticObject : allObjects) {
                    if (isStaticObjectIsInScanningRadius(movableObject, staticObject) && staticObject.isAlive()) {
                        if (!movableObject.equals(staticObject) && (staticObject.getCollisionType(movableObject).equals(CollisionType.CENTER) ? movableObject.getCollisionRectangleEdge().contains(staticObject.getCollisionRectangleCenter()) : movableObject.getCollisionRectangleEdge().overlaps(staticObject.getCollisionRectangleEdge()))) {
                            // An EDGE contact with an object on the mover's own grid cell gets a
                            // TO_IGNORE record, unless the pair is already being ignored. The next
                            // step turns it into IGNORING, so it is never processed.
                            if (!isCollisionBeingIgnored(movableObject, staticObject) && staticObject.getCollisionType(movableObject).equals(CollisionType.EDGE) && movableObject.getGridPos().x == staticObject.getGridPos().x && movableObject.getGridPos().y == staticObject.getGridPos().y) {
                                createCollisionToIgnore(movableObject, staticObject);
                            }

                            // New contacts get TO_PROCESS only when no PROCESSING or IGNORING
                            // record exists for the pair. This keeps a contact that lasts several
                            // frames from being handled again.
                            if (isCollisionToBeIgnored(movableObject, staticObject)) {
                                ignoreCollision(getCollision(movableObject, staticObject));
                            } else if (!isCollisionBeingProcessed(movableObject, staticObject) && !isCollisionBeingIgnored(movableObject, staticObject)) {
                                createCollisionToProcess(movableObject, staticObject);
                            }

                        }
                    }
                }
            }
        }

        // Uses an index loop that rereads size, because processCollision can append records (the
        // portal partner's ignore record). Those are TO_IGNORE and so are not processed here.
        for (int i = 0; i < liveObjectsMap.getCollisions().size; i++) {
            if (liveObjectsMap.getCollisions().get(i).getState().equals(Collision.State.TO_PROCESS)) {
                processCollision(liveObjectsMap.getCollisions().get(i));
            }
        }
    }

    /**
     * Limits tests to the mover's row or column. Objects up to two cells ahead pass, and so do
     * objects behind. Example: moving RIGHT from (4,3), (6,3) and (1,3) pass while (7,3) and (5,4)
     * fail. A direction matching no case lets every object through.
     */
    private boolean isStaticObjectIsInScanningRadius(AbstractMovableActiveEntity movableObject, AbstractBaseActiveEntity staticObject) {
        switch (movableObject.getCurrentMovementDirection()) {
            case RIGHT:
                if ((movableObject.getGridPos().x + 2 >= staticObject.getGridPos().x) && (movableObject.getGridPos().y == staticObject.getGridPos().y))
                    return true;
                else
                    return false;
            case LEFT:
                if ((movableObject.getGridPos().x - 2 <= staticObject.getGridPos().x) && (movableObject.getGridPos().y == staticObject.getGridPos().y))
                    return true;
                else
                    return false;
            case UP:
                if ((movableObject.getGridPos().y + 2 >= staticObject.getGridPos().y) && (movableObject.getGridPos().x == staticObject.getGridPos().x))
                    return true;
                else
                    return false;
            case DOWN:
                if ((movableObject.getGridPos().y - 2 <= staticObject.getGridPos().y) && (movableObject.getGridPos().x == staticObject.getGridPos().x))
                    return true;
                else
                    return false;
        }
        return true;
    }

    private void processCollision(final Collision collision) {
        Gdx.app.log(TAG, String.format("Processing collision between [%s] and [%s]", collision.getMovableObject().getClass().getSimpleName(), collision.getStaticObject().getClass().getSimpleName()));
        // Marked PROCESSING before any handling, so later frames skip the pair until
        // clearProcessedCollisions drops it.
        collision.setState(Collision.State.PROCESSING);
        final AbstractMovableActiveEntity movingObject = collision.getMovableObject();
        final AbstractBaseActiveEntity staticObject = collision.getStaticObject();

        if (staticObject.isBlocking(liveObjectsMap, movingObject, collision.getMovingObjectDirection())) {
            // Only orbs can be killed by a blocking object, and only when that object reports
            // killing from this direction. Any other mover just stops.
            if (movingObject instanceof AbstractBaseOrb && staticObject.isKillingAsStatic(movingObject, collision.getMovingObjectDirection())) {
                ((AbstractBaseOrb) movingObject).kill();
            } else {
                // A portal that blocks keeps the orb cycling forever between the teleport spot and
                // the portal while the orb is killed. This branch casts the mover to Orb.
                if (staticObject instanceof Portal) {
                    final Portal portal = (Portal) staticObject;

                    movingObject.stopMovingTemporarily();
                    movingObject.resetFrameCounter();
                    movingObject.addAction(Actions.forever(Actions.sequence(
                            Actions.run(() -> assets.playSound(Assets.SOUND_PORTAL)),
                            Actions.scaleTo(0.1f, 0.1f, 0.3f, Interpolation.pow3In),
                            Actions.moveTo(portal.getTeleportX(), portal.getTeleportY()),
                            Actions.delay(0.025f),
                            Actions.scaleTo(1f, 1f, 0.3f, Interpolation.pow3Out),

                            Actions.run(() -> assets.playSound(Assets.SOUND_PORTAL)),
                            Actions.scaleTo(0.1f, 0.1f, 0.3f, Interpolation.pow3In),
                            Actions.moveTo(portal.getX(), portal.getY()),
                            Actions.delay(0.025f),
                            Actions.scaleTo(1f, 1f, 0.3f, Interpolation.pow3Out))));

                    ((Orb) movingObject).kill();
                } else {
                    movingObject.stopMoving();
                    if (movingObject instanceof Orb) {
                        // Each thud picks one of two sounds with even odds.
                        assets.playSound(rn.nextInt(2) == 0 ? Assets.SOUND_ORB_THUD_G : Assets.SOUND_ORB_THUD_F);
                    }
                }
            }
        } else {
            if (staticObject instanceof Destination) {
                if (movingObject instanceof Orb) {
                    // A level id exists only under GameLevelController. For other subclasses it
                    // stays null and the id checks below are skipped.
                    String levelId = null;

                    if (this instanceof GameLevelController) {
                        levelId = ((GameLevelController) this).getLevelId();
                    }

                    // Only the level's main destination counts toward exit and completion.
                    if (staticObject == destination) {
                        if (this instanceof GameLevelController && Utils.getLevelFromLevelFileName(levelId) == 7 && movingObject.getCurrentMovementDirection().equals(Direction.DOWN)) {
                            ((GameLevelController) this).getGameScreen().MY_GAME.preferences.setScenicRouteAchieved(true);
                        }

                        // On the last level, the subclass handles arrival in place of the usual
                        // exit animations.
                        if (levelId != null && Utils.isLastLevel(levelId)) {
                            ((GameLevelController) this).notifyLastLevelDestinationReached();
                        } else {
                            ((Orb) movingObject).executeExitReachedAnimation((Destination) staticObject);
                            ((Destination) staticObject).executeExitReachedAnimation();
                        }

                        ((Orb) movingObject).setHasReachedExit(true);

                        // With two orbs, completion fires only when the second one arrives.
                        if (isLevelComplete()) {
                            executeLevelCompleteSequence();
                        }
                    }

                    // Outside the main-destination check, so on the last level an orb entering any
                    // destination is ghostified.
                    if (levelId != null && Utils.isLastLevel(levelId)) {
                        ((Orb) movingObject).ghostify();
                    }
                }
            } else if (staticObject instanceof TriggerButton) {
                ((TriggerButton) staticObject).objectEnters(movingObject);
            } else if (staticObject instanceof Spike) {
                if (this instanceof GameLevelController) {
                    GameLevelController gameLevelController = (GameLevelController) this;
                    // Awards the achievement when an orb hits a spike placed left of the
                    // destination on that level. Achievements refresh only the first time it is
                    // set.
                    if (Utils.getLevelFromLevelFileName(gameLevelController.getLevelId()) == 47 && staticObject.getX() < destination.getX()) {
                        boolean wasWrongWayAlreadyAchieved = gameLevelController.getGameScreen().MY_GAME.preferences.getWrongWayAchieved();
                        gameLevelController.getGameScreen().MY_GAME.preferences.setWrongWayAchieved(true);
                        if (!wasWrongWayAlreadyAchieved) {
                            gameLevelController.getGameScreen().updateAllAchievements();
                        }
                    }
                }

                ((AbstractBaseOrb) movingObject).kill();
                ((Spike) staticObject).kill(collision.getMovingObjectDirection());
            } else if (staticObject instanceof Portal) {
                Portal portal = (Portal) staticObject;

                // Pre-registers an ignore record for the partner portal, so arriving there does
                // not teleport the mover straight back.
                createCollisionToIgnore(movingObject, portal.getPartner());
                movingObject.stopMovingTemporarily();
                movingObject.resetFrameCounter();

                // Moving resumes only after the whole animation ends: 0.3s shrink, jump, 0.025s
                // pause, 0.3s grow, 0.625s in all.
                movingObject.addAction(Actions.sequence(
                        Actions.run(() -> {
                            assets.playSound(Assets.SOUND_PORTAL);
                            portal.spinFaster();
                        }),
                        Actions.scaleTo(0.1f, 0.1f, 0.3f, Interpolation.pow3In),
                        Actions.moveTo(portal.getTeleportX(), portal.getTeleportY()),
                        Actions.delay(0.025f),
                        Actions.run(() -> portal.getPartner().spinFaster()),
                        Actions.scaleTo(1f, 1f, 0.3f, Interpolation.pow3Out),
                        Actions.run(() -> {
                            // The portal is given the mover's frame count since the last reset.
                            // The mover then skips the difference between the portal's counter and
                            // that count before resumeMoving.
                            int frameCountSinceReset = movingObject.getFrameCountSinceReset();
                            portal.setFrameCounter(frameCountSinceReset);
                            movingObject.setFramesToSkip(portal.getFrameCounter() - frameCountSinceReset);
                            movingObject.resumeMoving();
                        })
                        ));

            } else if (staticObject instanceof Orb) {

            }
        }
    }

    private void processCollisionExit(final Collision collision) {
        Gdx.app.log(TAG, String.format("Processing collision exit between [%s] and [%s]", collision.getMovableObject().getClass().getSimpleName(), collision.getStaticObject().getClass().getSimpleName()));

        // Only trigger buttons are told when a mover leaves. Other exits are just dropped.
        if (collision.getStaticObject() instanceof TriggerButton) {
            ((TriggerButton) collision.getStaticObject()).objectExit( collision.getMovableObject());
        }
    }

    private void ignoreCollision(final Collision collision) {
        if (collision == null) {
            Gdx.app.log(TAG, "Cannot ignore NULL collision.");
        } else {
            Gdx.app.log(TAG, String.format("Ignoring collision between [%s] and [%s]", collision.getMovableObject().getClass().getSimpleName(), collision.getStaticObject().getClass().getSimpleName()));
            // Ignore the collision.
            if (collision.getState().equals(Collision.State.TO_IGNORE)) {
                collision.setState(Collision.State.IGNORING);
            }
        }
    }

    private void createCollisionToIgnore(final AbstractMovableActiveEntity movableObject,
                                         final AbstractBaseActiveEntity staticObject) {
        final Collision toAdd = new Collision(movableObject, staticObject, Collision.State.TO_IGNORE, staticObject.getCollisionType(movableObject));

        // Allows at most one record per (movable, static) pair in any state. An existing
        // PROCESSING record therefore blocks the ignore record.
        for (Collision collision : liveObjectsMap.getCollisions()) {
            // If there is already a matching collision then abort.
            if (collision.getMovableObject().equals(toAdd.getMovableObject()) &&
                collision.getStaticObject().equals(toAdd.getStaticObject())) {
                Gdx.app.log(TAG, String.format("There is already a collision between [%s] and [%s]. Therefore I won't create a collision to IGNORE.",
                        movableObject.getClass().getSimpleName(),
                        staticObject.getClass().getSimpleName()));
                return;
            }
        }

        liveObjectsMap.getCollisions().add(toAdd);
    }

    private void createCollisionToProcess(final AbstractMovableActiveEntity movableObject,
                                          final AbstractBaseActiveEntity staticObject) {
        // No duplicate check here. The caller in checkForCollisions first makes sure no PROCESSING
        // or IGNORING record exists for the pair.
        liveObjectsMap.getCollisions().add(new Collision(movableObject, staticObject, Collision.State.TO_PROCESS, staticObject.getCollisionType(movableObject)));
    }

    private void clearProcessedCollisions() {
        Array<Collision> collisions = liveObjectsMap.getCollisions();

        // Iterates backwards so removeIndex does not shift entries that have not yet been visited.
        // A PROCESSING record is removed only once its objects stop colliding, and the exit
        // callback runs just before removal.
        for (int i = collisions.size - 1; i >= 0; i--) {
            if (collisions.get(i).getState().equals(Collision.State.PROCESSING)) {
                if (collisions.get(i).isNotColliding()) {
                    Gdx.app.log(TAG, String.format("Clearing collision of type [%s] between [%s] and [%s]", Collision.State.PROCESSING, collisions.get(i).getMovableObject().getClass().getSimpleName(), collisions.get(i).getStaticObject().getClass().getSimpleName()));

                    processCollisionExit(collisions.get(i));
                    collisions.removeIndex(i);
                }
            }
        }
    }

    private void clearIgnoredCollisions() {
        Array<Collision> collisions = liveObjectsMap.getCollisions();

        for (int i = collisions.size - 1; i >= 0; i--) {
            // IGNORING records are dropped silently once the contact ends, with no exit callback.
            // TO_PROCESS and TO_IGNORE records are left for checkForCollisions.
            if (collisions.get(i).getState().equals(Collision.State.IGNORING)) {
                if (collisions.get(i).isNotColliding()) {
                    Gdx.app.log(TAG, String.format("Clearing collision of type [%s] between [%s] and [%s]", Collision.State.IGNORING, collisions.get(i).getMovableObject().getClass().getSimpleName(), collisions.get(i).getStaticObject().getClass().getSimpleName()));

                    collisions.removeIndex(i);
                }
            }
        }
    }

    private void cleanupCollisions() {

        clearProcessedCollisions();
        clearIgnoredCollisions();
    }

    private boolean isCollisionToBeIgnored(final AbstractBaseActiveEntity movableObject, final AbstractBaseActiveEntity staticObject) {
        final Collision collision = getCollision(movableObject, staticObject);
        return collision != null && collision.getState().equals(Collision.State.TO_IGNORE);
    }

    private boolean isCollisionBeingProcessed(final AbstractBaseActiveEntity movableObject, final AbstractBaseActiveEntity staticObject) {
        final Collision collision = getCollision(movableObject, staticObject);
        return collision != null && collision.getState().equals(Collision.State.PROCESSING);
    }

    private boolean isCollisionBeingIgnored(final AbstractBaseActiveEntity movableObject, final AbstractBaseActiveEntity staticObject) {
        final Collision collision = getCollision(movableObject, staticObject);
        return collision != null && collision.getState().equals(Collision.State.IGNORING);
    }

    private Collision getCollision(final AbstractBaseActiveEntity movableObject, final AbstractBaseActiveEntity staticObject) {
        // Linear scan that returns the first record matching both objects; null means the pair has
        // no record.
        for (Collision collision : liveObjectsMap.getCollisions()) {
            if (collision.getMovableObject().equals(movableObject) && collision.getStaticObject().equals(staticObject)) {
                return collision;
            }
        }
        return null;
    }

    public boolean isLevelLoaded() {
        return isLevelLoaded;
    }

    /**
     * Returns false when the level is not loaded yet and also when this call begins the start. It
     * returns true only for repeated calls. The reveal takes 0.6s: the starting point shrinks for
     * 0.2s, then the primary orb pops in with full alpha and sound, and 0.4s later the level
     * counts as started.
     */
    public boolean startLevel() {
        if (!isLevelLoaded) {
            Gdx.app.log(TAG, "Level is not loaded yet, ignore.");
            return false;
        } else if (!isLevelStarting && !isLevelStarted) {
            isLevelStarting = true;

            addAction(Actions.sequence(
                    Actions.run(() -> startingPoint.addAction(Actions.scaleTo(0f, 0f, 0.2f, Interpolation.pow3In))),

                    Actions.delay(0.2f),

                    Actions.run(() -> {
                        assets.playSound(Assets.SOUND_ORB_POP_IN);
                        orbPrimary.popIn(0);
                        orbPrimary.getColor().a = 1f;
                    }),

                    Actions.delay(0.4f),
                    Actions.run(() -> {
                        Gdx.app.log(TAG, "Starting Level.");
                        isLevelStarted = true;
                        startingPoint.setVisible(false);
                        levelStarted();
                    })
            ));

            return false;
        } else {
            Gdx.app.log(TAG, "Level is already started, ignore.");
            return true;
        }
    }

    abstract protected void levelStarted();

    abstract protected void levelFinishedLoading();

    /**
     * Builds a new array on each call, in allObjects order. isInstance also matches subclasses,
     * and the unchecked cast relies on that test.
     */
    protected <T> Array<T> getObjects(Class<T> type) {
        Array<T> objects = new Array<>();
        for (AbstractBaseActiveEntity entity : allObjects) {
            if (type.isInstance(entity)) {
                objects.add((T) entity);
            }
        }
        return objects;
    }

    abstract protected void executeLevelCompleteSequence();

    @Override
    public void clear() {
        // Group.clear also removes this group's actions and listeners. Delayed actions scheduled
        // by an earlier loadLevel or startLevel never run.
        super.clear();

        isLevelStarting = false;
        isLevelStarted = false;
        isLevelLoaded = false;

        startingPoint = null;
        destination = null;
        orbPrimary = null;
        orbSecondary = null;

        orbGhosts.clear();

        moveSequenceController.reset();

        movableObjects.clear();
        unmovableObjects.clear();
        allObjects.clear();

        tiles.clear();
        borders.clear();

        this.timeTravelCount = 0;

        currentMovesAnalytics = new StringBuilder();
    }

    @Override
    public void act(float delta) {
        // Actions advance first, so movements and teleport animations update positions before
        // collisions are tested. While time travel runs, recording, collision handling and map
        // refresh all pause.
        super.act(delta);

        if (isLevelStarted && !isTimeTraveling()) {
            moveSequenceController.update(delta);
            checkForCollisions();
            cleanupCollisions();

            liveObjectsMap.refreshEntities();
        }
    }
}
