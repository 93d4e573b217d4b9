package org.melnotra.irremotemag250trial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consent form, the banner and interstitials, and the rate prompt's launch count. */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentTest {

    @Test
    public void aConsentChoiceStoresKeyGdprAndTheFormStaysAway() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog form = resumeToConsentForm(main);
        shadowOf(form).clickOnItem(1); // non-personalised
        Touch.idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main.get()).getInt("key_gdpr", 0));

        main.pause().resume();
        Touch.idle();
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theAdFreeChoiceOpensTheStoreListingAndLeavesKeyGdprUnset() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(resumeToConsentForm(main)).clickOnItem(2); // ad-free
        Touch.idle();
        assertEquals("market", shadowOf(main.get()).getNextStartedActivity().getData().getScheme());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main.get()).contains("key_gdpr"));
    }

    @Test
    public void theLoadedBannerGivesThePagerABottomMarginOfItsHeight() {
        MainActivity main = Touch.startMain();
        View banner = main.findViewById(R.id.adView);
        ViewPager pager = main.findViewById(R.id.container);
        assertTrue(banner.getHeight() > 0);
        assertEquals(banner.getHeight(), ((ViewGroup.MarginLayoutParams) pager.getLayoutParams()).bottomMargin);
    }

    @Test
    public void theDialpadShowsALoadedInterstitialAtMostOncePerEightHourMark() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Touch.idle();
        MainActivity.RemoteFragment remote = (MainActivity.RemoteFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        assertTrue(remote.interstitialAd.isLoaded());
        Touch.tap(controller.get().findViewById(R.id.btnDialpad));
        int hourMark = Integer.parseInt(new SimpleDateFormat("yyyyMMddHH").format(new Date()));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.get());
        assertEquals(hourMark + 8, prefs.getInt("sp_date2", 0));

        controller.pause().resume();
        Touch.idle();
        assertFalse(remote.interstitialAd.isLoaded());
    }

    @Test
    public void eachLaunchIsCountedByTheRatePrompt() throws Exception {
        // AppRate keeps the context of its first use; a test's process starts without it.
        java.lang.reflect.Field singleton = com.vorlonsoft.android.rate.AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences rate = Touch.startMain().getSharedPreferences("androidrate_pref_file", Context.MODE_PRIVATE);
        int launches = rate.getInt("androidrate_launch_times", 0);
        Touch.startMain();
        assertEquals(launches + 1, rate.getInt("androidrate_launch_times", 0));
    }

    /** The form loads on the first resume and shows on the next. */
    private static AlertDialog resumeToConsentForm(ActivityController<MainActivity> main) {
        Touch.idle();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.pause().resume();
        Touch.idle();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(before, form);
        assertTrue(form.isShowing());
        return form;
    }
}
