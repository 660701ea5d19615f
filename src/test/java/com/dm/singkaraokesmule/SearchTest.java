/*
 * Runs the Search screen for a query and checks its four tabs, each reached through
 * SingerPageTest.tab, which selects it and returns its list. Row counts include the ad rows placed
 * after each eight rows. It also checks that saving an account stores it, that a tab built again
 * starts from its first page, and that an empty result shows the not-found text.
 */
package com.dm.singkaraokesmule;

import static com.dm.singkaraokesmule.SingerPageTest.tab;
import static com.dm.singkaraokesmule.TestHost.launch;
import static com.dm.singkaraokesmule.TestHost.row;
import static com.dm.singkaraokesmule.TestHost.text;
import static com.dm.singkaraokesmule.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dm.singkaraokesmule.dmactivity.Search;
import com.dm.singkaraokesmule.dmdb.UsersDataB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static Search search(String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Search.class).putExtra("query", query);
        return launch(Search.class, intent);
    }

    @Test
    public void fourTabsFillAndAnAccountCanBeSaved() {
        Search activity = search("moon");
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        RecyclerView songs = tab(pager, 0);
        waitFor(() -> songs.getAdapter().getItemCount() == 1);
        assertEquals("Moonlight Road", text(row(songs, 0), R.id.title));
        RecyclerView seeds = tab(pager, 1);
        waitFor(() -> seeds.getAdapter().getItemCount() == 1);
        // 20 recordings, with ad rows at 8 and 16.
        RecyclerView recordings = tab(pager, 3);
        // 22 = 20 recordings plus 2 ad rows.
        waitFor(() -> recordings.getAdapter().getItemCount() == 22);
        RecyclerView accounts = tab(pager, 2);
        waitFor(() -> accounts.getAdapter().getItemCount() == 1);

        View account = row(accounts, 0);
        assertEquals("MoonlightEcho", text(account, R.id.title));
        // Adding stores the account id, hides the add button and toasts success.
        account.findViewById(R.id.add).performClick();
        assertTrue(new UsersDataB(activity).exists("1006"));
        assertEquals(View.GONE, account.findViewById(R.id.add).getVisibility());
        assertEquals(activity.getString(R.string.add_user_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTabShownAgainStartsFromItsFirstPage() {
        ViewPager pager = search("e").findViewById(R.id.viewPager);
        // 25 of 48 recordings on the first page, with ad rows at 8, 16 and 24.
        RecyclerView recordings = tab(pager, 3);
        waitFor(() -> recordings.getAdapter().getItemCount() == 28);
        // The pager keeps only the neighbours of the current page, so moving to tab 0 drops the
        // recordings view and coming back builds it anew.
        tab(pager, 0);
        RecyclerView again = tab(pager, 3);
        // Still 28 rather than more, so the rebuilt tab holds only its first page instead of
        // adding to the old rows.
        waitFor(() -> again.getAdapter().getItemCount() == 28);
        assertEquals("Moonlight Road", text(row(again, 0), R.id.title));
    }

    @Test
    public void nothingFoundShowsTheNotFoundText() {
        Search activity = search("zzz");
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The error layout sits in the view of the fragment held for position 0.
        View songs = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        waitFor(() -> songs.findViewById(R.id.layoutError).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.search_not_found), text(songs, R.id.errorInfo));
    }
}
