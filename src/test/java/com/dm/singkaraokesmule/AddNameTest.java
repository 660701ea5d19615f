/*
 * Robolectric tests of the add-singer screen. submit types a name and taps save, and each test
 * then checks what the save led to: a stored singer and the saved-singers screen, a not-found
 * toast, or a rejection with no screen started. The last test opens and closes the tutorial
 * dialog.
 */
package com.dm.singkaraokesmule;

import static com.dm.singkaraokesmule.TestHost.launch;
import static com.dm.singkaraokesmule.TestHost.started;
import static com.dm.singkaraokesmule.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.dm.singkaraokesmule.dmactivity.AddName;
import com.dm.singkaraokesmule.dmactivity.ListUserData;
import com.dm.singkaraokesmule.dmactivity.PopUpTutorial;
import com.dm.singkaraokesmule.dmdb.UsersDataB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddNameTest {

    /**
     * Each call launches a fresh AddName, so a loop of submits shares no input or started intents.
     */
    private AddName submit(String name) {
        AddName activity = launch(AddName.class, null);
        ((EditText) activity.findViewById(R.id.editTextUser)).setText(name);
        activity.findViewById(R.id.buttonSaveUser).performClick();
        return activity;
    }

    @Test
    public void aSingerFoundByNameIsSavedAndSavedSingersOpen() {
        AddName activity = submit("MelodyQueen");
        started(activity, ListUserData.class);
        UsersDataB users = new UsersDataB(activity);
        // The row is keyed by account id 1001, not by the typed name.
        assertTrue(users.exists("1001"));
        assertEquals("MelodyQueen", users.list().get(0).get("handle"));
    }

    @Test
    public void aSavedSingerFoundAgainGetsTheNewPicture() {
        UsersDataB users = new UsersDataB(launch(AddName.class, null));
        users.add("1001", "https://old/pic.png", "OldName");
        // Typed in lower case, the name still finds account 1001, so this lookup does not depend
        // on case.
        AddName activity = submit("melodyqueen");
        started(activity, ListUserData.class);
        // One row, not two: the found singer updates its saved row instead of adding another.
        assertEquals(1, users.count());
        assertEquals("https://cdn.media.example/avatar.png", users.getPicUrl("1001"));
    }

    @Test
    public void anUnknownNameGivesTheNotFoundToast() {
        AddName activity = submit("nobody.here");
        // The toast follows the network lookup, so the test waits for it instead of checking at
        // once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.add_user_notfound, "nobody.here"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new UsersDataB(activity).count());
    }

    @Test
    public void emptyOrBadNamesAreRejectedBeforeAnyLookup() {
        for (String name : new String[]{"", "two words", "a/b", "name?"}) {
            // Cleared for each name, so a toast left from an earlier input cannot pass this check.
            ShadowToast.reset();
            AddName activity = submit(name);
            // The name is the assertion message, which names the input that failed.
            assertEquals(name, activity.getString(R.string.add_user_text_empty), ShadowToast.getTextOfLatestToast());
            // No started activity shows the name was rejected before any lookup or save.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void helpShowsTheTutorialUntilClosed() {
        AddName activity = launch(AddName.class, null);
        activity.findViewById(R.id.buttonHelp).performClick();
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertTrue(tutorial instanceof PopUpTutorial && tutorial.isShowing());
        tutorial.findViewById(R.id.buttonClose).performClick();
        assertFalse(tutorial.isShowing());
    }
}
