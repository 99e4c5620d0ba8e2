/*
 * Base for active entities that never move: it adds no state or behaviour and only passes its
 * constructor arguments on to AbstractBaseActiveEntity.
 */
package com.miriro.chronos.models.base;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.miriro.chronos.utils.Assets;

public abstract class AbstractUnmovableActiveEntity extends AbstractBaseActiveEntity{

	public AbstractUnmovableActiveEntity(String id, int bottomLeftX, int bottomLeftY,
										 Assets assets, TextureAtlas textureAtlas, TextureRegionDrawable textureRegionDrawable) {
		super(id, bottomLeftX, bottomLeftY, assets, textureAtlas, textureRegionDrawable);
	}
}
