/*
 * Checks how MainActivity starts. A plain launch shows the version and stops at a dialog that
 * cannot be cancelled, and offline it shows the no-internet dialog. Granting both storage
 * permissions through onRequestPermissionsResult fetches and saves the config, then opens AddName,
 * or ListUserData once a singer is stored. A denied permission and each malformed config answer
 * end in a dialog and open nothing.
 */
package com.dm.singkaraokesmule;

import static com.dm.singkaraokesmule.TestHost.dialogMessage;
import static com.dm.singkaraokesmule.TestHost.launch;
import static com.dm.singkaraokesmule.TestHost.started;
import static com.dm.singkaraokesmule.TestHost.text;
import static com.dm.singkaraokesmule.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.dm.singkaraokesmule.dmactivity.AddName;
import com.dm.singkaraokesmule.dmactivity.ListUserData;
import com.dm.singkaraokesmule.dmactivity.MainActivity;
import com.dm.singkaraokesmule.dmdb.UsersDataB;
import com.dm.singkaraokesmule.dmutils.SmartDataConfig;
import com.dm.singkaraokesmule.dmutils.SmartDataPreferences;

import java.lang.reflect.Constructor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * These are the two storage permissions, matched index by index with GRANTED in the result
     * calls.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};

    @Test
    public void startShowsVersionThenStopsAtTheValidationCheck() {
        MainActivity activity = launch(MainActivity.class, null);
        assertEquals("Sing Karaoke Downloader v1.1.17.4.17", text(activity.getWindow().getDecorView(), R.id.appVer));
        assertEquals(activity.getString(R.string.unauthorized), dialogMessage());
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void offlineStartShowsTheExitDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = launch(MainActivity.class, null);
        assertEquals(activity.getString(R.string.noinet), dialogMessage());
    }

    @Test
    public void behindTheCheckTheConfigIsSavedAndAddNameOpens() {
        MainActivity activity = launch(MainActivity.class, null);
        // Robolectric shows no permission prompt, so the result is delivered by calling the method
        // directly.
        activity.onRequestPermissionsResult(112, STORAGE, GRANTED);
        started(activity, AddName.class);
        SmartDataPreferences preferences = new SmartDataPreferences(activity);
        assertEquals("session-token", preferences.getSessionToken());
        assertEquals("admob-app", preferences.getGoogleAppId());
    }

    @Test
    public void withASavedSingerTheConfigLeadsToSavedSingers() {
        MainActivity activity = launch(MainActivity.class, null);
        // The singer is stored after launch but before the grant, which is the step that picks the
        // next screen.
        new UsersDataB(activity).add("1001", "https://cdn.media.example/avatar.png", "MelodyQueen");
        activity.onRequestPermissionsResult(112, STORAGE, GRANTED);
        started(activity, ListUserData.class);
    }

    @Test
    public void deniedPermissionAsksAgainInsteadOfFetchingConfig() {
        MainActivity activity = launch(MainActivity.class, null);
        activity.onRequestPermissionsResult(112, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permittionerror), dialogMessage());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    /** Every config answer but one with "error" false ends in the retry dialog and saves nothing. */
    @Test
    public void badConfigAnswersShowTheRetryDialog() throws Exception {
        MainActivity activity = launch(MainActivity.class, null);
        // The config callback that getConfig hands to SmartDataConfig, fed each answer directly.
        Constructor<?> callback = Class.forName(MainActivity.class.getName() + "$1").getDeclaredConstructor(MainActivity.class);
        // The nested class's constructor is not public, so it must be made accessible before
        // newInstance.
        callback.setAccessible(true);
        SmartDataConfig.Response response = (SmartDataConfig.Response) callback.newInstance(activity);
        // Each answer is tried in turn: error true, no error field, a null error, a string error,
        // text that is not JSON, an empty answer and null.
        String[] answers = {"{\"error\":true,\"sessionToken\":\"x\"}", "{\"sessionToken\":\"x\"}", "{\"error\":null}",
                "{\"error\":\"no\"}", "not json", "", null};
        for (String answer : answers) {
            // Resetting before each answer makes dialogMessage read this answer's dialog rather
            // than one left from before.
            ShadowDialog.reset();
            response.onFinish(answer);
            // The answer doubles as the assertion message, so a failure names the input.
            assertEquals(answer, activity.getString(R.string.config_failed), dialogMessage());
        }
        // The session token is still empty, so no answer saved anything.
        assertEquals("", new SmartDataPreferences(activity).getSessionToken());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
