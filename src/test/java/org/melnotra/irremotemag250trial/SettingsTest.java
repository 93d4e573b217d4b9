/*
 * Robolectric tests that drive SettingsActivity's preference screen by clicking preferences by key
 * and then checking what followed: stored SharedPreferences, started intents, toasts and dialogs,
 * and MainActivity's reaction on its next resume. Each test finds the PreferenceFragment through
 * fragment(), which looks it up in android.R.id.content. The consent tests depend on the
 * ConsentForm stub posting its callbacks to the main looper, so whether Touch.idle() has run
 * decides which branch a click takes. The rotation test changes a default preference between a
 * pause and a resume and checks the orientation MainActivity requests afterwards.
 */
package org.melnotra.irremotemag250trial;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SettingsActivity's preferences, from res/xml/settings, and the rotation setting MainActivity reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void preferencesOpenDiscoveryAndAMailChooserAndTvVendorsNeedAnEmitter() {
        // setup() runs the full create, start and resume sequence, so the fragment is attached
        // before any preference is looked up.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragment fragment = fragment(settings);

        // No ShadowConsumerIrManager is configured here, so there is no IR emitter and the TV
        // vendor list must be disabled.
        assertFalse(fragment.findPreference("tvvendors").isEnabled());

        // usewifi is unset, so getBoolean gives false before the click; the click turns it on, and
        // the assertions show it also starts DiscoveryActivity.
        fragment.findPreference("usewifi").performClick(fragment.getPreferenceScreen());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("usewifi", false));
        assertEquals(DiscoveryActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // getNextStartedActivity pops started intents in order, so after the discovery intent was
        // taken above, this returns the one "request" starts.
        fragment.findPreference("request").performClick(fragment.getPreferenceScreen());
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent travels inside the chooser's EXTRA_INTENT rather than being started
        // directly.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void consentBeforeTheFormHasLoadedShowsTheToast() {
        // Only create and start, and the looper is never idled, so the stub's posted
        // onConsentFormLoaded has not been delivered when the preference is clicked.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).create().start();
        PreferenceFragment fragment = fragment(controller.get());
        fragment.findPreference("key_gdpr").performClick(fragment.getPreferenceScreen());
        assertEquals(controller.get().getString(R.string.gdpr_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aConsentChosenHereStoresKeyGdprSoMainActivityShowsNoForm() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Touch.idle(); // the form loads
        PreferenceFragment fragment = fragment(settings);
        fragment.findPreference("key_gdpr").performClick(fragment.getPreferenceScreen());
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // Item 0 is personalised because the stub lists enabled options in the order personalised,
        // non-personalised, ad-free.
        shadowOf(form).clickOnItem(0); // personalised
        // onConsentFormClosed is posted as well, so key_gdpr is written only after this idle.
        Touch.idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(settings).getInt("key_gdpr", 0));

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Touch.idle();
        // Takes the latest dialog before the second resume; the same instance afterwards means no
        // new form was shown.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        main.pause().resume();
        Touch.idle();
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog()); // without key_gdpr = 1 the form, loaded on the first resume, would show now
    }

    @Test
    public void screenRotateLetsMainActivityFollowTheSensorOnItsNextResume() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());

        // commit() writes synchronously, so the resume below already sees screen_rotate.
        PreferenceManager.getDefaultSharedPreferences(controller.get()).edit().putBoolean("screen_rotate", true).commit();
        controller.pause().resume();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, controller.get().getRequestedOrientation());
    }

    private static PreferenceFragment fragment(SettingsActivity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }
}
