/*
 * Opening screen that either goes straight to MainActivity or, when the oldlayout preference is
 * on, tries to show a full-screen ad first. showSplashAd turns the current time into a yyyyMMddHH
 * integer and requests an ad only when sp_date2 is below it. When the ad loads it stores that
 * integer plus 8 and shows the ad. Closing the ad or failing to load it opens MainActivity, and a
 * 5-second timer opens it as well if nothing else has. onDestroy clears useOldLayout and cancels
 * the timer, so a late ad is not shown and the timer does not open MainActivity again.
 */
package org.melnotra.irremotemag250trial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends android.support.v7.app.AppCompatActivity {

    InterstitialAd fullscreenAd;
    SharedPreferences preferences;
    int currentDateHour;
    Boolean useOldLayout = false;

    Timer adTimer;
    TimerTask adTimerTask;

    // Put Preference
    private void putPreferenceInt(String key, Integer value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void openMainActivity() {
        // finish removes the splash from the back stack, so back from MainActivity does not return
        // here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void showSplashAd() {
        // Interstitial ads
        fullscreenAd = new InterstitialAd(this);
        fullscreenAd.setAdUnitId(getResources().getString(R.string.fullscreen_ad_id));
        AdRequest adRequest = new AdRequest.Builder().build();

        // Get sp_date2 from preferences
        currentDateHour = Integer.parseInt(new SimpleDateFormat("yyyyMMddHH").format(new Date()));
        // Adding 8 only raises the hour digits. At hour 10 the stored value ends in 18, eight
        // hours later the same day. At hour 20 it ends in 28, which every value from the next day
        // already exceeds, so the wait then ends at midnight.
        if (preferences.getInt("sp_date2", 0) < currentDateHour) {
            fullscreenAd.loadAd(adRequest);
            fullscreenAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    openMainActivity();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    openMainActivity();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // useOldLayout is false once onDestroy has run, so an ad that loads after the
                    // splash is gone is neither shown nor counted. Cancelling the timer stops it
                    // from opening MainActivity while the ad is on screen.
                    if (useOldLayout) {
                        adTimer.cancel();
                        // Put sp_date2
                        putPreferenceInt("sp_date2", currentDateHour+8);
                        fullscreenAd.show();
                    }
                }
            });
        }
        else openMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        if (preferences.getBoolean("oldlayout", false)) {
            useOldLayout = true;
            showSplashAd();

            // Set activity timer
            adTimer = new Timer();
            adTimerTask = new TimerTask() {
                @Override
                public void run() {
                    openMainActivity();
                }
            };
            // Fallback after 5000 ms when no ad has been shown; run() executes on the timer's own
            // thread, not the UI thread.
            adTimer.schedule(adTimerTask,5000);
        }
        else {
            openMainActivity();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        useOldLayout = false;
        // adTimer stays null when oldlayout is off, hence the check.
        if (adTimer!=null) adTimer.cancel();
    }
}
