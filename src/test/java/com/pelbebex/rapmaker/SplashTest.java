/*
 * Checks that SplashActivity fetches the ads file for its package name, copies each key$value pair
 * into the SplashActivity field of that name and into the bdcPref preferences, then starts
 * FirstActivity. setUp reads the served file from stubs/catalogue to learn the keys and sets every
 * such field to 11, so later reads show what the splash wrote. Asking changes only the package
 * name, and with it the file that is asked for.
 */
package com.pelbebex.rapmaker;

import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /** The splash asking for the ads file of another package name: .../AdsID/<pkg>.txt. */
    public static class Asking extends SplashActivity {
        /**
         * Static because Robolectric creates the activity itself; set it before reachFirst.
         */
        static String pkg;

        @Override
        public String getPackageName() {
            return pkg;
        }
    }

    Map<String, String> served = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        MyApplication.needToShow = true;
        String file = new String(Files.readAllBytes(Paths.get("stubs/catalogue/AdsID/com.pelbebex.rapmaker.txt")));
        // Pairs are split on # and each one on $, which is escaped because split takes a regex; a
        // pair with nothing after $ would make [1] throw.
        for (String pair : file.trim().split("#")) {
            served.put(pair.split("\\$")[0], pair.split("\\$")[1]);
        }
        // This key is not looked up as a field, and storesServedIds expects the splash to leave it
        // out of the preferences.
        served.remove("unused_key");
        for (String key : served.keySet()) {
            SplashActivity.class.getField(key).set(null, "11");
        }
    }

    SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("bdcPref", 0);
    }

    void reachFirst(Class<? extends SplashActivity> splash) throws Exception {
        Intent next = TestHost.waitForStart(Robolectric.buildActivity(splash).setup().get(), 30);
        assertEquals(FirstActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storesServedIdsAndOpensFirst() throws Exception {
        reachFirst(SplashActivity.class);
        // The maps are equal, so the splash stored no key beyond the served ones.
        assertEquals(served, prefs().getAll());
        for (String key : served.keySet()) {
            assertEquals(served.get(key), SplashActivity.class.getField(key).get(null));
        }
        assertFalse(MyApplication.needToShow);
    }

    @Test
    public void aKnownKeyWithNoValueGetsAnEmptyOne() throws Exception {
        Asking.pkg = "com.emptyvalue";
        reachFirst(Asking.class);
        assertEquals("", SplashActivity.pubid);
        assertEquals("", prefs().getString("pubid", null));
    }

    @Test
    public void goesOnWhenTheAnswerIsCutOff() throws Exception {
        Asking.pkg = "com.pelbebex.rapmaker.cut";
        reachFirst(Asking.class);
    }

    @Test
    public void keepsStoredIdsWhenTheAnswerLacksThemOrFails() throws Exception {
        SharedPreferences.Editor edit = prefs().edit();
        for (String key : served.keySet()) {
            edit.putString(key, "old-" + key);
        }
        edit.commit();
        // a 404 (no file for that package), then a 200 answer without a key$value pair (the catalogue's JSON)
        for (String pkg : new String[] {"com.absent", "../getmagicalvideostatus.php?"}) {
            // In the second value, .. leaves the AdsID folder and ? turns the appended .txt into a
            // query.
            Asking.pkg = pkg;
            for (String key : served.keySet()) {
                // Fields are reset each round, so old values can only come back from the
                // preferences.
                SplashActivity.class.getField(key).set(null, "11");
            }
            reachFirst(Asking.class);
            for (String key : served.keySet()) {
                assertEquals("old-" + key, SplashActivity.class.getField(key).get(null));
                assertEquals("old-" + key, prefs().getString(key, null));
            }
        }
    }
}
