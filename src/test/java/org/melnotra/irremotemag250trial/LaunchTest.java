/*
 * Follows SplashActivity into MainActivity. With the new layout, the splash starts MainActivity at
 * once and finishes. With oldlayout on, it first goes through the interstitial, whose showing
 * stores the next hour mark in sp_date2. hourMark gives the current yyyyMMddHH integer that the
 * stored marks are checked against.
 */
package org.melnotra.irremotemag250trial;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashWithoutOldLayoutOpensMainActivityWithTheRemoteOnPageZero() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the splash's own intent, so it starts as the splash launched
        // it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Touch.idle();
        // Fragment 0 is the first page, and the remote's power and dialpad keys must be in the
        // view tree.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof MainActivity.RemoteFragment);
        assertNotNull(main.findViewById(R.id.btnPower));
        assertNotNull(main.findViewById(R.id.btnDialpad));
    }

    @Test
    public void oldLayoutShowsTheInterstitialAndOpensMainActivityWhenItCloses() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("oldlayout", true).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // idle lets the interstitial load, show and close, after which the splash starts
        // MainActivity.
        Touch.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // Showing the ad moves the mark 8 ahead of the current hour.
        assertEquals(hourMark() + 8, PreferenceManager.getDefaultSharedPreferences(splash.get()).getInt("sp_date2", 0));
        // Ends the splash's lifecycle within this test.
        splash.pause().stop().destroy();
    }

    @Test
    public void oldLayoutPastTheHourMarkOpensMainActivityWithoutAnAd() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("oldlayout", true).putInt("sp_date2", hourMark()).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Touch.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(hourMark(), PreferenceManager.getDefaultSharedPreferences(splash.get()).getInt("sp_date2", 0));
        splash.pause().stop().destroy();
    }

    private static int hourMark() {
        return Integer.parseInt(new SimpleDateFormat("yyyyMMddHH").format(new Date()));
    }
}
