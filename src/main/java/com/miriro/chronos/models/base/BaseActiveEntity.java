package com.miriro.chronos.models.base;

import com.miriro.chronos.components.LiveObjectsMap;
import com.miriro.chronos.enums.CollisionType;
import com.miriro.chronos.enums.Direction;

/**
 * Collision contract. Each check is asked of the entity being hit, with the moving entity and its
 * direction passed in.
 */
public interface BaseActiveEntity extends BaseEntity {

	/**
	 * Checks collision against a movable object (i.e moving wall)
	 * @param map the map the entity is on
	 * @param mover the entity to check if this if it's blocking it
	 * @param movementDirection the direction the mover is moving in
	 * @return true if this is blocking mover
	 */
	boolean isBlocking(LiveObjectsMap map, AbstractBaseActiveEntity mover, Direction movementDirection);

	/**
	 * Checks collision against a stationary object. If this will only return true for collisions in the direction the mover is moving (i.e when press is going down, only check for the top side)
	 * @param mover the entity to check if this if it's killing it
	 * @param movementDirection the direction the mover is moving in
	 * @return true if this is killing mover
	 */
	boolean isKillingAsStatic(AbstractBaseActiveEntity mover, Direction movementDirection);

	/**
	 * Checks the collision weight. Uses that if necessary when collding with another entity.
	 * @param mover check this entity's collision type against the mover
	 * @return the collision type between this and mover
	 */
	CollisionType getCollisionType(AbstractBaseActiveEntity mover);

	boolean isAlive();
}
