/*
 * Moves a scene2d-based entity in fixed grid steps. A direction sets a velocity of fixed size, and
 * each act() call shifts the actor by that velocity, scaled down when the frame is shorter than
 * 1/60 s. startMoving, stopMovingTemporarily, resumeMoving and stopMoving share the velocity, the
 * stored direction and the paused flag, and isMoveOngoing reads all three. The constructor also
 * cuts full and half-sized drawables from the entity's texture region. framesToSkip can hold the
 * actor still for a number of act calls, or make each call take several steps.
 */
package com.miriro.chronos.models.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.miriro.chronos.enums.Direction;
import com.miriro.chronos.utils.Assets;
import com.miriro.chronos.utils.GameplaySettings;

/**
 * Can only move, collide, move, collide.
 */
public abstract class AbstractMovableActiveEntity extends AbstractBaseActiveEntity {

	/**
	 * Counts every act() call, whether or not the entity moves, until resetFrameCounter sets it
	 * back to 0.
	 */
	private int frameCounter = 0;
	/**
	 * A positive value pauses movement for that many updates; zero or negative makes each update
	 * take 1 + |value| steps.
	 */
	private int framesToSkip = 0;
	private Vector2 velocity;
	private Direction currentMovementDirection;
	/**
	 * True between stopMovingTemporarily and the next start or stop, so isMoveOngoing stays true
	 * while velocity is zero.
	 */
	private boolean isStoppedMovingTemporarily;

	protected TextureRegionDrawable full;
	protected TextureRegionDrawable topHalf;
	protected TextureRegionDrawable bottomHalf;
	protected TextureRegionDrawable leftHalf;
	protected TextureRegionDrawable rightHalf;

	public AbstractMovableActiveEntity(String id, int bottomLeftX, int bottomLeftY, Assets assets, TextureAtlas atlas, TextureRegionDrawable drawable) {
		super(id, bottomLeftX, bottomLeftY, assets, atlas, drawable);
		this.velocity = new Vector2(0, 0);
		this.currentMovementDirection = Direction.NONE;

		setTransform(true);

		full = getFullFrom(drawable);
		topHalf = getTopHalfFrom(drawable);
		bottomHalf = getBottomHalfFrom(drawable);
		leftHalf = getLeftHalfFrom(drawable);
		rightHalf = getRightHalfFrom(drawable);
	}

	/**
	 * With framesToSkip 3, the next three calls only count down; once it reaches 0, each call
	 * moves one step. A value of -2 moves three steps per call, and it stays that way until
	 * setFramesToSkip changes it.
	 */
	public void updatePosition(float dx, float dy) {
		if(framesToSkip > 0) {
			framesToSkip--;
		}
		else {
			for(int i = 0; i <= Math.abs(framesToSkip); i++) { // However many frames you skip, animate x times faster to catch up.
				setPosition(getX() + dx, getY() + dy);
			}
		}
	}

	public Vector2 getVelocity() {
		return this.velocity;
	}

	/**
	 * Only the four listed directions change velocity; any other value, such as NONE, leaves the
	 * old velocity but still stores the direction and clears the paused flag.
	 */
	public void startMoving(Direction direction) {
		Gdx.app.log(TAG, String.format("Started moving [%s]", direction));
		isStoppedMovingTemporarily = false;
		currentMovementDirection = direction;
		switch(direction) {
			case UP:
				velocity.x = 0;
				velocity.y = GameplaySettings.VELOCITY_DELTA;
				break;
			case RIGHT:
				velocity.x = GameplaySettings.VELOCITY_DELTA;
				velocity.y = 0;
				break;
			case DOWN:
				velocity.x = 0;
				velocity.y = -1 * GameplaySettings.VELOCITY_DELTA;
				break;
			case LEFT:
				velocity.x = -1 * GameplaySettings.VELOCITY_DELTA;
				velocity.y = 0;
				break;
		}
	}

	/**
	 * Clears all movement state without snapToGrid or onStopMoving, so the actor stays at its
	 * current fractional position.
	 */
	public void stopMovingDontSnapToGrid() {
		Gdx.app.log(TAG, "Stopped moving don't snap to grid.");
		isStoppedMovingTemporarily = false;
		velocity.setZero();
		currentMovementDirection = Direction.NONE;
	}

	public void stopMoving() {
		Gdx.app.log(TAG, "Stopped moving.");
		isStoppedMovingTemporarily = false;
		velocity.setZero();
		currentMovementDirection = Direction.NONE;
		snapToGrid();
		onStopMoving();
	}

