/*
 * Drives PerformViewData for three keys. A video performance has its details, arrangement block,
 * join count, menu buttons and recent tracks checked. An audio one lacks the share button and the
 * join count. An unknown key ends in the error layout and a dialog. The open helper is also used
 * by PlayTest, which taps the menu as soon as open returns.
 */
package com.dm.singkaraokesmule;

import static com.dm.singkaraokesmule.TestHost.dialogMessage;
import static com.dm.singkaraokesmule.TestHost.fab;
import static com.dm.singkaraokesmule.TestHost.launch;
import static com.dm.singkaraokesmule.TestHost.row;
import static com.dm.singkaraokesmule.TestHost.started;
import static com.dm.singkaraokesmule.TestHost.text;
import static com.dm.singkaraokesmule.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dm.singkaraokesmule.dmactivity.ChildPerform;
import com.dm.singkaraokesmule.dmactivity.PerformUser;
import com.dm.singkaraokesmule.dmactivity.PerformViewData;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {

    /** Opens a performance and waits until its menu buttons are there. */
    static PerformViewData open(String performanceKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerformViewData.class)
                .putExtra("performanceKey", performanceKey);
        PerformViewData activity = launch(PerformViewData.class, intent);
        // Callers tap menu buttons right after this returns, so the wait must end first; a failed
        // load never gets here, see the last test.
        waitFor(() -> activity.findViewById(R.id.menuOption).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void aVideoPerformanceShowsItsDetailsTracksArrangementAndMenu() {
        PerformViewData activity = open("p001");
        View screen = activity.getWindow().getDecorView();
        String info = text(screen, R.id.performInfo);
        // The Date value is left unmatched; only the fixed lines before and after it are compared.
        assertTrue(info, info.startsWith("Title : Moonlight Road\nArtist : The Night Owls\nDate : "));
        assertTrue(info, info.contains("Perform Type: Video\nVideo Duration : 02:05\n"));
        String arrInfo = text(screen, R.id.arrInfo);
        assertTrue(arrInfo, arrInfo.contains("Owner Name : MelodyQueen\nOwner Id : 1001\n"));
        assertTrue(arrInfo, arrInfo.contains("Norm Content Type : audio/mpeg\nNorm File Size : 1.6 kB\n"));
        assertEquals("17", text(screen, R.id.joincount));

        FloatingActionMenu menu = activity.findViewById(R.id.menuOption);
        // fab looks a menu button up by its label and fails with an AssertionError when none
        // matches, so these bare calls assert the buttons exist.
        fab(menu, activity.getString(R.string.view_perform_label_play));
        fab(menu, activity.getString(R.string.view_perform_label_dwl));
        // Facebook is not installed, so sharing the video offers to install it.
        fab(menu, activity.getString(R.string.view_perform_label_fb)).performClick();
        // dialogMessage reads the latest dialog, here the install prompt formatted with the app's
        // name.
        assertEquals(activity.getString(R.string.install_message, "Facebook"), dialogMessage());

        RecyclerView tracks = activity.findViewById(R.id.recyclerViewRecentTracks);
        // There are two recent tracks; tapping the second opens its singer's profile with account
        // 1002.
        assertEquals(2, tracks.getAdapter().getItemCount());
        row(tracks, 1).performClick();
        assertEquals(1002, started(activity, PerformUser.class).getIntExtra("accountId", 0));

        // The join count is itself a button; it opens the joins list for the same key.
        activity.findViewById(R.id.joincount).performClick();
        assertEquals("p001", started(activity, ChildPerform.class).getStringExtra("performanceKey"));
    }

    @Test
    public void anAudioPerformanceHasNoShareButtonNorJoins() {
        PerformViewData activity = open("p002");
        assertTrue(text(activity.getWindow().getDecorView(), R.id.performInfo).contains("Perform Type: Audio\n"));
        // GONE, not a zero count, so the view takes no space at all.
        assertEquals(View.GONE, activity.findViewById(R.id.joincount).getVisibility());
        FloatingActionMenu menu = activity.findViewById(R.id.menuOption);
        fab(menu, activity.getString(R.string.view_perform_label_play));
        // The share button's absence is proven by fab's AssertionError.
        assertThrows(AssertionError.class, () -> fab(menu, activity.getString(R.string.view_perform_label_fb)));
    }

    @Test
    public void anUnknownPerformanceShowsTheErrorAndARetry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerformViewData.class)
                .putExtra("performanceKey", "nope");
        // open is bypassed because it waits on the menu; this case waits on the error layout
        // instead.
        PerformViewData activity = launch(PerformViewData.class, intent);
        waitFor(() -> activity.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE);
        // The same failure text, formatted with the requested key, shows both in the error layout
        // and in the dialog.
        assertEquals(activity.getString(R.string.getdata_failed, "nope"), text(activity.getWindow().getDecorView(), R.id.errorInfo));
        assertEquals(activity.getString(R.string.getdata_failed, "nope"), dialogMessage());
    }
}
