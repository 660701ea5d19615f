/*
 * Robolectric tests of ad placement on the joins screen of performance p001. Each test stores a
 * config through SmartDataPreferences, or none at all, opens the screen with joins, then checks
 * the banner, the ad row at list position 8 and, in the first test, the exit dialog. The ad_active
 * value picks the network by index, with 0, 1 and 2 matching the three banner classes in order.
 */
package com.dm.singkaraokesmule;

import static com.dm.singkaraokesmule.TestHost.launch;
import static com.dm.singkaraokesmule.TestHost.row;
import static com.dm.singkaraokesmule.TestHost.started;
import static com.dm.singkaraokesmule.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dm.singkaraokesmule.dmactivity.ChildPerform;
import com.dm.singkaraokesmule.dmactivity.PerformViewData;
import com.dm.singkaraokesmule.dmutils.SmartDataPreferences;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.ads.banner.banner3d.Banner3D;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static ChildPerform joins() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildPerform.class).putExtra("performanceKey", "p001");
        ChildPerform activity = launch(ChildPerform.class, intent);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits until the list holds all 17 items, so row 8 exists before the tests read it.
        waitFor(() -> list.getAdapter().getItemCount() == 17);
        return activity;
    }

    private static JSONObject config() throws Exception {
        // The path is relative to the working directory the tests run in.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/config.json")), StandardCharsets.UTF_8));
    }

    @Test
    public void theConfiguredNetworkFillsTheBannerTheListAdRowsAndTheExitDialog() throws Exception {
        Class<?>[] banners = {com.google.android.gms.ads.AdView.class, com.facebook.ads.AdView.class, Banner3D.class};
        // Indexed by ad_active like banners, so only network 2 shows the exit info text.
        int[] exitInfo = {View.GONE, View.GONE, View.VISIBLE};
        // The stand-in config server's config, with each ad network chosen in turn.
        JSONObject config = config();
        for (int network = 0; network < 3; network++) {
            // put returns the same object, so each pass overwrites ad_active in one shared config
            // before storing it.
            new SmartDataPreferences(RuntimeEnvironment.getApplication()).updateConfig(config.put("ad_active", network));
            ChildPerform activity = joins();
            LinearLayout banner = activity.findViewById(R.id.adView);
            assertTrue(banners[network].isInstance(banner.getChildAt(0)));
            LinearLayout adRow = row(activity.findViewById(R.id.recyclerView), 8).findViewById(R.id.ads);
            assertTrue(banners[network].isInstance(adRow.getChildAt(0)));

            activity.exitApp();
            // Runs the pending fragment transaction so the exit dialog has a view to read.
            TestHost.idle();
            View exit = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("exit")).getView();
            assertEquals(exitInfo[network], exit.findViewById(R.id.exitInfo).getVisibility());
            FrameLayout nativeAd = exit.findViewById(R.id.fl_adplaceholder);
            // Only network 0 fills the exit dialog's native slot with a NativeExpressAdView.
            assertEquals(network == 0, nativeAd.getChildAt(0) instanceof NativeExpressAdView);
        }
    }

    @Test
    public void aNetworkWithoutItsIdsShowsNoInterstitialAndATapGoesThrough() throws Exception {
        JSONObject config = config();
        // Network 1 is chosen with an empty banner_id, which is the case where no interstitial can
        // load.
        config.put("ad_active", 1).getJSONObject("facebook").put("banner_id", "");
        new SmartDataPreferences(RuntimeEnvironment.getApplication()).updateConfig(config);
        ChildPerform activity = joins();
        row(activity.findViewById(R.id.recyclerView), 0).findViewById(R.id.cardView).performClick();
        // The tap on row 0 opens the joined performance j001 at once, with no ad in between.
        assertEquals("j001", started(activity, PerformViewData.class).getStringExtra("performanceKey"));
    }

    @Test
    public void withNoNetworkConfiguredNoAdShows() {
        // No config is stored in this test, so no network is active.
        ChildPerform activity = joins();
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.adView)).getChildCount());
        LinearLayout adRow = row(activity.findViewById(R.id.recyclerView), 8).findViewById(R.id.ads);
        assertEquals(View.VISIBLE, adRow.getVisibility());
        // The ad row stays visible but holds no view.
        assertEquals(0, adRow.getChildCount());
    }
}
