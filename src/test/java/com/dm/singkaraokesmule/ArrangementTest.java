/*
 * Robolectric tests of the arrangement screen DataViewArr. open starts it with an arrKey and waits
 * until the menu button shows, which signals that the data has loaded. One test checks the title,
 * owner, file details, owner link and the play menu's track choices. The other checks that a
 * failed load offers a retry that fails again the same way.
 */
package com.dm.singkaraokesmule;

import static com.dm.singkaraokesmule.TestHost.dialogMessage;
import static com.dm.singkaraokesmule.TestHost.fab;
import static com.dm.singkaraokesmule.TestHost.launch;
import static com.dm.singkaraokesmule.TestHost.started;
import static com.dm.singkaraokesmule.TestHost.text;
import static com.dm.singkaraokesmule.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dm.singkaraokesmule.dmactivity.DataViewArr;
import com.dm.singkaraokesmule.dmactivity.MenuPlayContent;
import com.dm.singkaraokesmule.dmactivity.PerformUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ArrangementTest {

    static DataViewArr open(String arrKey) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataViewArr.class).putExtra("arrKey", arrKey);
        DataViewArr activity = launch(DataViewArr.class, intent);
        // The menu button stays hidden until the arrangement has loaded, so its visibility marks
        // the end of the request.
        waitFor(() -> activity.findViewById(R.id.menuOption).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void anArrangementShowsDetailsOwnerAndItsKaraokeTracks() {
        DataViewArr activity = open("arr02");
        View screen = activity.getWindow().getDecorView();
        assertEquals("Paper Boats - Harbor Lane", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("MelodyQueen", text(screen, R.id.ownerNm));
        String info = text(screen, R.id.arrInfo);
        // Sizes follow readableFileSize: 20 stays in bytes as 20 B, while a size over 1024 is
        // divided by 1024 and shown with one decimal, as in 1.6 kB.
        assertTrue(info, info.contains("Norm Content Type : audio/m4a\nNorm File Size : 20 B\n"));
        assertTrue(info, info.contains("Orig Content Type : audio/mpeg\nOrig File Size : 1.6 kB\n"));

        activity.findViewById(R.id.ownerPic).performClick();
        // The owner's account id travels as an int extra, not a string.
        assertEquals(1001, started(activity, PerformUser.class).getIntExtra("accountId", 0));

        // Play offers the two karaoke tracks and no rendered video or audio.
        fab(activity.findViewById(R.id.menuOption), activity.getString(R.string.view_perform_label_play)).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MenuPlayContent);
        assertEquals(View.GONE, menu.findViewById(R.id.contentVideo).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.contentAudio).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.contentNorm).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.contentOrig).getVisibility());
    }

    @Test
    public void tryAgainOnAFailedArrangementRequestsItAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataViewArr.class).putExtra("arrKey", "nope");
        DataViewArr activity = launch(DataViewArr.class, intent);
        // The key nope has no arrangement, so loading fails and the failure dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.getdata_failed, "nope"), dialogMessage());
        Dialog failure = ShadowDialog.getLatestDialog();
        ((AlertDialog) failure).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A dialog other than the first one means the retry ran and failed again.
        waitFor(() -> ShadowDialog.getLatestDialog() != failure);
        assertEquals(activity.getString(R.string.getdata_failed, "nope"), dialogMessage());
    }
}
