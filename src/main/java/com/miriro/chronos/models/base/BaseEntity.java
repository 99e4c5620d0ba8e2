package com.miriro.chronos.models.base;

/**
 * The root contract for all entities; theme recoloring is its only requirement.
 */
public interface BaseEntity {
	/**
	 * Refresh the entity to the right color in the theme that is set
	 */
	void refreshColor();
}
