package com.dm.singkaraokesmule;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's DownloadManager: Robolectric's, with two things of a device's cursor that its cursor
 * lacks: isAfterLast, which the app's download lookups call, and no local URI for a queued row,
 * whose file a device makes only once the download runs. It keeps the cursors it hands out, for
 * the tests to check that they are closed.
 */
@Implements(DownloadManager.class)
public class DownloadManagerHost extends ShadowDownloadManager {

    final List<Cursor> cursors = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        Cursor cursor = new CursorWrapper(super.query(query)) {
            @Override
            public boolean isAfterLast() {
                return getPosition() >= getCount();
            }

            @Override
            public String getString(int column) {
                boolean queued = getInt(getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_PENDING;
                return queued && column == getColumnIndex(DownloadManager.COLUMN_LOCAL_URI) ? null : super.getString(column);
            }
        };
        cursors.add(cursor);
        return cursor;
    }
}
