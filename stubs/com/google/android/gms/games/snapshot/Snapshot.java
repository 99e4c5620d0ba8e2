package com.google.android.gms.games.snapshot;

import java.io.File;

/**
 * Stand-in for a Play Games saved game (play-services-games, not served here), kept in a file.
 */
public class Snapshot {
    private final SnapshotContents contents;

    public Snapshot(File file) {
        contents = new SnapshotContents(file);
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
