/*
 * Records timed move sequences. startMoveSequence opens a new sequence and zeroes the timer, and
 * update adds frame time to the timer. Each addDirection stores the elapsed time, then the
 * direction, then zeroes the timer. finishMoveSequence closes the open sequence and returns it.
 * Directions added while no sequence is open are dropped without notice.
 */
package com.miriro.chronos.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.miriro.chronos.enums.Direction;

/**
 * Records move sequences, storing each direction together with the time elapsed since the previous move.
 */
public class MoveSequenceController {
    final String TAG = getClass().getSimpleName();

    protected final Array<MoveSequence> moveSequences = new Array<>();
    private float timeBetweenMoves = 0;
    private boolean moveRecordingStarted = false;

    public MoveSequence getLatestMoveSequence() {
        return moveSequences.peek();
    }

    public void startMoveSequence() {
        moveSequences.add(new MoveSequence());
        resetTimer();
        moveRecordingStarted = true;
    }

    public void addDirection(Direction direction) {
        if(moveRecordingStarted) {
            // The time goes in before the direction, so a sequence alternates time and direction.
            // Example: moves 0.4s and 1.1s after the start store 0.4, d1, 0.7, d2.
            moveSequences.peek().addTime(timeBetweenMoves);
            moveSequences.peek().addDirection(direction);
            resetTimer();
        }
    }

    public MoveSequence finishMoveSequence() {
        if(moveRecordingStarted) {
            moveSequences.peek().solidify();
            moveRecordingStarted = false;
            return moveSequences.peek();
        } else {
            Gdx.app.log(TAG, "Move sequence has to be started to be able to finish.");
            return null;
        }

    }

    public void reset() {
        moveSequences.clear();
        moveRecordingStarted = false;
        resetTimer();
    }

    private void resetTimer() {
        timeBetweenMoves = 0;
    }

    public void update(float deltaTime) {
        timeBetweenMoves += deltaTime;
    }
}
