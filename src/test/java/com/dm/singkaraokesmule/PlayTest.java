/*
 * Checks the path from a play menu to the player activities. The chosen row sets the audio address
 * and whether it is a local URI. MusPlayer streams a remote render, and a finished download is
 * played from its local file. A media error, at setup or mid-playback, is toasted and closes the
 * player. ShadowMediaPlayer is primed for each data source before a player launches, and
 * createSurface fires the surface callbacks that start playback.
 */
package com.dm.singkaraokesmule;

import static com.dm.singkaraokesmule.TestHost.fab;
import static com.dm.singkaraokesmule.TestHost.launch;
import static com.dm.singkaraokesmule.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dm.singkaraokesmule.dmactivity.MovPlayer;
import com.dm.singkaraokesmule.dmactivity.MusPlayer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadManagerHost.class)
public class PlayTest {

    /**
     * The remote render that the p002 audio row sends; media info and errors are registered under
     * this same data source.
     */
    private static final String RENDER = "https://cdn.media.example/render.mp3";

    /** Taps a row of the play menu of the screen and gives the intent of the player it starts. */
    static Intent play(Activity screen, int row) {
        // The play button opens a dialog of rows, and the row id picks which media goes to the
        // player.
        fab(screen.findViewById(R.id.menuOption), screen.getString(R.string.view_perform_label_play)).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        return started(screen, MusPlayer.class);
    }

    /** The host creates the player's surface, which starts the playback. */
    static void createSurface(Activity player) {
        // Robolectric creates no surface by itself, so every callback registered on the fake
        // holder is called by hand.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.surfView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Idling runs the work posted by the callbacks, such as preparing, before the caller
        // checks the player.
        TestHost.idle();
    }

    @Test
    public void theAudioRowStreamsThePerformanceInMusPlayer() {
        Intent intent = play(PerformanceTest.open("p002"), R.id.contentAudio);
        assertEquals(RENDER, intent.getStringExtra("audioUrl"));
        // isUri false marks a remote address; the download test below gets true for a local file.
        assertFalse(intent.getBooleanExtra("isUri", true));

        // The media is 5000 ms long with no preparation delay, so it prepares as soon as the
        // looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RENDER), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The player throws on a call in the wrong state, as a device's does.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        MusPlayer player = launch(MusPlayer.class, intent);
        assertEquals("Paper Boats", player.getSupportActionBar().getTitle());
        createSurface(player);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.progressBar).getVisibility());
        // Back from another screen, the host makes the surface again.
        createSurface(player);
        // Still playing after the second surface shows that the remade surface neither stops
        // playback nor breaks the strict player.
        assertTrue(player.isPlaying());
    }

    @Test
    public void aFinishedDownloadIsPlayedFromItsLocalFile() throws Exception {
        // The shadow download manager neither runs the download nor writes the file. The status is
        // therefore set to successful and the file created by hand, making a finished download
        // whose file exists.
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://cdn.media.example/track.m4a"))
                .setDescription("arr02_norm").setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "k.m4a");
        downloads.enqueue(request);
        ShadowDownloadManager.ShadowRequest row = Shadow.extract(request);
        row.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        File file = new File(row.getDestination().getPath());
        file.getParentFile().mkdirs();
        // createNewFile returns false when the file is already there, so this also asserts a fresh
        // file.
        assertTrue(file.createNewFile());

        Intent intent = play(ArrangementTest.open("arr02"), R.id.contentNorm);
        // The local destination URI is sent instead of the remote address, flagged with isUri
        // true.
        assertEquals(row.getDestination().toString(), intent.getStringExtra("audioUrl"));
        assertTrue(intent.getBooleanExtra("isUri", false));
    }

    @Test
    public void aMediaErrorIsToastedAndClosesThePlayer() throws Exception {
        String gone = "/sdcard/Download/gone.mp4";
        // A player given this path throws this IOException from setDataSource, so playback fails
        // before it starts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("not found"));
        MovPlayer missing = launch(MovPlayer.class, new Intent(RuntimeEnvironment.getApplication(), MovPlayer.class).putExtra("videoUrl", gone));
        createSurface(missing);
        // The IOException maps to the media_error_io text, and the player finishes itself.
        assertEquals(missing.getString(R.string.media_error_io), ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());

        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(5000, 0);
        // An error with extra MEDIA_ERROR_IO is set 1000 ms into the 5000 ms clip. Idling two
        // seconds plays past that point, so the error arrives mid-playback.
        media.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RENDER), media);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovPlayer.class).putExtra("videoUrl", RENDER);
        MovPlayer player = launch(MovPlayer.class, intent);
        createSurface(player);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(player.getString(R.string.media_error_io), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }
}
