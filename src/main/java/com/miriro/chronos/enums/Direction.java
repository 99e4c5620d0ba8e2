package com.miriro.chronos.enums;

/**
 * A move on the grid. Turns follow the grid's y-up axes: clockwise goes UP, RIGHT, DOWN, LEFT.
 * NONE stays NONE whichever way it turns.
 */
public enum Direction {
    UP("U"), DOWN("D"), LEFT("L"), RIGHT("R"), NONE("N");

    private final String shortString;

    Direction(String shortString) {
        this.shortString = shortString;
    }

    public Direction getOpposite() {
        switch (this) {
            case UP: return DOWN;
            case DOWN: return UP;
            case LEFT: return RIGHT;
            case RIGHT: return LEFT;
            default: return NONE;
        }
    }

    public Direction getNextClockwise() {
        switch (this) {
            case UP: return RIGHT;
            case RIGHT: return DOWN;
            case DOWN: return LEFT;
            case LEFT: return UP;
            default: return NONE;
        }
    }

    public Direction getNextCounterClockwise() {
        return getNextClockwise().getOpposite();
    }

    /**
     * One letter per move, as the analytics moves string records them.
     */
    public String getShortString() {
        return shortString;
    }
}
