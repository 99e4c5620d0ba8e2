/*
 * Records one contact between a moving entity and another entity, with a processing state that
 * callers can change and a test that reports when the contact has ended. The end test depends on
 * the collision type. EDGE checks whether the two edge rectangles overlap. Any other type checks
 * whether the moving entity's edge rectangle contains the other entity's center collision shape.
 * In both cases a dead participant ends the collision.
 */
package com.miriro.chronos.components;

import com.miriro.chronos.enums.CollisionType;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.models.base.AbstractBaseActiveEntity;
import com.miriro.chronos.models.base.AbstractMovableActiveEntity;

public class Collision {

    private AbstractMovableActiveEntity movableObject;
    private AbstractBaseActiveEntity staticObject;
    /**
     * The state is the only field with a setter; the entities, the type and the saved direction
     * are fixed at construction.
     */
    private State state;
    private CollisionType collisionType;
    private Direction movingObjectDirection;

    public Collision(AbstractMovableActiveEntity movableObject, AbstractBaseActiveEntity staticObject, State state,
                     CollisionType collisionType) {
        this.movableObject = movableObject;
        this.staticObject = staticObject;
        this.state = state;
        this.collisionType = collisionType;
        // Keeps the direction the object had when the collision was created.
        this.movingObjectDirection = movableObject.getCurrentMovementDirection();
    }

    public Direction getMovingObjectDirection() {
        return movingObjectDirection;
    }

    public AbstractMovableActiveEntity getMovableObject() {
        return movableObject;
    }

    public AbstractBaseActiveEntity getStaticObject() {
        return staticObject;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }


    private boolean isNotCollidingOverlap() {
        return !(getMovableObject().getCollisionRectangleEdge().overlaps(getStaticObject().getCollisionRectangleEdge()))
                || !getMovableObject().isAlive() || !getStaticObject().isAlive();
    }

    private boolean isNotCollidingContains() {
        return !(getMovableObject().getCollisionRectangleEdge().contains(getStaticObject().getCollisionRectangleCenter())) ||
                !getMovableObject().isAlive() || !getStaticObject().isAlive();
    }

    /**
     * Example: with type EDGE, two living entities whose edge rectangles still overlap give false,
     * so the collision goes on. If either entity dies the result becomes true at once, wherever
     * the entities are.
     */
    public boolean isNotColliding() {
        if(collisionType.equals(CollisionType.EDGE)) return isNotCollidingOverlap();
        else return isNotCollidingContains();
    }


    public enum State {
        TO_IGNORE,
        TO_PROCESS,
        PROCESSING,
        IGNORING
    }

}
