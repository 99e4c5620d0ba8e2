/*
 * Draws the wires between trigger buttons and their blocks, cell by cell, from the shared grid of
 * per-cell button lists. For each non-empty cell, the wire color depends on whether the cell's
 * first button is pressed. Half or full segments are drawn toward the neighbours that button's
 * path reaches. If a later button also runs straight through the cell, it is drawn as a bridge
 * that arcs over the crossing. Cells holding a trigger block get only short edge stubs.
 */
package com.miriro.chronos.models;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.miriro.chronos.components.LiveObjectsMap;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.utils.GameplaySettings;
import com.miriro.chronos.utils.Utils;
import com.miriro.chronos.utils.themes.Theme;

import space.earlygrey.shapedrawer.ShapeDrawer;

public class TriggerButtonPathMapActor extends Actor {
    private Array<TriggerButton>[][] triggerButtonPathMap;
    private LiveObjectsMap liveObjectsMap;
    private ShapeDrawer shapeDrawer;
    private Color lineColor, onColorEffect, offColorEffect;

    public TriggerButtonPathMapActor(Array<TriggerButton>[][] triggerButtonPathMap,
                                     LiveObjectsMap liveObjectsMap,
                                     ShapeDrawer shapeDrawer) {
        this.triggerButtonPathMap = triggerButtonPathMap;
        this.liveObjectsMap = liveObjectsMap;
        this.shapeDrawer = shapeDrawer;

        lineColor = Utils.getTheme().getColor(Theme.Entity.TRIGGER_BUTTON);
        onColorEffect = Theme.OPACITY_100;
        offColorEffect = onColorEffect;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        float thickness = GameplaySettings.TRIGGER_BUTTON_PATH_THICKNESS;
        float cellOffsetX, cellOffsetY, cellMidOffsetX, cellMidOffsetY;
        // Bridge geometry: arcRadius is a tenth of a cell and miniRadius is the rest of the half
        // cell. For example, a 100-unit cell gives arcRadius 10 and miniRadius 40, so a 40-unit
        // straight piece from each edge leaves a 20-unit gap centred on the middle for the arc.
        float arcRadius = GameplaySettings.CELL_SIZE / 2f * 0.2f;
        float miniRadius = GameplaySettings.CELL_SIZE / 2f - arcRadius;

        for (int i = 0; i < triggerButtonPathMap.length; i++) {
            // Column 0's height is used for every column, so the grid must be rectangular.
            for (int j = 0; j < triggerButtonPathMap[0].length; j++) {
                // cellOffset is the cell's lower-left corner and cellMid is its centre, both
                // shifted by the actor's position.
                cellOffsetX = getX() + i*GameplaySettings.CELL_SIZE;
                cellOffsetY = getY() + j*GameplaySettings.CELL_SIZE;
                cellMidOffsetX = getX() +(float)((i+0.5)*GameplaySettings.CELL_SIZE);
                cellMidOffsetY = getY() +(float)((j+.5)*GameplaySettings.CELL_SIZE);

                // Every cell's Array must be non-null, even where no path passes through.
                if(triggerButtonPathMap[i][j].isEmpty()) continue;

                // Set when a trigger block occupies this cell
                boolean cellHasTriggerBlock = false;
                // Once a trigger block is seen, the flag stays set. Other entities leave it
                // unchanged, and the loop still visits the rest of the cell.
                for (AbstractBaseActiveEntity entity : liveObjectsMap.getEntitiesAt(i, j)) {
                    if (cellHasTriggerBlock || entity instanceof TriggerBlock) {
                        cellHasTriggerBlock = true;
                    }else{
                        continue;
                    }
                }

                // Only the first button added to a cell sets the color and the main segments; any
                // other button in the cell is drawn below only as a straight bridge.
                TriggerButton firstButton = triggerButtonPathMap[i][j].first();
                Color colorWithEffect;
                if(firstButton.isPressed()) {
                    colorWithEffect = Theme.getColorWithEffect(lineColor, onColorEffect);
                } else {
                    colorWithEffect = Theme.getColorWithEffect(lineColor, offColorEffect);
                }
                // Uses the actor's own alpha, so fading the actor fades the wires.
                colorWithEffect.a = getColor().a;

                shapeDrawer.setColor(colorWithEffect);

                if(cellHasTriggerBlock) {
                    // Only short stubs at the cell edges under a trigger block
                    for (TriggerButton button : triggerButtonPathMap[i][j]) {
                        // Each button draws an 8-unit stub at every edge its path meets, so a
                        // wire that passes through the block shows on both sides.
                        if (button.pathConnectsLeftAt(i, j)) {
                            // Stubs run 8 units inward from the edge and are centred on the mid
                            // line, so they meet the neighbouring cell's segment at the shared
                            // edge.
                            shapeDrawer.filledRectangle(cellOffsetX,
                                                        cellMidOffsetY - thickness / 2,
                                                        8, thickness);
                        }
                        if (button.pathConnectsRightAt(i, j)) {
                            shapeDrawer.filledRectangle(cellOffsetX + GameplaySettings.CELL_SIZE - 8,
                                                        cellMidOffsetY - thickness / 2,
                                                        8, thickness);
                        }
                        if (button.pathConnectsDownAt(i, j)) {
                            shapeDrawer.filledRectangle(cellMidOffsetX - thickness / 2,
                                                        cellOffsetY,
                                                        thickness, 8);
                        }
                        if (button.pathConnectsUpAt(i, j)) {
                            shapeDrawer.filledRectangle(cellMidOffsetX - thickness / 2,
                                                        cellOffsetY + GameplaySettings.CELL_SIZE - 8,
                                                        thickness, 8);
                        }
                    }
                    // Skips the full segments and the bridge, so no wire is drawn across the
                    // block's interior.
                    continue;
                }

                //Connecting horizontally
                if(firstButton.pathConnectsLeftAt(i, j) &&
                   firstButton.pathConnectsRightAt(i, j)) {
                    shapeDrawer.filledRectangle(cellOffsetX,
                                                cellMidOffsetY - thickness / 2,
                                                GameplaySettings.CELL_SIZE, thickness);
                } else if(firstButton.pathConnectsLeftAt(i, j)) {
                    // A half segment runs from the edge to half a thickness past the centre,
                    // (CELL_SIZE + thickness) / 2 long, so it overlaps any perpendicular piece and
                    // corners come out square. For example, with a cell of 100 and thickness 10,
                    // the left half covers x 0 to 55 and a vertical piece covers x 45 to 55.
                    shapeDrawer.filledRectangle(cellOffsetX,
                                                cellMidOffsetY - thickness / 2,
                                                (GameplaySettings.CELL_SIZE + thickness)/2, thickness);
                }else if(firstButton.pathConnectsRightAt(i, j)) {
                    // Starts half a thickness before the centre and reaches the right edge,
                    // mirroring the left case.
                    shapeDrawer.filledRectangle(cellMidOffsetX - thickness / 2,
                                                cellMidOffsetY - thickness / 2,
                                                (GameplaySettings.CELL_SIZE + thickness)/2, thickness);
                }

                //Connecting vertically
                if(firstButton.pathConnectsDownAt(i, j) &&
                   firstButton.pathConnectsUpAt(i, j)) {
                    // The vertical pieces follow the same rules with y in place of x, so turns and
                    // junctions form where the horizontal and vertical halves overlap at the
                    // centre.
                    shapeDrawer.filledRectangle(cellMidOffsetX - thickness / 2,
                                                cellOffsetY,
                                                thickness, GameplaySettings.CELL_SIZE);
                } else if(firstButton.pathConnectsDownAt(i, j)) {
                    shapeDrawer.filledRectangle(cellMidOffsetX - thickness / 2,
                                                cellOffsetY,
                                                thickness, (GameplaySettings.CELL_SIZE + thickness) / 2);
                }else if(firstButton.pathConnectsUpAt(i, j)) {
                    shapeDrawer.filledRectangle(cellMidOffsetX - thickness / 2,
                                                cellMidOffsetY - thickness / 2,
                                                thickness,(GameplaySettings.CELL_SIZE + thickness)/2);
                }

                // Crossing paths: the last one bridges over the first with an arc
                if(triggerButtonPathMap[i][j].size > 1) {
                    // peek returns the last button added to the cell. It is drawn only when its
                    // path runs straight through the cell; a second path that turns inside the
                    // cell is not drawn here.
                    TriggerButton connectorButton = triggerButtonPathMap[i][j].peek();
                    if(connectorButton.pathConnectsLeftAt(i, j) &&
                       connectorButton.pathConnectsRightAt(i, j)) {
                        // Two straight pieces of miniRadius leave a gap of twice arcRadius around
                        // the centre, and the arc below spans that gap.
                        shapeDrawer.filledRectangle(cellOffsetX, cellMidOffsetY - thickness / 2,
                                                    miniRadius, thickness);
                        shapeDrawer.filledRectangle(cellMidOffsetX + arcRadius,
                                                    cellMidOffsetY - thickness / 2,
                                                    miniRadius, thickness);

                        // The arc is drawn three times: widest first at 20% opacity, then at 50%,
                        // then in full colour one unit thinner than the line, which softens the
                        // bridge's edge.
                        shapeDrawer.setColor(Theme.getColorWithEffect(colorWithEffect,
                                                                      Theme.OPACITY_20));
                        // A start angle of 0 with a sweep of PI traces the upper half circle, from
                        // the right end of the gap to the left.
                        shapeDrawer.arc(cellMidOffsetX, cellMidOffsetY,
                                        arcRadius, 0, (float)Math.PI, thickness+1);

                        shapeDrawer.setColor(Theme.getColorWithEffect(colorWithEffect,
                                                                      Theme.OPACITY_50));
                        shapeDrawer.arc(cellMidOffsetX, cellMidOffsetY,
                                        arcRadius, 0, (float)Math.PI, thickness);

                        shapeDrawer.setColor(colorWithEffect);
                        shapeDrawer.arc(cellMidOffsetX, cellMidOffsetY,
                                        arcRadius, 0, (float)Math.PI, thickness-1);
                    } else if(connectorButton.pathConnectsDownAt(i, j) &&
                              connectorButton.pathConnectsUpAt(i, j)) {
                        // The vertical bridge uses the same straight pieces and three-pass arc,
                        // laid along the y axis.
                        shapeDrawer.filledRectangle(cellMidOffsetX - thickness / 2, cellOffsetY,
                                                    thickness, miniRadius);
                        shapeDrawer.filledRectangle(cellMidOffsetX - thickness / 2,
                                                    cellMidOffsetY + arcRadius,
                                                    thickness, miniRadius);

                        shapeDrawer.setColor(Theme.getColorWithEffect(colorWithEffect,
                                                                      Theme.OPACITY_20));
                        // Starting at -HALF_PI and sweeping PI gives the right half circle, from
                        // the bottom of the gap to the top.
                        shapeDrawer.arc(cellMidOffsetX, cellMidOffsetY,
                                        arcRadius, -MathUtils.HALF_PI, (float)Math.PI, thickness+1);

                        shapeDrawer.setColor(Theme.getColorWithEffect(colorWithEffect,
                                                                      Theme.OPACITY_50));
                        shapeDrawer.arc(cellMidOffsetX, cellMidOffsetY,
                                        arcRadius, -MathUtils.HALF_PI, (float)Math.PI, thickness);

                        shapeDrawer.setColor(colorWithEffect);
                        shapeDrawer.arc(cellMidOffsetX, cellMidOffsetY,
                                        arcRadius, -MathUtils.HALF_PI, (float)Math.PI, thickness-1);
                    }
                }
            }
        }
    }
}
