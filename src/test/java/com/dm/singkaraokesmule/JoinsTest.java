/*
 * Checks the list of joins for one performance. It launches ChildPerform with a performance key
 * and waits for the first page, then scrolls to the end to pull the next page. It then taps the
 * first row's card and duet thumbnail to see which screen each opens. It relies on the TestHost
 * helpers to launch the screen, wait, reach rows and read the intent a tap started.
 */
package com.dm.singkaraokesmule;

import static com.dm.singkaraokesmule.TestHost.launch;
import static com.dm.singkaraokesmule.TestHost.row;
import static com.dm.singkaraokesmule.TestHost.started;
import static com.dm.singkaraokesmule.TestHost.text;
import static com.dm.singkaraokesmule.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dm.singkaraokesmule.dmactivity.ChildPerform;
import com.dm.singkaraokesmule.dmactivity.PerformUser;
import com.dm.singkaraokesmule.dmactivity.PerformViewData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JoinsTest {

    @Test
    public void joinsArePagedByFifteenAndOpenTheirPerformanceOrPartner() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildPerform.class)
                .putExtra("performanceKey", "p001").putExtra("title", "Moonlight Road");
        ChildPerform activity = launch(ChildPerform.class, intent);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // 15 joins with ad rows at 8 and 16.
        waitFor(() -> list.getAdapter().getItemCount() == 17);

        // Scrolling to the end asks for the page at the server's "next" offset.
        list.smoothScrollToPosition(16);
        // Idling the main looper for three seconds lets the scroll settle and the paging request
        // run. The count then grows from 17 to 19: 17 joins in all, plus ad rows at 8 and 16.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> list.getAdapter().getItemCount() == 19);
        // Eight join rows fill positions 0 to 7, so position 8 is the first ad row and its ads
        // view must be visible.
        assertEquals(View.VISIBLE, row(list, 8).findViewById(R.id.ads).getVisibility());

        View first = row(list, 0);
        assertEquals("DuetKing + MelodyQueen", text(first, R.id.users));
        // The card opens the joined performance under its own key, j001, not the parent p001. The
        // duet thumbnail opens the partner's profile by numeric account id.
        first.findViewById(R.id.cardView).performClick();
        assertEquals("j001", started(activity, PerformViewData.class).getStringExtra("performanceKey"));
        first.findViewById(R.id.thumbDuet).performClick();
        assertEquals(1001, started(activity, PerformUser.class).getIntExtra("accountId", 0));
    }
}
