/*
 * Checks the singer profile screen PerformUser. The profile fills the toolbar and blurb, then
 * three tabs appear whose lists fill by pages. A failed profile shows the retry dialog and no
 * tabs. The tab helper here is also used by SearchTest.
 */
package com.dm.singkaraokesmule;

import static com.dm.singkaraokesmule.TestHost.dialogMessage;
import static com.dm.singkaraokesmule.TestHost.launch;
import static com.dm.singkaraokesmule.TestHost.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dm.singkaraokesmule.dmactivity.PerformUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingerPageTest {

    static PerformUser open(int accountId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerformUser.class).putExtra("accountId", accountId);
        return launch(PerformUser.class, intent);
    }

    static RecyclerView tab(ViewPager pager, int position) {
        // Selecting the page and then idling lets the pager attach its fragment and start loading
        // before the list is looked up.
        pager.setCurrentItem(position);
        TestHost.idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void profileThenBlurbThenThreeFilledTabs() {
        PerformUser activity = open(1001);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // The tabs come only after the profile, so their count marks that the profile step is
        // done.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals("MelodyQueen", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Singing every night, duets welcome.", ((TextView) activity.findViewById(R.id.userBlurb)).getText().toString());
        assertEquals("Favorites", tabs.getTabAt(2).getText());

        ViewPager pager = activity.findViewById(R.id.viewPager);
        // 25 performances of 30 on the first page, with an ad row after every 8 rows.
        RecyclerView performances = tab(pager, 0);
        // 28 = 25 performances plus ad rows after rows 8, 16 and 24.
        waitFor(() -> performances.getAdapter().getItemCount() == 28);
        // 10 of 11 owned arrangements on the first page.
        RecyclerView arrangements = tab(pager, 1);
        // 11 = 10 arrangements plus one ad row after the eighth.
        waitFor(() -> arrangements.getAdapter().getItemCount() == 11);
        RecyclerView favourites = tab(pager, 2);
        waitFor(() -> favourites.getAdapter().getItemCount() == 4);
        // Its view made again, the first tab starts from its first page.
        RecyclerView again = tab(pager, 0);
        // 28 again shows that the rebuilt tab kept no rows from before.
        waitFor(() -> again.getAdapter().getItemCount() == 28);
    }

    @Test
    public void aFailedProfileOffersARetry() {
        // No profile exists for 9999, so loading fails.
        PerformUser activity = open(9999);
        // Waiting on the nullable form polls until a dialog appears instead of failing while none
        // is showing.
        waitFor(() -> TestHost.dialogMessageOrNull() != null);
        assertEquals(activity.getString(R.string.getdata_failed, "User Profile"), dialogMessage());
        // The failure leaves no tabs at all.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
    }
}
