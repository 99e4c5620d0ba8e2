package com.google.android.gms.games.snapshot;

/**
 * Stand-in for a Play Games saved game's metadata change (play-services-games, not served here);
 * the files kept have no metadata.
 */
public class SnapshotMetadataChange {
    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
}
