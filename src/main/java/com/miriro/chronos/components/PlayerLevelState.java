/*
 * Immutable progress record for one level: level filename, best time-travel count, best completion
 * time and solve state. Instances come only from Builder, because both constructors are private. A
 * new Builder starts from zeros and UNSOLVED. The copy Builder seeds every field from an existing
 * record, so a caller can change one value and build a new record.
 */
package com.miriro.chronos.components;

public class PlayerLevelState {

    private String levelFilename;

    private int personalBestTimeTravelCount;
    private long personalBestTimeToComplete;

    private State state;


    private PlayerLevelState() {}

    private PlayerLevelState(Builder builder) {

        levelFilename = builder.levelFilename;

        personalBestTimeTravelCount = builder.personalBestTimeTravelCount;
        personalBestTimeToComplete = builder.personalBestTimeToComplete;

        state = builder.state;
    }

    public String getLevelFilename() {
        return levelFilename;
    }

    public int getPersonalBestTimeTravelCount() {
        return personalBestTimeTravelCount;
    }

    public long getPersonalBestTimeToComplete() {
        return personalBestTimeToComplete;
    }

    public State getState() {
        return state;
    }

    public enum State {
        UNSOLVED, PARTIALLY_SOLVED, COMPLETELY_SOLVED
    }


    public static class Builder {

        /**
         * Final, so a copied builder always keeps the same level filename.
         */
        private final String levelFilename;

        private int personalBestTimeTravelCount;
        private long personalBestTimeToComplete;

        private State state;

        public Builder(String levelFileName) {
            this.levelFilename = levelFileName;
            this.personalBestTimeTravelCount = 0;
            this.personalBestTimeToComplete = 0;
            this.state = State.UNSOLVED;
        }

        public Builder(PlayerLevelState playerLevelState) {
            this.levelFilename = playerLevelState.levelFilename;
            this.personalBestTimeTravelCount = playerLevelState.personalBestTimeTravelCount;
            this.personalBestTimeToComplete = playerLevelState.personalBestTimeToComplete;
            this.state = playerLevelState.state;
        }

        public Builder personalBestTimeTravelCount(int personalBestTimeTravelCount) {
            this.personalBestTimeTravelCount = personalBestTimeTravelCount;
            return this;
        }

        public Builder personalBestTimeToComplete(long personalBestTimeToComplete) {
            this.personalBestTimeToComplete = personalBestTimeToComplete;
            return this;
        }

        public Builder state(State state) {
            this.state = state;
            return this;
        }

        /**
         * Each call builds a new record from the builder's current values, so the builder can be
         * reused. Example: build, set state, then build again gives two records that differ only
         * in state.
         */
        public PlayerLevelState build() {
            return new PlayerLevelState(this);
        }

    }

}
