/*
 * Checks rules below the screens. These are saving a config into preferences, the singer table's
 * add, exists, update and delete calls, and the duplicate filter and ad-row spacing of list
 * adapters. Two adapters are also checked for what a recycled holder keeps, and the random draw
 * for its range. Each test builds its objects from the application or a bare activity rather than
 * through the app's screens.
 */
package com.dm.singkaraokesmule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dm.singkaraokesmule.dmadapter.AdapListSong;
import com.dm.singkaraokesmule.dmadapter.AdapterArrList;
import com.dm.singkaraokesmule.dmdb.UsersDataB;
import com.dm.singkaraokesmule.dmutils.GlobalAdsMobile;
import com.dm.singkaraokesmule.dmutils.GlobalDataUtils;
import com.dm.singkaraokesmule.dmutils.SmartDataPreferences;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void aConfigMissingAFieldKeepsTheSavedValues() throws Exception {
        // Values are stored in preferences, so a new SmartDataPreferences made later reads what
        // this one saved.
        SmartDataPreferences preferences = new SmartDataPreferences(RuntimeEnvironment.getApplication());
        JSONObject config = new JSONObject("{\"admob\":{\"app_id\":\"a\",\"banner_id\":\"b\",\"interstitial_id\":\"i\",\"native_id\":\"n\"},"
                + "\"ad_active\":1,\"random_start\":1,\"random_finish\":5,\"random_selected\":3,"
                + "\"sessionToken\":\"t\",\"mediaKey\":\"m\",\"signKey\":\"s\"}");
        preferences.updateConfig(config);
        assertEquals(1, preferences.getAdActive());
        assertEquals("b", preferences.getGoogleBannerId());

        // With signKey removed the update is not applied at all. ad_active stays 1 and
        // sessionToken stays t, although the new config changed both.
        config.put("ad_active", 2).put("sessionToken", "t2").remove("signKey");
        preferences.updateConfig(config);
        SmartDataPreferences saved = new SmartDataPreferences(RuntimeEnvironment.getApplication());
        assertEquals(1, saved.getAdActive());
        assertEquals("t", saved.getSessionToken());
        assertEquals(5, saved.getRandomFinish());
    }

    @Test
    public void singersAreAddedFoundUpdatedOnlyForANewPictureAndDeleted() {
        UsersDataB users = new UsersDataB(RuntimeEnvironment.getApplication());
        assertTrue(users.add("1001", "pic1", "Old"));
        assertTrue(users.add("1002", "pic2", "Other"));
        assertTrue(users.exists("1001"));
        assertFalse(users.exists("1003"));

        // The picture is unchanged at pic1, so the new handle is not stored; only a new picture
        // URL lets the update through.
        users.update("1001", "pic1", "NewHandle");
        // Row 0 of list() is 1001, the singer added first.
        assertEquals("Old", users.list().get(0).get("handle"));
        users.update("1001", "pic9", "NewHandle");
        assertEquals("NewHandle", users.list().get(0).get("handle"));
        assertEquals("pic9", users.getPicUrl("1001"));

        // delete takes the id as a number while add and exists take strings; of the two singers,
        // one remains.
        users.delete(1001);
        assertFalse(users.exists("1001"));
        assertEquals(1, users.count());
    }

    @Test
    public void listsDropRepeatedIdsAndPutAnAdRowAfterEveryEighthRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdapterArrList adapter = new AdapterArrList(activity, new GlobalAdsMobile(activity), true);
        // Every key goes in twice, and the second insert of each is dropped, leaving 17 rows.
        for (int i = 0; i < 17; i++) {
            adapter.insertItem(new JSONObject().put("key", "k" + i), "k" + i);
            adapter.insertItem(new JSONObject().put("key", "k" + i), "k" + i);
        }
        // Rows with an empty or null id are not added either.
        adapter.insertItem(new JSONObject(), "");
        adapter.insertItem(new JSONObject(), null);
        // 17 rows and an ad row at positions 8 and 16.
        assertEquals(19, adapter.getItemCount());
    }

    @Test
    public void aRowWithoutPicturesKeepsNoLoadNorTapOfTheRowItsHolderShowedBefore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalAdsMobile ads = new GlobalAdsMobile(activity);
        FrameLayout parent = new FrameLayout(activity);
        // A cover still loading when its holder is bound to a row without one.
        String cover = "https://cdn.media.example/cover.png?" + System.nanoTime();
        AdapListSong songs = new AdapListSong(activity, ads);
        songs.insertItem(new JSONObject().put("performanceKey", "p1").put("coverUrl", cover).put("createdAt", 1).put("title", "A"), "p1");
        songs.insertItem(new JSONObject().put("performanceKey", "p2").put("createdAt", 1).put("title", "B"), "p2");
        // This holder is bound to p1 and then p2, as a list does when it recycles it; p2 has no
        // cover.
        ImageView recycled = bound(songs.createViewHolder(parent, 0), songs, 0, 1).findViewById(R.id.thumb);
        Drawable defaultIcon = recycled.getDrawable();
        ImageView other = bound(songs.createViewHolder(parent, 0), songs, 0).findViewById(R.id.thumb);
        // A second holder bound to p1 alone shows when the cover load finishes. By then the
        // recycled holder must still show its default icon, not p1's cover.
        TestHost.waitFor(() -> other.getDrawable() != defaultIcon);
        assertSame(defaultIcon, recycled.getDrawable());

        // An arrangement without an owner, in a holder that showed one.
        AdapterArrList arrangements = new AdapterArrList(activity, ads, true);
        JSONObject owner = new JSONObject().put("accountId", 1001).put("picUrl", "https://cdn.media.example/avatar.png");
        arrangements.insertItem(new JSONObject().put("key", "a1").put("name", "A").put("artist", "X").put("ownerAccountIcon", owner), "a1");
        arrangements.insertItem(new JSONObject().put("key", "a2").put("name", "B").put("artist", "Y"), "a2");
        // The recycled holder now shows a2, which has no owner. A tap listener left from a1 would
        // open account 1001, so nothing may start.
        bound(arrangements.createViewHolder(parent, 0), arrangements, 0, 1).findViewById(R.id.owner).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Binds the holder to each row in turn, as a list does when it recycles it. */
    private static <H extends RecyclerView.ViewHolder> View bound(H holder, RecyclerView.Adapter<H> adapter, int... rows) {
        for (int row : rows) {
            adapter.bindViewHolder(holder, row);
        }
        return holder.itemView;
    }

    @Test
    public void theInterstitialDrawCoversBothEndsOfItsRange() {
        GlobalDataUtils utils = new GlobalDataUtils(RuntimeEnvironment.getApplication());
        Set<Integer> draws = new HashSet<>();
        // If both ends can be drawn, 500 draws all missing one of them has odds of about
        // (2/3)^500. An exact {1, 2, 3} thus shows both bounds are inclusive.
        for (int i = 0; i < 500; i++) {
            draws.add(utils.randInt(1, 3));
        }
        assertEquals(Set.of(1, 2, 3), draws);
    }
}
