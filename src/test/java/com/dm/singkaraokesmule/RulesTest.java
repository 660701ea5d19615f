package com.dm.singkaraokesmule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
        SmartDataPreferences preferences = new SmartDataPreferences(RuntimeEnvironment.getApplication());
        JSONObject config = new JSONObject("{\"admob\":{\"app_id\":\"a\",\"banner_id\":\"b\",\"interstitial_id\":\"i\",\"native_id\":\"n\"},"
                + "\"ad_active\":1,\"random_start\":1,\"random_finish\":5,\"random_selected\":3,"
                + "\"sessionToken\":\"t\",\"mediaKey\":\"m\",\"signKey\":\"s\"}");
        preferences.updateConfig(config);
        assertEquals(1, preferences.getAdActive());
        assertEquals("b", preferences.getGoogleBannerId());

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

        users.update("1001", "pic1", "NewHandle");
        assertEquals("Old", users.list().get(0).get("handle"));
        users.update("1001", "pic9", "NewHandle");
        assertEquals("NewHandle", users.list().get(0).get("handle"));
        assertEquals("pic9", users.getPicUrl("1001"));

        users.delete(1001);
        assertFalse(users.exists("1001"));
        assertEquals(1, users.count());
    }

    @Test
    public void listsDropRepeatedIdsAndPutAnAdRowAfterEveryEighthRow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdapterArrList adapter = new AdapterArrList(activity, new GlobalAdsMobile(activity), true);
        for (int i = 0; i < 17; i++) {
            adapter.insertItem(new JSONObject().put("key", "k" + i), "k" + i);
            adapter.insertItem(new JSONObject().put("key", "k" + i), "k" + i);
        }
        adapter.insertItem(new JSONObject(), "");
        adapter.insertItem(new JSONObject(), null);
        // 17 rows and an ad row at positions 8 and 16.
        assertEquals(19, adapter.getItemCount());
    }

    @Test
    public void theInterstitialDrawCoversBothEndsOfItsRange() {
        GlobalDataUtils utils = new GlobalDataUtils(RuntimeEnvironment.getApplication());
        Set<Integer> draws = new HashSet<>();
        for (int i = 0; i < 500; i++) {
            draws.add(utils.randInt(1, 3));
        }
        assertEquals(Set.of(1, 2, 3), draws);
    }
}
