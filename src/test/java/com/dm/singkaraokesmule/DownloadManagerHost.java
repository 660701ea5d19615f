package com.dm.singkaraokesmule;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The host's DownloadManager: Robolectric's, whose query cursor lacks isAfterLast, which the
 * app's download lookups call on a device.
 */
@Implements(DownloadManager.class)
public class DownloadManagerHost extends ShadowDownloadManager {

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        return new CursorWrapper(super.query(query)) {
            @Override
            public boolean isAfterLast() {
                return getPosition() >= getCount();
            }
        };
    }
}
