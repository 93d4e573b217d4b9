/*
 * Runs the app's main screen: a ViewPager whose first page is a set-top box remote and whose
 * second page is a TV remote, present only when IrTransmitter reports an IR emitter. The activity
 * also loads a banner ad and shows a consent form on each resume until the stored key_gdpr flag is
 * 1. It also schedules a rate prompt and sets screen orientation from preferences. RemoteFragment
 * maps each button to a pair of codes: a comma-separated triple for RemoteKeySender over the
 * network and a string for IrTransmitter. The usewifi preference, read in onResume, decides which
 * one sendCommand uses. Held buttons repeat through a Timer, and interstitial ads are rationed by
 * an hour stamp stored under sp_date2.
 */
package org.melnotra.irremotemag250trial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.vorlonsoft.android.rate.AppRate;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own ViewPager listener, registered in onCreate; onPageSelected keeps isTvPage and
 * the action bar title in step with the visible page.
 */
public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

  private MainPagerAdapter pagerAdapter;
  private ViewPager viewPager;
  /**
   * True while page 1 is showing; the swipe menu item reads it to jump to the other page.
   */
  private Boolean isTvPage = false;
  /**
   * Set once in onCreate from the IR check; decides the page count in MainPagerAdapter and whether
   * the swipe menu item is visible.
   */
  private Boolean hasTv = false;

  /**
   * Default shared preferences, assigned at the end of onCreate; onResume, the menu handler,
   * getItem and the save helpers read or write through it.
   */
  SharedPreferences prefs;
  /**
   * Banner height in pixels, filled in when a banner loads and used as the pager's bottom margin.
   */
  int adHeight;
  /**
   * Cleared in onPause and set in onResume so the consent listener knows whether it may show the
   * form right away.
   */
  boolean isResumed = true;

  /**
   * True between the form finishing loading and being opened, meaning consentForm holds a loaded
   * form that has not been shown yet.
   */
  Boolean consentReady = false;
  /**
   * Latest form built by showConsentForm; onResume calls show() on it only while consentReady is
   * true.
   */
  ConsentForm consentForm;

  /**
   * Writes one int preference; apply() updates the in-memory value at once and persists it in the
   * background, so a following getInt already sees the new value.
   */
  private void saveIntPref(String key, Integer value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt(key, value);
    editor.apply();
  }

  /**
   * Boolean counterpart of saveIntPref, used to flip the oldlayout flag.
   */
  private void saveBooleanPref(String key, Boolean value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  /**
   * Builds and loads a new consent form. The listener sets consentReady true in
   * onConsentFormLoaded(), which shows the form while the activity is resumed, and false in
   * onConsentFormOpened(), and onResume reuses this form while it is true.
   */
  private void showConsentForm() {
    // If the URL string were malformed, the stack trace is printed and privacyUrl stays null when
    // it is passed to the builder below.
    URL privacyUrl = null;
    try {
      privacyUrl = new URL("http://developer.example/privacy_policy.html");
    }
    catch (MalformedURLException e) {
      e.printStackTrace();
    }

    // A new form and listener are made on every call, replacing the reference in consentForm; the
    // listener reads that field when it runs, so it acts on the newest form.
    consentForm = new ConsentForm.Builder(this, privacyUrl).withListener(new ConsentFormListener() {

      @Override
      public void onConsentFormLoaded() {
        consentReady = true;
        // Shown at once while the activity is in front; otherwise the next onResume shows it.
        if (isResumed) consentForm.show();
      }

      @Override
      public void onConsentFormError(String error) {
        Log.d("DEBUG", "Form error: " + error);
      }

      @Override
      public void onConsentFormOpened() {
        consentReady = false;
      }

      @Override
      public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
        // The ad-free choice opens the store listing and does not set key_gdpr, so onResume offers
        // the form again on the next resume.
        if (userPrefersAdFree) {
          try {
            // The market: scheme is tried first; when no installed app handles it, startActivity
            // throws ActivityNotFoundException and the web listing opens instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                          Uri.parse("market://details?id=org.example.irremotemag250")));
          } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                          Uri.parse("https://play.google.com/store/apps/details?id=org.example.irremotemag250")));
          }
        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
          // Setting key_gdpr to 1 stops onResume from building or showing any further consent
          // form.
          saveIntPref("key_gdpr", 1);
          Bundle extras = new Bundle();
          extras.putString("npa", "1");
          // The banner loads again, now without personalised ads.
          ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
        }
        else if (consentStatus == ConsentStatus.PERSONALIZED) {
          // Personalized consent keeps the banner request made in onCreate as it is; only the flag
          // is stored.
          saveIntPref("key_gdpr", 1);
        }
      }

      }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().withAdFreeOption().build();
    // Loading is asynchronous; nothing is shown until onConsentFormLoaded runs.
    consentForm.load();
  }

  // requests a consent info update; the result is only logged
  public void loadConsentInfo() {
    ConsentInformation consentInformation = ConsentInformation.getInstance(this);
    String[] publisherIds = {"pub-0000000000000000"};
    // The callbacks only write to the log; the returned status is not stored, and onResume decides
    // on the form from key_gdpr alone.
    consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

      @Override
      public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        Log.d("DEBUG", "Consent success: " + consentStatus.name());
      }

      @Override
      public void onFailedToUpdateConsentInfo(String errorDescription) {
        Log.d("DEBUG", "Consent fail");
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // A short-lived transmitter used only to test for an IR emitter; RemoteFragment makes its own.
    IrTransmitter irRemote = new IrTransmitter(this);
    hasTv = irRemote.isIrAvailable();

    // The adapter is an inner class that reads hasTv and prefs from this activity, and hasTv is
    // set above before the adapter is attached.
    pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
    viewPager = (ViewPager) findViewById(R.id.container);
    viewPager.setAdapter(pagerAdapter);
    // Registers the activity itself, so onPageSelected below receives page changes.
    viewPager.addOnPageChangeListener(this);

    // The app id comes from a string resource; the banner request follows on the next lines.
    MobileAds.initialize(this, this.getResources().getString(R.string.app_id));
    AdView adBanner = (AdView) findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    adBanner.loadAd(adRequest);

    // The listener is attached after loadAd was called; its only job is to resize the pager when a
    // banner arrives.
    adBanner.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        // The smart banner height depends on the device screen, so it is measured from this
        // activity's context when the ad loads.
        adHeight = AdSize.SMART_BANNER.getHeightInPixels(MainActivity.this);
        // Fresh WRAP_CONTENT params replace the pager's layout params only when the height is
        // positive; a zero height leaves the layout untouched.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.WRAP_CONTENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        if (adHeight > 0) {
          // Example: a banner 50 pixels high gives the pager a 50-pixel bottom margin, leaving
          // that strip free below it.
          params.setMargins(0, 0, 0, adHeight);
          viewPager.setLayoutParams(params);
        }
      }
    });

    // Assigned last in onCreate; onResume reads it once the activity resumes.
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_main, menu);
    MenuItem swipeItem = menu.findItem(R.id.action_swipe);
    // With no IR emitter the pager has a single page, so the swipe item would have nowhere to go
    // and is hidden.
    if (!hasTv) {
      swipeItem.setVisible(false);
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_settings) {
        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
        startActivity(intent);
        return true;
    }
    else if (id == R.id.action_swipe) {
      // isTvPage comes from onPageSelected, so the item toggles between page 0 and page 1; page 1
      // exists only when hasTv is true, and hasTv also controls the item's visibility.
      if (isTvPage) {
        viewPager.setCurrentItem(0);
      } else {
        viewPager.setCurrentItem(1);
      }
    }
    else if (id == R.id.action_layout) {
      // Flips oldlayout, which getItem and RemoteFragment.onResume read to choose OldStbFragment
      // over RemoteFragment.
      saveBooleanPref("oldlayout", !prefs.getBoolean("oldlayout", false));
      Toast.makeText(this, this.getResources().getString(R.string.oldlayout_toast), Toast.LENGTH_LONG).show();
      Intent intent = new Intent(MainActivity.this, SplashActivity.class);
      // CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity instance in the task and drops
      // the activities above it; finish() then closes this screen so the next one is built with
      // the new layout choice.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      startActivity(intent);
      this.finish();
    }
    // The swipe and layout branches fall through to the superclass result instead of returning
    // true.
    return super.onOptionsItemSelected(item);
  }

  // Page change listeners - set title per page
  @Override
  public void onPageScrolled(int position, float offset, int offsetPx) {
    }

  @Override
  public void onPageSelected(int position) {
    // Position 0 is the set-top remote; any other position is the TV page, which only exists when
    // hasTv is true.
    if (position == 0){
      isTvPage = false;
      getSupportActionBar().setTitle(R.string.app_name);
    }
    else {
      isTvPage = true;
      getSupportActionBar().setTitle(R.string.tv_remote);
    }
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPause() {
    super.onPause();
    // Read by onConsentFormLoaded: a form that loads while the activity is paused waits for the
    // next onResume.
    isResumed = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    isResumed = true;

    // A consent info update is requested on every resume, but its result is only logged.
    loadConsentInfo();
    // Until key_gdpr is 1, the form is offered on every resume. Example: a first launch reads 0
    // and builds a form; after the user picks non-personalized or personalized ads, 1 is stored
    // and later resumes skip this block.
    if (prefs.getInt("key_gdpr", 0) != 1) {
      // A form that loaded while the activity was paused is reused here instead of building
      // another.
      if (consentReady) {
        consentForm.show();
      } else {
        // Otherwise a new form is built and loaded; it shows itself from onConsentFormLoaded if
        // the activity is still resumed.
        showConsentForm();
      }
    }

    // Rate prompt thresholds are passed as bytes: 5 install days, 10 launches, a reminder interval
    // of 3 and 5 reminder launches. monitor() runs on each resume, before the check on the next
    // call.
    AppRate.with(this)
        .setInstallDays((byte) 5)
        .setLaunchTimes((byte) 10)
        .setRemindInterval((byte) 3)
        .setRemindLaunchesNumber((byte) 5)
        .monitor();
    // The dialog appears only when the library finds the configured conditions met; otherwise this
    // call shows nothing.
    AppRate.showRateDialogIfMeetsConditions(this);

    // Allow screen rotation if preference enabled
    if (prefs.getBoolean("screen_rotate", false)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    } else {
      // screen_rotate defaults to false, so portrait is locked unless the preference is enabled;
      // applying it on each resume lets a change made in settings take effect on return.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
  }
  /**
   * Pager adapter that returns the fragment for each page.
   */
  public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    /**
     * One page without an IR emitter and two with one, so only positions 0 and 1 reach getItem.
     */
    @Override
    public int getCount() {
      if (hasTv) {
        return 2;
      }
      return 1;

    }

    /**
     * FragmentPagerAdapter calls this only when no fragment for the position exists in the
     * fragment manager yet, so the oldlayout choice is made once for each page it creates.
     */
    @Override
    public Fragment getItem(int position) {
      switch (position) {
        case 0:
          if (prefs.getBoolean("oldlayout", false)) {
            // oldlayout, toggled from the menu, swaps the first page for OldStbFragment.
            return OldStbFragment.newInstance();
          }
          else return new RemoteFragment();
        case 1:
          return TvRemoteFragment.newInstance();
      }
      // Reached only for positions other than 0 and 1, which getCount rules out.
      return null;
    }
  }


  // Remote Fragment
  public static class RemoteFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Button fields filled by bindButtons; some may be null when the inflated layout lacks their
     * ids, and setClickListeners allows for this.
     */
    private ImageButton powerButton;
    private ImageButton muteButton;
    private ImageButton audioButton;
    private ImageButton setupButton;
    private Button redButton;
    private Button greenButton;
    private Button yellowButton;
    private Button blueButton;
    private Button menuButton;
    private ImageButton upButton;
    private Button backButton;
    private ImageButton leftButton;
    private Button okButton;
    private ImageButton rightButton;
    private Button exitButton;
    private ImageButton downButton;
    private Button infoButton;
    private Button chPlusButton;
    private ImageButton pageUpButton;
    private Button volPlusButton;
    private Button chMinusButton;
    private ImageButton pageDownButton;
    private Button volMinusButton;
    private ImageButton keyboardButton;
    private ImageButton dialpadButton;
    private ImageButton appsButton;
    private ImageButton rewindButton;
    private ImageButton fastForwardButton;
    private ImageButton playButton;
    private ImageButton stopButton;
    private ImageButton epgButton;
    private ImageButton reloadButton;
    private ImageButton resizeButton;
    private Button digit1Button;
    private Button digit2Button;
    private Button digit3Button;
    private Button digit4Button;
    private Button digit5Button;
    private Button digit6Button;
    private Button digit7Button;
    private Button digit8Button;
    private Button digit9Button;
    private Button digit0Button;
    private Button appButton;
    private Button tvButton;
    /**
     * The inflated fragment_main view; bindButtons looks up every button inside it.
     */
    View rootView;

    /**
     * stbPassword, activePort and activeIp are read in onResume and passed to the RemoteKeySender
     * built there.
     */
    String stbPassword;
    String activePort;
    String activeIp;
    /**
     * Codes of the last touched button, set in onTouch and read by the repeat task on the Timer
     * thread as well as on release.
     */
    String pendingKeyCode;
    String pendingIrCode;
    /**
     * Width of the pressed dialpad or apps button, handed to the dialog that button opens.
     */
    int buttonWidth;
    /**
     * Starts true but is replaced in onResume by the usewifi preference, whose default is false;
     * sendCommand and the keyboard button branch on it.
     */
    private Boolean useWifi = true;

    SharedPreferences prefs;
    /**
     * Rebuilt in every onResume from the stored address, port and password.
     */
    RemoteKeySender netRemote;
    IrTransmitter irRemote;

    /**
     * Kept so the dialog's own button can cancel it.
     */
    AlertDialog alertDialog;
    /**
     * A new interstitial is made in each onResume by initAds and loaded only if the hour gate
     * allows it.
     */
    InterstitialAd interstitialAd;
    /**
     * Current time as a yyyyMMddHH number, set in initAds and used as the base for sp_date2.
     */
    int dateHour;
    /**
     * Cleared in onPause, so showConnectionDialog skips the interstitial while the fragment is not
     * resumed; the dialpad and apps buttons do not check it.
     */
    boolean adReady = true;

    // time interval button pressed
    Timer repeatTimer;
    /**
     * The task scheduled by repeatTimer; it resends the pending codes while a button is held.
     */
    TimerTask repeatTask;

    /**
     * Same helper as in MainActivity, but bound to this fragment's prefs, which onCreateView must
     * have set.
     */
    private void saveIntPref(String key, Integer value) {
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt(key, value);
      editor.apply();
    }

    /**
     * Picks the channel by useWifi: network mode parses wcode, and IR mode sends ircode unchanged.
     * Each caller therefore passes both forms of the same key.
     */
    private void sendCommand(String wcode, String ircode) {
      if (useWifi) {
        // wcode must hold at least three comma-separated integers. Example: "16777219,0,8" splits
        // into 16777219, 0 and 8, the three arguments of sendKeyPress. Fewer parts throw
        // ArrayIndexOutOfBoundsException, and a non-number part throws NumberFormatException.
        String[] cmdString = wcode.split(",");
        netRemote.sendKeyPress(Integer.parseInt(cmdString[0]),
                               Integer.parseInt(cmdString[1]),
                               Integer.parseInt(cmdString[2]));
      } else {
        // In IR mode the network triple is ignored; callers that pass an empty IR string, like the
        // keyboard dialog, hand that empty string to transmit.
        irRemote.transmit(ircode);
      }
    }

    /**
     * Shown when there is no IR emitter and network mode is off, and its button leads to
     * SettingsActivity. An interstitial comes first only when the interstitial's isLoaded() check
     * and adReady both hold. adReady is true after onResume() and false after onPause(). In that case
     * SettingsActivity is started from the ad's listener so that it follows the ad. Otherwise it
     * starts at once.
     */
    private void showConnectionDialog() {
      // A new dialog is built on every call, and alertDialog is pointed at the newest one, which
      // its positive button cancels.
      AlertDialog.Builder noIrBuilder = new AlertDialog.Builder(getActivity());
      noIrBuilder.setTitle(getResources().getString(R.string.noir_title));
      noIrBuilder.setMessage(getResources().getString(R.string.noir_message));
      noIrBuilder.setPositiveButton(getResources().getString(R.string.goto_discovery), new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          // hide the irRemote missing dialog
          alertDialog.cancel();
          // Both checks must hold; isLoaded() is false when initAds skipped loading because of the
          // hour gate.
          if (interstitialAd.isLoaded() && adReady) {
            // record current time so ad frequency enforcement works
            saveIntPref("sp_date2", dateHour + 8);
            interstitialAd.show();
            // Settings opens only from onAdClosed, so the user reaches it after dismissing the ad.
            interstitialAd.setAdListener(new AdListener() {
              @Override
              public void onAdClosed() {
                Intent i = new Intent(getActivity().getBaseContext(), SettingsActivity.class);
                startActivity(i);
              }
            });
          } else {
            // Without a ready ad, settings opens straight away.
            Intent i = new Intent(getActivity().getBaseContext(), SettingsActivity.class);
            startActivity(i);
          }
        }
      });

      alertDialog = noIrBuilder.create();
      alertDialog.show();
    }

    /**
     * Looks up every button in rootView, so it must run after the inflate in onCreateView;
     * findViewById returns null for an id missing from the layout.
     */
    private void bindButtons() {

      // These first lookups are used without null checks in setClickListeners, so fragment_main
      // must contain all of them.
      powerButton = (ImageButton) rootView.findViewById(R.id.btnPower);
      muteButton = (ImageButton) rootView.findViewById(R.id.btnMute);
      audioButton = (ImageButton) rootView.findViewById(R.id.btnAudio);
      setupButton = (ImageButton) rootView.findViewById(R.id.btnSetup);
      redButton = (Button) rootView.findViewById(R.id.btnRed);
      greenButton = (Button) rootView.findViewById(R.id.btnGreen);
      yellowButton = (Button) rootView.findViewById(R.id.btnYellow);
      blueButton = (Button) rootView.findViewById(R.id.btnBlue);
      menuButton = (Button) rootView.findViewById(R.id.btnMenu);
      upButton = (ImageButton) rootView.findViewById(R.id.btnUp);
      backButton = (Button) rootView.findViewById(R.id.btnBack);
      leftButton = (ImageButton) rootView.findViewById(R.id.btnLeft);
      okButton = (Button) rootView.findViewById(R.id.btnOk);
      rightButton = (ImageButton) rootView.findViewById(R.id.btnRight);
      exitButton = (Button) rootView.findViewById(R.id.btnExit);
      downButton = (ImageButton) rootView.findViewById(R.id.btnDown);
      infoButton = (Button) rootView.findViewById(R.id.btnInfo);
      chPlusButton = (Button) rootView.findViewById(R.id.btnChplus);
      pageUpButton = (ImageButton) rootView.findViewById(R.id.btnPageup);
      volPlusButton = (Button) rootView.findViewById(R.id.btnVolplus);
      chMinusButton = (Button) rootView.findViewById(R.id.btnChminus);
      pageDownButton = (ImageButton) rootView.findViewById(R.id.btnPagedown);
      volMinusButton = (Button) rootView.findViewById(R.id.btnVolminus);
      keyboardButton = (ImageButton) rootView.findViewById(R.id.btnKeyboard);
      dialpadButton = (ImageButton) rootView.findViewById(R.id.btnDialpad);
      appsButton = (ImageButton) rootView.findViewById(R.id.btnApps);
      // image buttons for seek and playback options
      rewindButton = (ImageButton) rootView.findViewById(R.id.btnRew);
      fastForwardButton = (ImageButton) rootView.findViewById(R.id.btnFfwd);
      playButton = (ImageButton) rootView.findViewById(R.id.btnPlay);
      stopButton = (ImageButton) rootView.findViewById(R.id.btnStop);
      epgButton = (ImageButton) rootView.findViewById(R.id.btnEpg);

      reloadButton = (ImageButton) rootView.findViewById(R.id.btnReload);
      resizeButton = (ImageButton) rootView.findViewById(R.id.btnResize);
      digit0Button = (Button) rootView.findViewById(R.id.btn0);
      digit1Button = (Button) rootView.findViewById(R.id.btn1);
      digit2Button = (Button) rootView.findViewById(R.id.btn2);
      digit3Button = (Button) rootView.findViewById(R.id.btn3);
      digit4Button = (Button) rootView.findViewById(R.id.btn4);
      digit5Button = (Button) rootView.findViewById(R.id.btn5);
      digit6Button = (Button) rootView.findViewById(R.id.btn6);
      digit7Button = (Button) rootView.findViewById(R.id.btn7);
      digit8Button = (Button) rootView.findViewById(R.id.btn8);
      digit9Button = (Button) rootView.findViewById(R.id.btn9);
      appButton = (Button) rootView.findViewById(R.id.btnApp);
      tvButton = (Button) rootView.findViewById(R.id.btnTv);
    }

    /**
     * Must run after bindButtons. Buttons given a touch listener repeat while held through
     * onTouch: the arrows, the channel, page and volume keys, rewind and fast forward. The rest
     * fire once through onClick.
     */
    private void setClickListeners() {
      powerButton.setOnClickListener(this);
      muteButton.setOnClickListener(this);
      audioButton.setOnClickListener(this);
      setupButton.setOnClickListener(this);
      redButton.setOnClickListener(this);
      greenButton.setOnClickListener(this);
      yellowButton.setOnClickListener(this);
      blueButton.setOnClickListener(this);
      menuButton.setOnClickListener(this);
      // Example: holding Up sends nothing on the touch itself, then one command after 500 ms and
      // another every 300 ms, plus one on release.
      upButton.setOnTouchListener(this);
      backButton.setOnClickListener(this);
      leftButton.setOnTouchListener(this);
      okButton.setOnClickListener(this);
      rightButton.setOnTouchListener(this);
      exitButton.setOnClickListener(this);
      downButton.setOnTouchListener(this);
      infoButton.setOnClickListener(this);
      chPlusButton.setOnTouchListener(this);
      pageUpButton.setOnTouchListener(this);
      volPlusButton.setOnTouchListener(this);
      chMinusButton.setOnTouchListener(this);
      pageDownButton.setOnTouchListener(this);
      volMinusButton.setOnTouchListener(this);
      keyboardButton.setOnClickListener(this);
      dialpadButton.setOnClickListener(this);
      appsButton.setOnClickListener(this);

      // these buttons are not present in every layout
      if (digit0Button != null) {digit0Button.setOnClickListener(this);}
      if (digit1Button != null) {digit1Button.setOnClickListener(this);}
      if (digit2Button != null) {digit2Button.setOnClickListener(this);}
      if (digit3Button != null) {digit3Button.setOnClickListener(this);}
      if (digit4Button != null) {digit4Button.setOnClickListener(this);}
      if (digit5Button != null) {digit5Button.setOnClickListener(this);}
      if (digit6Button != null) {digit6Button.setOnClickListener(this);}
      if (digit7Button != null) {digit7Button.setOnClickListener(this);}
      if (digit8Button != null) {digit8Button.setOnClickListener(this);}
      if (digit9Button != null) {digit9Button.setOnClickListener(this);}
      if (appButton != null) {appButton.setOnClickListener(this);}
      if (tvButton != null) {tvButton.setOnClickListener(this);}
      if (resizeButton != null) {resizeButton.setOnClickListener(this);}
      if (reloadButton != null) {reloadButton.setOnClickListener(this);}
      if (rewindButton != null) {rewindButton.setOnTouchListener(this);}
      if (fastForwardButton != null) {fastForwardButton.setOnTouchListener(this);}
      if (playButton != null) {playButton.setOnClickListener(this);}
      if (stopButton != null) {stopButton.setOnClickListener(this);}
      if (epgButton != null) {epgButton.setOnClickListener(this);}
    }

    /**
     * Creates a new interstitial on every call, so one loaded earlier is dropped when onResume
     * runs again.
     */
    private void initAds() {
      interstitialAd = new InterstitialAd(getActivity());
      interstitialAd.setAdUnitId(getResources().getString(R.string.fullscreen_ad_id));
      AdRequest adRequest = new AdRequest.Builder().build();

      // record current time so ad frequency enforcement works
      dateHour = Integer.parseInt(new SimpleDateFormat("yyyyMMddHH").format(new Date()));

      // check last ad display time
      if (prefs.getInt("sp_date2", 0) < dateHour) {
        // Loads only when the stored stamp is below the current hour stamp; sp_date2 defaults to
        // 0, so the first run loads. After an ad shows, dateHour + 8 is saved. An hour ending in
        // 10 stores a stamp ending in 18, and no ad loads until the clock passes it. An hour
        // ending in 20 stores 28, which only a later day's stamps exceed.
        interstitialAd.loadAd(adRequest);
      }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public RemoteFragment() {
    }

    /**
     * Opens a text dialog whose edits are forwarded key by key through sendCommand; only the
     * network-mode branch of the keyboard button reaches it.
     */
    private void showKeyboardDialog() {
      // Inflated with a null parent because the dialog supplies the window.
      View keyboardView = getActivity().getLayoutInflater().inflate(R.layout.dialog_keyboard, null);
      AlertDialog.Builder keyboardBuilder = new AlertDialog.Builder(getActivity());
      keyboardBuilder.setView(keyboardView);

      EditText keyboardText = (EditText) keyboardView.findViewById(R.id.editText);
      keyboardText.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          // count - before is the net change of the replaced span: positive for added characters
          // and negative for deleted ones. It is zero when a span is replaced by one of equal
          // length, which sends nothing.
          int diff = count - before;
          if (diff > 0) {
            // The new character sits right after the old span. Example: an input method turning a
            // composed "ab" into "abc" at start 0 reports before 2 and count 3. charAt(2) is 'c',
            // and its char value 99 goes out as "0,0,99". When several characters arrive at once,
            // only this first new one is sent.
            int keyCode = s.charAt(start + before);
            String wifiCmd = "0,0," + keyCode;
            sendCommand(wifiCmd, "");
          } else if (diff < 0) {
            // Any deletion, of one character or many, sends a single triple, the same one the Back
            // button uses.
            String wifiCmd = "16777219,0,8";
            sendCommand(wifiCmd, "");
          }
        }
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {}
      });

      keyboardBuilder.setTitle(getResources().getString(R.string.text));
      // The empty listener still lets the button close the dialog, since AlertDialog dismisses
      // itself after a button click.
      keyboardBuilder.setPositiveButton(getResources().getString(R.string.hide), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {}});
      Dialog keyboardDialog = keyboardBuilder.create();
      // Asks for the soft keyboard to be shown as soon as the dialog appears, so typing can start
      // at once.
      keyboardDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      keyboardDialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment framework adds the returned view to the
      // container itself.
      rootView = inflater.inflate(R.layout.fragment_main, container, false);

      // bindButtons fills the fields that setClickListeners then uses, so the order matters.
      bindButtons();
      setClickListeners();

      // prefs must be set before the usewifi check below and before onResume reads it.
      prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
      // Built on each view creation; onClick uses it for the IR check, and sendCommand uses it to
      // transmit.
      irRemote = new IrTransmitter(getActivity());

      // The connection dialog appears only when there is no IR emitter and network mode is off.
      if (!irRemote.isIrAvailable()) {
        if (!prefs.getBoolean("usewifi", false)) {
          showConnectionDialog();
        }
      }

      return rootView;
    }

    /**
     * Repeats the IR and network check from onCreateView on every click, so the connection dialog
     * comes back on each press while neither is available. The press still goes on to sendCommand
     * below, by IR.
     */
    @Override
    public void onClick(View v) {
      if (!irRemote.isIrAvailable()) {
        if (!prefs.getBoolean("usewifi", false)) {
          showConnectionDialog();
        }
      }

      String keyCode;
      String irCode;
      // Each case pairs a network triple with an IR string for the same key, and sendCommand at
      // the end picks one. Cases that open a dialog or send on their own return early.
      switch(v.getId())
      {
        case R.id.btnPower:
          keyCode = "85,134217728,117";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0044 0021 0022 0d74";
          break;
        case R.id.btnMute:
          keyCode = "96,134217728,96";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0021 0022 0021 0022 0d74";
          break;
        case R.id.btnAudio:
          keyCode = "71,134217728,0";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0021 0022 0021 0022 0043 0022 0021 0022 0d53";
          break;
        case R.id.btnSetup:
          keyCode = "16777272,67108864,120";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0043 0022 0021 0022 0d53";
          break;
        case R.id.btnRed:
          keyCode = "16777264,67108864,112";
          irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0043 0044 0d74";
          break;
        case R.id.btnGreen:
          keyCode = "16777265,67108864,113";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0021 0022 0043 0022 0d53";
          break;
        case R.id.btnYellow:
          keyCode = "16777266,67108864,114";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0d53";
          break;
        case R.id.btnBlue:
          keyCode = "16777267,67108864,115";
          irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0043 0044 0d74";
          break;
        case R.id.btnMenu:
          keyCode = "16777274,67108864,122";
          irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0043 0044 0d74";
          break;
        case R.id.btnUp:
          keyCode = "16777235,0,38";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0044 0043 0022 0d53";
          break;
        case R.id.btnRight:
          keyCode = "16777236,0,39";
          irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0044 0043 0022 0021 0022 0d53";
          break;
        case R.id.btnLeft:
          keyCode = "16777234,0,37";
          irCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0d53";
          break;
        case R.id.btnDown:
          keyCode = "16777237,0,40";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0022 0021 0044 0d74";
          break;
        case R.id.btnOk:
          keyCode = "16777220,0,13";
          irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0044 0021 0022 0d74";
          break;
        case R.id.btnBack:
          keyCode = "16777219,0,8";
          irCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0022 0021 0022 0021 0022 0d53";
          break;
        case R.id.btnChplus:
          keyCode = "16777217,0,9";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0044 0021 0022 0d74";
          break;
        case R.id.btnPageup:
          keyCode = "16777238,67108864,33";
          irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0044 0021 0022 0d74";
          break;
        case R.id.btnVolplus:
          keyCode = "43,0,43";
          irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0043 0044 0d74";
          break;
        case R.id.btnChminus:
          keyCode = "16777217,33554432,9";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0021 0022 0043 0022 0d53";
          break;
        case R.id.btnPagedown:
          keyCode = "16777239,67108864,34";
          irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0044 0043 0022 0d53";
          break;
        case R.id.btnVolminus:
          keyCode = "45,0,45";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0043 0022 0021 0022 0d53";
          break;
        case R.id.btnKeyboard:
          // The text keyboard needs the network link, so in IR mode this key transmits a single
          // fixed IR code instead and skips sendCommand.
          if (useWifi) {
            showKeyboardDialog();
            return;
          } else {
            irRemote.transmit("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0021 0044 0021 0022 0021 0022 0d74");
            return;
          }
        case R.id.btnDialpad:
          buttonWidth = v.getWidth();
          // Here the interstitial shows whenever it is loaded, without the adReady check, and the
          // dialpad dialog is shown right after without waiting for the ad to close.
          if (interstitialAd.isLoaded()) {
            // record current time so ad frequency enforcement works
            saveIntPref("sp_date2", dateHour + 8);
            interstitialAd.show();
          }
          // The dialog is sized from the pressed button's width read above.
          DialogFragment frag = DialpadFragment.newInstance(buttonWidth);
          frag.show(getFragmentManager(), "");
          return;
        case R.id.btnApps:
          buttonWidth = v.getWidth();
          // Same ad rule and flow as the dialpad button, opening the apps dialog instead.
          if (interstitialAd.isLoaded()) {
            // record current time so ad frequency enforcement works
            saveIntPref("sp_date2", dateHour + 8);
            interstitialAd.show();
          }
          DialogFragment frag2 = AppsFragment.newInstance(buttonWidth);
          frag2.show(getFragmentManager(), "");
          return;
        case R.id.btnReload:
          keyCode = "16777268,0,116";
          irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0022 0021 0044 0d74";
          break;
        case R.id.btnResize:
          keyCode = "16777269,67108864,117";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0022 0021 0022 0021 0022 0d53";
          break;
        case R.id.btnEpg:
          keyCode = "16777271,67108864,119";
          irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0043 0022 0021 0044 0d74";
          break;
        case R.id.btnPlay:
          keyCode = "82,134217728,114";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0043 0022 0021 0022 0d53";
          break;
        case R.id.btnStop:
          keyCode = "83,134217728,115";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0021 0044 0021 0022 0043 0022 0d53";
          break;
        case R.id.btnTv:
          keyCode = "16777273,67108864,121";
          irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0043 0044 0043 0022 0d53";
          break;
        case R.id.btnExit:
          keyCode = "16777216,0,27";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0044 0043 0022 0d53";
          break;
        case R.id.btnInfo:
          keyCode = "89,134217728,121";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0d53";
          break;
        case R.id.btn1:
          keyCode = "49,0,49";
          irCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0043 0022 0d53";
          break;
        case R.id.btn2:
          keyCode = "50,0,50";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0043 0044 0d74";
          break;
        case R.id.btn3:
          keyCode = "51,0,51";
          irCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0043 0022 0021 0022 0d53";
          break;
        case R.id.btn4:
          keyCode = "52,0,52";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0044 0021 0022 0d74";
          break;
        case R.id.btn5:
          keyCode = "53,0,53";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0044 0043 0022 0d53";
          break;
        case R.id.btn6:
          keyCode = "54,0,54";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0022 0021 0044 0d74";
          break;
        case R.id.btn7:
          keyCode = "55,0,55";
          irCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0022 0021 0022 0021 0022 0d53";
          break;
        case R.id.btn8:
          keyCode = "56,0,56";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0021 0022 0021 0022 0d74";
          break;
        case R.id.btn9:
          keyCode = "57,0,57";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0021 0022 0043 0022 0d53";
          break;
        case R.id.btn0:
          keyCode = "48,0,48";
          irCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0d74";
          break;
        case R.id.btnApp:
          keyCode = "16777275,67108864,123";
          irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0d74";
          break;
        // Unknown view ids send nothing.
        default:
          return;
      }
      // Reached only by the cases that set both codes and break.
      sendCommand(keyCode, irCode);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      // First records which key was touched, then acts on the touch phase; a view id not listed
      // keeps the pending codes from the previous touch.
      switch(v.getId())
      {
        case R.id.btnPower:
          pendingKeyCode = "85,134217728,117";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0044 0021 0022 0d74";
          break;
        case R.id.btnMute:
          pendingKeyCode = "96,134217728,96";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0021 0022 0021 0022 0d74";
          break;
        case R.id.btnAudio:
          pendingKeyCode = "71,134217728,0";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0021 0022 0021 0022 0043 0022 0021 0022 0d53";
          break;
        case R.id.btnSetup:
          pendingKeyCode = "16777272,67108864,120";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0043 0022 0021 0022 0d53";
          break;
        case R.id.btnRed:
          pendingKeyCode = "16777264,67108864,112";
          pendingIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0043 0044 0d74";
          break;
        case R.id.btnGreen:
          pendingKeyCode = "16777265,67108864,113";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0021 0022 0043 0022 0d53";
          break;
        case R.id.btnYellow:
          pendingKeyCode = "16777266,67108864,114";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0d53";
          break;
        case R.id.btnBlue:
          pendingKeyCode = "16777267,67108864,115";
          pendingIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0043 0044 0d74";
          break;
        case R.id.btnMenu:
          pendingKeyCode = "16777274,67108864,122";
          pendingIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0043 0044 0d74";
          break;
        case R.id.btnUp:
          pendingKeyCode = "16777235,0,38";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0044 0043 0022 0d53";
          break;
        case R.id.btnRight:
          pendingKeyCode = "16777236,0,39";
          pendingIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0044 0043 0022 0021 0022 0d53";
          break;
        case R.id.btnLeft:
          pendingKeyCode = "16777234,0,37";
          pendingIrCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0d53";
          break;
        case R.id.btnDown:
          pendingKeyCode = "16777237,0,40";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0022 0021 0044 0d74";
          break;
        case R.id.btnOk:
          pendingKeyCode = "16777220,0,13";
          pendingIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0044 0021 0022 0d74";
          break;
        case R.id.btnBack:
          pendingKeyCode = "16777219,0,8";
          pendingIrCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0022 0021 0022 0021 0022 0d53";
          break;
        case R.id.btnChplus:
          pendingKeyCode = "16777217,0,9";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0044 0021 0022 0d74";
          break;
        case R.id.btnPageup:
          pendingKeyCode = "16777238,67108864,33";
          pendingIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0044 0021 0022 0d74";
          break;
        case R.id.btnVolplus:
          pendingKeyCode = "43,0,43";
          pendingIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0043 0044 0d74";
          break;
        case R.id.btnChminus:
          pendingKeyCode = "16777217,33554432,9";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0021 0022 0043 0022 0d53";
          break;
        case R.id.btnPagedown:
          pendingKeyCode = "16777239,67108864,34";
          pendingIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0044 0043 0022 0d53";
          break;
        case R.id.btnVolminus:
          pendingKeyCode = "45,0,45";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0043 0022 0021 0022 0d53";
          break;
        case R.id.btnEpg:
          pendingKeyCode = "16777271,67108864,119";
          pendingIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0043 0022 0021 0044 0d74";
          break;
        case R.id.btnInfo:
          pendingKeyCode = "89,134217728,121";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0d53";
          break;
        case R.id.btnReload:
          pendingKeyCode = "16777268,0,116";
          pendingIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0022 0021 0044 0d74";
          break;
        case R.id.btnResize:
          pendingKeyCode = "16777269,67108864,117";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0022 0021 0022 0021 0022 0d53";
          break;
        case R.id.btnExit:
          pendingKeyCode = "16777216,0,27";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0044 0043 0022 0d53";
          break;
        case R.id.btn1:
          pendingKeyCode = "49,0,49";
          pendingIrCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0043 0022 0d53";
          break;
        case R.id.btn2:
          pendingKeyCode = "50,0,50";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0043 0044 0d74";
          break;
        case R.id.btn3:
          pendingKeyCode = "51,0,51";
          pendingIrCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0043 0022 0021 0022 0d53";
          break;
        case R.id.btn4:
          pendingKeyCode = "52,0,52";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0044 0021 0022 0d74";
          break;
        case R.id.btn5:
          pendingKeyCode = "53,0,53";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0044 0043 0022 0d53";
          break;
        case R.id.btn6:
          pendingKeyCode = "54,0,54";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0022 0021 0044 0d74";
          break;
        case R.id.btn7:
          pendingKeyCode = "55,0,55";
          pendingIrCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0022 0021 0022 0021 0022 0d53";
          break;
        case R.id.btn8:
          pendingKeyCode = "56,0,56";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0021 0022 0021 0022 0d74";
          break;
        case R.id.btn9:
          pendingKeyCode = "57,0,57";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0021 0022 0043 0022 0d53";
          break;
        case R.id.btn0:
          pendingKeyCode = "48,0,48";
          pendingIrCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0d74";
          break;
        case R.id.btnApp:
          pendingKeyCode = "16777275,67108864,123";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0d74";
          break;
        case R.id.btnRew:
          pendingKeyCode = "66,134217728,98";
          pendingIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0022 0021 0044 0d74";
          break;
        case R.id.btnFfwd:
          pendingKeyCode = "70,134217728,102";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0021 0022 0021 0022 0d74";
          break;
        case R.id.btnPlay:
          pendingKeyCode = "82,134217728,114";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0043 0022 0021 0022 0d53";
          break;
        case R.id.btnStop:
          pendingKeyCode = "83,134217728,115";
          pendingIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0021 0044 0021 0022 0043 0022 0d53";
          break;
        case R.id.btnTv:
          pendingKeyCode = "16777273,67108864,121";
          pendingIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0043 0044 0043 0022 0d53";
          break;
        default:
          break;
      }

      // Only down, up, cancel and button-release change the timer; move events pass through
      // untouched.
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          if (repeatTimer != null) repeatTimer.cancel(); // a key still held stops repeating
          // A new Timer is made for each press, because a cancelled Timer cannot schedule tasks
          // again.
          repeatTimer = new Timer();
          repeatTask = new TimerTask() {
              @Override
              public void run() {
                // Runs on the Timer's background thread, not the UI thread, and reads whatever
                // pending codes are current at that moment.
                sendCommand(pendingKeyCode, pendingIrCode);
              }
            };
          // run after 500ms delay and repeat every 300ms
          repeatTimer.schedule(repeatTask, 500, 300);
          break;
        case MotionEvent.ACTION_UP:
          // cancel() stops further repeats, though a run already in progress finishes. Example: a
          // hold of 1.2 s sends at 500, 800 and 1100 ms, and this release adds a fourth.
          repeatTimer.cancel();
          // always send at least one keypress
          sendCommand(pendingKeyCode, pendingIrCode);
          break;
        case MotionEvent.ACTION_CANCEL:
          // A cancelled gesture, such as a parent view taking over the touch, stops repeating
          // without the final send.
          repeatTimer.cancel();
          break;
        case MotionEvent.ACTION_BUTTON_RELEASE:
          // A mouse or stylus button release also stops the repeats, with no final send.
          repeatTimer.cancel();
          break;
      }
      // must return false for onClick() to be called
      return false;
    }

    // Lifecycle events:
    @Override
    public void onResume() {
        super.onResume();

        // When oldlayout is set, the fragment manager holding this fragment puts OldStbFragment in
        // the container view instead, on the back stack so Back can undo it.
        if (prefs.getBoolean("oldlayout", false)) {
          getFragmentManager().beginTransaction().replace(R.id.container, OldStbFragment.newInstance(), null).addToBackStack(null).commit();
        }

        // Address, port and box name default to empty strings when never set.
        activeIp = prefs.getString("active_ip", "");
        activePort = prefs.getString("active_port", "");
        String activeStbName = prefs.getString("active_stb", "");
        // active_stb holds the name of another preference key, and stbPassword is the value stored
        // under that key.
        stbPassword = prefs.getString(activeStbName, "");

        // A new sender on every resume picks up address, port or password changes made in
        // settings.
        netRemote = new RemoteKeySender(activeIp, stbPassword, activePort);
        // Network mode is off unless the usewifi preference is set, overriding the field's initial
        // true.
        useWifi = prefs.getBoolean("usewifi", false);
        // adReady is set true here and false in onPause(). It controls whether the connection
        // dialog may show an interstitial.
        adReady = true;
        // setup display of admob interstitial
        initAds();
    }

    @Override
    public void onPause() {
        super.onPause();
        adReady = false;
    }
  }
}
