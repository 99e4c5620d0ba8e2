package com.miriro.chronos.components;

import com.badlogic.gdx.utils.Array;
import com.miriro.chronos.enums.Direction;

/**
 * Saves an entire move sequence for an active entity:
 * multiple moves along with the time gaps between them.
 */
public class MoveSequence {
    /**
     * Filled by MoveSequenceController as alternating pairs: wait time first, then direction.
     */
    private Array<MoveSequenceElement> sequenceElements;
    private boolean inCreation;

    public MoveSequence() {
        sequenceElements = new Array<>();
        inCreation = true;
    }

    public void addTime(float time) {
        // Autoboxed, so time elements hold a Float and direction elements a Direction; readers
        // must check the value's class.
        sequenceElements.add(new MoveSequenceElement<>(time));
    }

    public void addDirection(Direction direction) {
        sequenceElements.add(new MoveSequenceElement<>(direction));
    }

    public void solidify() {
        inCreation = false;
    }

    public Array<MoveSequenceElement> getSequenceElements() {
        return sequenceElements;
    }
}
