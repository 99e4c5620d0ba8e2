package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.File;

/**
 * Stand-in for Play Games saved games (play-services-games, not served here): each snapshot is a
 * file in the app's files dir, so a later start reads back what was written. One device has no
 * conflicts to resolve.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    private final File dir;

    SnapshotsClient(Context context) {
        dir = context.getFilesDir();
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        return new Task<>(true, new DataOrConflict<>(new Snapshot(new File(dir, "snapshot-" + fileName))));
    }

    /** Contents are written through as they are set, so there is nothing left to do here. */
    public void commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
    }

    public void discardAndClose(Snapshot snapshot) {
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