	/**
	 * Hook that only stopMoving calls, after the actor has snapped to the grid.
	 */
	protected void onStopMoving() {

	}

	/**
	 * Hook run after each position update in act(); empty by default.
	 */
	public void updateDrawable() {
	}

	public boolean isMoveOngoing() {
		return !velocity.isZero() || isStoppedMovingTemporarily;
	}

	public Direction getCurrentMovementDirection() {
		return currentMovementDirection;
	}

	/**
	 * Keeps currentMovementDirection so resumeMoving can restart in the same direction.
	 */
	public void stopMovingTemporarily() {
		Gdx.app.log(TAG, "Stopped moving temporarily.");
		isStoppedMovingTemporarily = true;
		velocity.setZero();
		snapToGrid();
	}

	public void resumeMoving() {
		if(isStoppedMovingTemporarily) {
			Gdx.app.log(TAG, "Resuming Moving.");
			startMoving(currentMovementDirection);
		}
		else {
			Gdx.app.log(TAG, "Resume moving called without calling stopMovingTemporarily prior to it. Do nothing.");
		}
	}

	public static TextureRegionDrawable getFullFrom(TextureRegionDrawable drawable) {
		return drawable;
	}

	public static TextureRegionDrawable getTopHalfFrom(TextureRegionDrawable drawable) {
		// Region coordinates count down from the top of the texture, so the first h/2 rows are the
		// visual top. With an odd height, such as 33, each half is 16 pixels tall.
		int x = drawable.getRegion().getRegionX();
		int y = drawable.getRegion().getRegionY();
		int w = drawable.getRegion().getRegionWidth();
		int h = drawable.getRegion().getRegionHeight();
		// Copies the source region so the original drawable is not resized.
		TextureRegion newTR = new TextureRegion(drawable.getRegion());
		newTR.setRegion(x, y, w, h / 2);
		return new TextureRegionDrawable(newTR);
	}

	public static TextureRegionDrawable getBottomHalfFrom(TextureRegionDrawable drawable) {
		int x = drawable.getRegion().getRegionX();
		int y = drawable.getRegion().getRegionY();
		int w = drawable.getRegion().getRegionWidth();
		int h = drawable.getRegion().getRegionHeight();
		TextureRegion newTR = new TextureRegion(drawable.getRegion());
		newTR.setRegion(x, y + h / 2, w, h / 2);
		return new TextureRegionDrawable(newTR);
	}

	public static TextureRegionDrawable getLeftHalfFrom(TextureRegionDrawable drawable) {
		int x = drawable.getRegion().getRegionX();
		int y = drawable.getRegion().getRegionY();
		int w = drawable.getRegion().getRegionWidth();
		int h = drawable.getRegion().getRegionHeight();
		TextureRegion newTR = new TextureRegion(drawable.getRegion());
		newTR.setRegion(x, y, w / 2, h);
		return new TextureRegionDrawable(newTR);
	}

	public static TextureRegionDrawable getRightHalfFrom(TextureRegionDrawable drawable) {
		int x = drawable.getRegion().getRegionX();
		int y = drawable.getRegion().getRegionY();
		int w = drawable.getRegion().getRegionWidth();
		int h = drawable.getRegion().getRegionHeight();
		TextureRegion newTR = new TextureRegion(drawable.getRegion());
		newTR.setRegion(x + w / 2, y, w / 2, h);
		return new TextureRegionDrawable(newTR);
	}

	@Override
	public void act(float delta) {
		super.act(delta);

		frameCounter++;

		// delta / (1/60) is delta * 60. A 1/120 s frame gives 0.5 and moves half a step. A 1/30 s
		// frame gives 2, which is capped at 1, so long frames never move more than one step.
		float deltaOverDt = delta / (1/60f);
		// Also true while the entity is paused, so updatePosition(0, 0) still runs and
		// framesToSkip still counts down.
		if (isMoveOngoing()) {
			updatePosition(velocity.x * Math.min(1, deltaOverDt), velocity.y * Math.min(1, deltaOverDt));
			updateDrawable();
		}
	}

	public void resetFrameCounter() {
		this.frameCounter = 0;
	}

	public int getFrameCountSinceReset() {
		return this.frameCounter;
	}

	public void setFramesToSkip(int framesToSkip) {
		this.framesToSkip = framesToSkip;
	}
}
