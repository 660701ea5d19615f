/*
 * Checks ListUserData, which lists the singers stored in UsersDataB. Two stored singers show as
 * two rows: the card opens the singer's profile, and the delete button removes both the row and
 * the stored record. With none stored, the empty message shows. Singers are stored before launch,
 * since the list is filled when the screen starts.
 */
package com.dm.singkaraokesmule;

import static com.dm.singkaraokesmule.TestHost.launch;
import static com.dm.singkaraokesmule.TestHost.row;
import static com.dm.singkaraokesmule.TestHost.started;
import static com.dm.singkaraokesmule.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dm.singkaraokesmule.dmactivity.ListUserData;
import com.dm.singkaraokesmule.dmactivity.PerformUser;
import com.dm.singkaraokesmule.dmdb.UsersDataB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedSingersTest {

    @Test
    public void savedSingersAreListedOpenedAndDeleted() {
        UsersDataB users = new UsersDataB(RuntimeEnvironment.getApplication());
        users.add("1001", "https://cdn.media.example/avatar.png", "MelodyQueen");
        users.add("1002", "https://cdn.media.example/avatar.png", "DuetKing");
        // The screen is launched with no intent extras.
        ListUserData activity = launch(ListUserData.class, null);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        // Row 0 is the singer added first.
        assertEquals("MelodyQueen", text(first, R.id.title));

        first.findViewById(R.id.cardView).performClick();
        // The stored id string 1001 reaches the profile as an int extra.
        assertEquals(1001, started(activity, PerformUser.class).getIntExtra("accountId", 0));

        // Deleting row 1 removes the second singer from both the adapter and the table and leaves
        // the first.
        row(list, 1).findViewById(R.id.delete).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(users.exists("1002"));
        assertTrue(users.exists("1001"));
    }

    @Test
    public void withNoSavedSingerTheEmptyMessageShows() {
        ListUserData activity = launch(ListUserData.class, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutError).getVisibility());
        assertEquals(activity.getString(R.string.userlist_empty), text(activity.getWindow().getDecorView(), R.id.errorInfo));
    }
}
