/*
 * Settings screen. The activity hosts a single PreferenceFragment that inflates R.xml.settings and
 * attaches listeners: help opens a video link, turning usewifi on starts DiscoveryActivity, the TV
 * vendor list is filled only when IR hardware is present, request writes an email, and key_gdpr
 * shows an ads consent form. On each resume the fragment asks the consent library for the current
 * consent status and loads a new form. The form's listener sets consentLoaded and enables the GDPR
 * entry once the form is ready. It clears the flag when the form opens and loads the form again
 * after it closes, so it can be shown on the next tap.
 */
package org.melnotra.irremotemag250trial;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.net.MalformedURLException;
import java.net.URL;

public class SettingsActivity extends AppCompatPreferenceActivity {


    /**
     * replace rather than add: when the activity is recreated, the restored fragment is swapped
     * out instead of a second one being stacked on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragment {

        ConsentForm consentForm;
        /**
         * True only between onConsentFormLoaded and onConsentFormOpened; the GDPR click shows the
         * form only in that window and shows a toast otherwise.
         */
        Boolean consentLoaded = false;
        Preference gdprPreference;

        // Load consent form and wait for event
        private void loadConsentForm() {

            URL privacyUrl = null;

            try {
                privacyUrl = new URL("http://appmaker.example/privacy_policy.html");
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            consentForm = new ConsentForm.Builder(getActivity(), privacyUrl)
                    .withListener(new ConsentFormListener() {
                        @Override
                        public void onConsentFormLoaded() {
                            // Consent form loaded successfully.
                            consentLoaded = true;
                            // gdprPreference is set in onCreate, and loading starts from onResume,
                            // which comes later, so it is not null here.
                            gdprPreference.setEnabled(true);
                        }

                        @Override
                        public void onConsentFormOpened() {
                            // The form is no longer ready to be shown.
                            consentLoaded = false;

                        }

                        @Override
                        public void onConsentFormError(String error) {
                            // Consent form error.
                            Log.d("DEBUG", "Form error: " + error);
                        }

                        @Override
                        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                            // Consent form was closed.
                            if (userPrefersAdFree) {
                                // Open the ad-free app in the store.
                                try {
                                    // Tries the store app's market: scheme first; if no app
                                    // handles it, ActivityNotFoundException drops to the web
                                    // address of the same listing.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.melnotra.irremotemag250")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.melnotra.irremotemag250")));
                                }
                            } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                // Request non-personalized ads.
                                Bundle extras = new Bundle();
                                // The extra npa = "1" is what marks an AdMob request as
                                // non-personalized.
                                extras.putString("npa", "1");
                                AdRequest adRequest =
                                        new AdRequest.Builder()
                                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                                .build();
                                // Stores 1 under key_gdpr, through this preference's editor, once
                                // a personalized or non-personalized choice is made; ad-free and
                                // unknown results store nothing.
                                gdprPreference.getEditor().putInt("key_gdpr", 1).apply();
                            } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                                gdprPreference.getEditor().putInt("key_gdpr", 1).apply();
                            }
                            // After being opened the form is no longer ready to show, so it is
                            // loaded again; onConsentFormLoaded then sets consentLoaded back to
                            // true.
                            loadConsentForm(); // Reload the consent form.
                        }
                    })
                    .withPersonalizedAdsOption()
                    .withNonPersonalizedAdsOption()
                    .withAdFreeOption()
                    .build();
            // Loading is asynchronous; the result comes back through onConsentFormLoaded or
            // onConsentFormError.
            consentForm.load();
        }

        /**
         * The result is only logged; nothing in this screen reads the returned status.
         */
        public void requestConsentInfo() {
            String publisherId = "pub-0000000000000000";
            ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
            String[] publisherIds = {publisherId};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // User's consent status successfully updated.
                    Log.d("DEBUG", "Consent success: " + consentStatus.name());
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // User's consent status failed to update.
                    Log.d("DEBUG", "Consent fail");
                }
            });
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.settings);

            // Youtube
            findPreference("help").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.link_to_youtube)));
                    startActivity(intent);
                    return true;
                }
            });

            // Change usewifi
            findPreference("usewifi").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Only switching on starts discovery; switching off is simply saved. Returning
                    // true lets either new value be stored.
                    if ((Boolean)newValue) {
                        Intent intent = new Intent(getActivity(), DiscoveryActivity.class);
                        startActivity(intent);
                    }
                    return true;
                }
            });

            // TV vendors for the IR list, disabled when there is no IR emitter
            final String[] vendors = {"SAMSUNG", "LG", "PANASONIC", "SONY", "TOSHIBA", "HITACHI", "FUJITSU", "JVC", "TCL", "SHARP", "PHILIPS"};
            final IrTransmitter irTransmitter = new IrTransmitter(getActivity());
            ListPreference listPreference = (ListPreference)findPreference("tvvendors");
            // Vendor names serve as both the shown labels and the stored values. Without an IR
            // emitter the list is disabled and keeps whatever entries the XML defines.
            if (irTransmitter.isIrAvailable()) {
                listPreference.setEntries(vendors);
                listPreference.setEntryValues(vendors);
            }
            else {
                listPreference.setEnabled(false);
            }

            // Request a device
            findPreference("request").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // A mailto with no body; the subject is the app name, and the chooser lets the
                    // user pick a mail app.
                    intent.setData(Uri.fromParts("mailto","support@appmaker.example", null));
                    intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    intent = Intent.createChooser(intent, getResources().getString(R.string.send_email));
                    startActivity(intent);
                    return true;
                }
            });

            // GDPR
            gdprPreference = findPreference("key_gdpr");
            gdprPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (consentLoaded) consentForm.show();
                    else Toast.makeText(getActivity(), getResources().getString(R.string.gdpr_toast), Toast.LENGTH_LONG).show();
                    // Returns false, so the click is not reported as handled.
                    return false;
                }
            });

        }

        /**
         * Runs on every return to the screen. The consent info request and the form load start
         * together, and neither waits for the other.
         */
        @Override
        public void onResume() {
            super.onResume();
            requestConsentInfo();
            loadConsentForm();
        }
    }
}
