/*
 * Robolectric tests of downloads, with DownloadManagerHost in place of the system DownloadManager.
 * downloadVideo walks the whole path: from the performance's download menu to the DlProgress
 * dialog, then the start intent, then DownloadService enqueuing the video. running then marks the
 * row half done. The tests move that row to success, stop or failure and wait for the dialog to
 * follow. The last test drives DownloadDataUtils lookups against a row and its file directly and
 * checks that every cursor was closed.
 */
package com.dm.singkaraokesmule;

import static com.dm.singkaraokesmule.TestHost.fab;
import static com.dm.singkaraokesmule.TestHost.text;
import static com.dm.singkaraokesmule.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.dm.singkaraokesmule.dmactivity.DlProgress;
import com.dm.singkaraokesmule.dmactivity.MenuDownloadContent;
import com.dm.singkaraokesmule.dmactivity.PerformViewData;
import com.dm.singkaraokesmule.dmutils.DownloadDataUtils;
import com.dm.singkaraokesmule.dmutils.DownloadService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadManagerHost.class)
public class DownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    /**
     * Set by downloadVideo, along with progress and row, and reused by the steps that follow it in
     * each test.
     */
    private DownloadService service;
    private Dialog progress;
    private ShadowDownloadManager.ShadowRequest row;

    /** Downloads a performance's video from its menu; the service enqueues it in DownloadManager. */
    private void downloadVideo() {
        // The host numbers downloads from 0; a device's first download is 1, as DlProgress expects.
        // That first one is another performance's video, whose id holds this one's.
        downloads.enqueue(new DownloadManager.Request(Uri.parse("https://cdn.media.example/cover.png")).setDescription("sp001_video"));
        PerformViewData activity = PerformanceTest.open("p001");
        fab(activity.findViewById(R.id.menuOption), activity.getString(R.string.view_perform_label_dwl)).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MenuDownloadContent);
        ShadowDialog.getLatestDialog().findViewById(R.id.contentVideo).performClick();
        progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DlProgress);
        // Robolectric only records started services, so the start intent is read here and the
        // service is run by hand.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.DOWNLOAD_START, start.getAction());
        assertEquals("p001_video", start.getStringExtra("dlid"));
        // Flags 0 and start id 1; the stop later uses start id 2.
        service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
        // Two requests: the one made at the top of this method and the video.
        assertEquals(2, Shadow.<ShadowDownloadManager>extract(downloads).getRequestCount());
        // Index 1 is the second request, the video.
        row = Shadow.extract(Shadow.<ShadowDownloadManager>extract(downloads).getRequest(1));
        assertEquals("https://cdn.media.example/render.mp4", row.getUri().toString());
        assertEquals("video/mp4", row.getMimeType());
        // Sharing waits for the finished file.
        assertFalse(progress.findViewById(R.id.upfb).isEnabled());
        running();
    }

    private void running() {
        // 1024 of 2048 bytes is 50%, and 2048 bytes reads as 2 kB because 2048 / 1024 = 2 and the
        // format drops a zero decimal.
        row.setTotalSize(2048);
        row.setBytesSoFar(1024);
        row.setStatus(DownloadManager.STATUS_RUNNING);
        // The dialog picks up row changes asynchronously, so the test waits rather than reading at
        // once.
        waitFor(() -> text(progress.getWindow().getDecorView(), R.id.textPercent).equals("50%"));
        assertEquals(DownloadService.STATUS_RUNNING, text(progress.getWindow().getDecorView(), R.id.textProgress));
        assertEquals("2 kB", text(progress.getWindow().getDecorView(), R.id.textSize));
    }

    @Test
    public void aDownloadIsQueuedAndItsProgressShownUntilItCanBeOpened() {
        downloadVideo();
        row.setBytesSoFar(2048);
        row.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Once the row is successful, the cancel button turns into open.
        waitFor(() -> text(progress.getWindow().getDecorView(), R.id.cancel).equals(app.getString(R.string.open)));
        assertEquals("100%", text(progress.getWindow().getDecorView(), R.id.textPercent));
        assertTrue(progress.findViewById(R.id.upfb).isEnabled());
    }

    @Test
    public void stopRemovesTheDownload() {
        downloadVideo();
        // While the download is running, the cancel button stops it.
        progress.findViewById(R.id.cancel).performClick();
        // The dismissed dialog takes no more updates.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(DownloadService.DOWNLOAD_UPDATE)));
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.DOWNLOAD_STOP, stop.getAction());
        // The stop intent is also fed to the service by hand, with start id 2.
        service.onStartCommand(stop, 0, 2);
        // Only the first request is left, so the stop removed the video's row.
        assertEquals(1, Shadow.<ShadowDownloadManager>extract(downloads).getRequestCount());
        assertNull(new DownloadDataUtils(app).getUri("p001_video"));
    }

    @Test
    public void aFailedDownloadIsToasted() {
        downloadVideo();
        row.setStatus(DownloadManager.STATUS_FAILED);
        waitFor(() -> DownloadService.STATUS_FAILED.equals(text(progress.getWindow().getDecorView(), R.id.textProgress)));
        // The failure toast is general_error with an empty argument.
        assertEquals(app.getString(R.string.general_error, ""), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lookupsFindARowByItsIdOnlyWhileItsFileExists() throws Exception {
        DownloadDataUtils utils = new DownloadDataUtils(app);
        // Nothing is enqueued yet, so there is no URI and the state is 0.
        assertNull(utils.getUri("arr01_norm"));
        assertEquals(0, utils.getState("arr01_norm"));

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://cdn.media.example/track.mp3"))
                .setDescription("arr01_norm").setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "a.mp3");
        downloads.enqueue(request);
        ShadowDownloadManager.ShadowRequest saved = Shadow.extract(request);
        // Queued, it has no local file yet.
        saved.setStatus(DownloadManager.STATUS_PENDING);
        assertNull(utils.getUri("arr01_norm"));
        saved.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The id matches in any case, so ARR01_NORM finds arr01_norm.
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, utils.getState("ARR01_NORM"));
        // A prefix is no match, so arr01 finds nothing.
        assertEquals(0, utils.getState("arr01"));
        // Another id finds nothing either, though the arr01_norm row exists.
        assertNull(utils.getUri("arr02_norm"));

        File file = new File(saved.getDestination().getPath());
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        // Once the file exists, getUri gives the row's destination URI as a string.
        assertEquals(saved.getDestination().toString(), utils.getUri("arr01_norm"));

        // A row whose file is gone is dropped from DownloadManager.
        assertTrue(file.delete());
        assertNull(utils.getUri("arr01_norm"));
        assertEquals(0, utils.getState("arr01_norm"));
        // Every cursor the host handed out during these lookups has been closed.
        assertTrue(Shadow.<DownloadManagerHost>extract(downloads).cursors.stream().allMatch(Cursor::isClosed));
    }
}
