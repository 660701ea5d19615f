/*
 * Robolectric tests of the menu that MainMenu builds. From saved singers, the search box and the
 * add-singer, saved-singers and exit entries each reach their target. On the add-name screen with
 * no saved singer, the toolbar menu is empty.
 */
package com.dm.singkaraokesmule;

import static com.dm.singkaraokesmule.TestHost.launch;
import static com.dm.singkaraokesmule.TestHost.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.dm.singkaraokesmule.dmactivity.AddName;
import com.dm.singkaraokesmule.dmactivity.ListUserData;
import com.dm.singkaraokesmule.dmactivity.Search;
import com.dm.singkaraokesmule.dmdb.UsersDataB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {

    @Test
    public void theMenuReachesSearchAddNameSavedSingersAndExit() {
        // One saved singer is stored first, because the second test shows that AddName without one
        // has no menu items.
        new UsersDataB(RuntimeEnvironment.getApplication()).add("1001", "https://cdn.media.example/avatar.png", "MelodyQueen");
        ListUserData activity = launch(ListUserData.class, null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView();
        // Passing true submits the query, which fires onQueryTextSubmit.
        search.setQuery("moon", true);
        assertEquals("moon", started(activity, Search.class).getStringExtra("query"));

        // clickMenuItem returns true when onOptionsItemSelected handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_add_user));
        started(activity, AddName.class);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_user_list));
        started(activity, ListUserData.class);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_exit));
        TestHost.idle();
        DialogFragment exit = (DialogFragment) activity.getFragmentManager().findFragmentByTag("exit");
        // Opening the exit dialog alone does not finish the activity; only its right button does.
        assertFalse(activity.isFinishing());
        exit.getDialog().findViewById(R.id.buttonRight).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoSavedSingerAddNameEmptiesTheMenu() {
        AddName activity = launch(AddName.class, null);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(0, toolbar.getMenu().size());
    }
}
