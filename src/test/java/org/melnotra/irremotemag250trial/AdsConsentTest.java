/*
 * Drives MainActivity under Robolectric to check the ad consent form and what each of its choices
 * stores and requests. It also checks how the banner changes the pager's layout, how the dialpad
 * key shows an interstitial and records the next allowed hour mark, and that AppRate counts each
 * start. Every test builds a fresh activity and runs Touch.idle, so posted work such as the form's
 * loading finishes before the checks. The first test reads the banner's AdRequest back through the
 * BannerRequests shadow.
 */
package org.melnotra.irremotemag250trial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consent form, the banner and interstitials, and the rate prompt's launch count. */
@RunWith(RobolectricTestRunner.class)
public class AdsConsentTest {

    /**
     * The AdMob package must be instrumented for the BannerRequests shadow to take the place of
     * AdView.loadAd, so the request can be read back.
     */
    @Test
    @Config(shadows = AdsConsentTest.BannerRequests.class, instrumentedPackages = "com.google.android.gms.ads")
    public void aConsentChoiceStoresKeyGdprAndTheFormStaysAway() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog form = consentFormOnFirstStart();
        // After this choice, the checks expect key_gdpr stored as 1 and npa "1" in the AdMob
        // extras of the banner's request.
        shadowOf(form).clickOnItem(1); // non-personalised
        Touch.idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main.get()).getInt("key_gdpr", 0));
        assertEquals("1", BannerRequests.last.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // Counting the shown dialogs before and after a pause and resume proves the stored choice
        // keeps the form from opening again.
        int shown = ShadowDialog.getShownDialogs().size();
        main.pause().resume();
        Touch.idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theAdFreeChoiceOpensTheStoreListingAndLeavesKeyGdprUnset() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The ad-free choice starts an activity with a market: URI and stores no consent value.
        shadowOf(consentFormOnFirstStart()).clickOnItem(2); // ad-free
        Touch.idle();
        assertEquals("market", shadowOf(main.get()).getNextStartedActivity().getData().getScheme());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main.get()).contains("key_gdpr"));
    }

    @Test
    public void theLoadedBannerGivesThePagerABottomMarginOfItsHeight() {
        MainActivity main = Touch.startMain();
        View banner = main.findViewById(R.id.adView);
        ViewPager pager = main.findViewById(R.id.container);
        // The height must be positive first; otherwise a margin of 0 would equal a missing
        // banner's height and the check would pass without a banner.
        assertTrue(banner.getHeight() > 0);
        assertEquals(banner.getHeight(), ((ViewGroup.MarginLayoutParams) pager.getLayoutParams()).bottomMargin);
    }

    @Test
    public void theDialpadShowsALoadedInterstitialAtMostOncePerEightHourMark() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Touch.idle();
        MainActivity.RemoteFragment remote = (MainActivity.RemoteFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        // idle lets the interstitial finish loading before the dialpad key is tapped, and that tap
        // shows it.
        assertTrue(remote.interstitialAd.isLoaded());
        Touch.tap(controller.get().findViewById(R.id.btnDialpad));
        // Showing the ad stores the current yyyyMMddHH value plus 8; for example, an hour field of
        // 09 becomes 17.
        int hourMark = Integer.parseInt(new SimpleDateFormat("yyyyMMddHH").format(new Date()));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.get());
        assertEquals(hourMark + 8, prefs.getInt("sp_date2", 0));

        // With the mark ahead of the current hour, the resume leaves no loaded interstitial, so
        // the dialpad key cannot show another one before then.
        controller.pause().resume();
        Touch.idle();
        assertFalse(remote.interstitialAd.isLoaded());
    }

    @Test
    public void eachLaunchIsCountedByTheRatePrompt() throws Exception {
        // AppRate keeps the context of its first use; a test's process starts without it.
        java.lang.reflect.Field singleton = com.vorlonsoft.android.rate.AppRate.class.getDeclaredField("singleton");
        // Clearing the private static singleton makes AppRate start again from this test's
        // context.
        singleton.setAccessible(true);
        singleton.set(null, null);
        // One start is made and counted before the count is read, so only the following
        // Touch.startMain adds to the compared value, by exactly one.
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferences rate = Touch.startMain().getSharedPreferences("androidrate_pref_file", Context.MODE_PRIVATE);
        int launches = rate.getInt("androidrate_launch_times", 0);
        Touch.startMain();
        assertEquals(launches + 1, rate.getInt("androidrate_launch_times", 0));
    }

    /** The form shows as soon as it has loaded, while the first start's activity is in front. */
    private static AlertDialog consentFormOnFirstStart() {
        Touch.idle();
        // The consent form is the shown dialog with an item list. findFirst().get() fails with
        // NoSuchElementException when no such dialog has shown.
        AlertDialog form = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> ((AlertDialog) dialog).getListView() != null).findFirst().get();
        assertTrue(form.isShowing());
        return form;
    }

    /** Keeps the request of the banner's last load. */
    @Implements(value = AdView.class, isInAndroidSdk = false)
    public static class BannerRequests extends ShadowView {
        /**
         * Static, so the value holds across tests until the next loadAd overwrites it; it stays
         * null until a banner loads under this shadow.
         */
        static AdRequest last;

        @Implementation
        protected void loadAd(AdRequest request) {
            // Replaces the real load, so no ad request goes out and only the request object is
            // kept.
            last = request;
        }
    }
}
