/*
 * Shows a set-top-box remote control and sends each pressed key one of two ways. In wifi mode a
 * key goes out as three comma-separated integers through RemoteKeySender; otherwise it goes out as
 * a space-separated hex sequence through IrTransmitter. onCreateView builds the views, listeners,
 * preferences and transmitter, and onResume then reads the connection settings, creates stbClient
 * and sets the mode. Plain clicks, the joystick overlay and a text dialog each write the shared
 * currentCode/currentSequence fields and then call sendCommand. Held keys go through onTouch,
 * where a Timer re-sends the same fields on a background thread until release.
 */
package org.melnotra.irremotemag250trial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles plain clicks itself through onClick and held keys through onTouch; the joystick and the
 * keyboard dialog register their own anonymous listeners.
 */
public class OldStbFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Filled by bindViews from the inflated layout, and every one must be non-null before
     * bindClickListeners runs.
     */
    private ImageButton powerButton, muteButton, audioButton, setupButton, pageUpButton, pageDownButton, epgButton, keyboardButton, resizeButton, reloadButton,
            rewButton, ffwdButton, playButton, stopButton;

    /**
     * Same lifecycle as the ImageButton fields above; the casts in bindViews must match the widget
     * types in the layout.
     */
    private Button redButton, greenButton, yellowButton, blueButton, menuButton, backButton, exitButton, infoButton, chPlusButton, volPlusButton, chMinusButton, volMinusButton,
            tvButton, appButton, button1, button2, button3, button4, button5, button6, button7, button8, button9, button0;

    /**
     * Inflated once in onCreateView; every findViewById lookup goes through it, including the one
     * in getPixelColor.
     */
    View rootView;
    /**
     * Receives joystick touches, while the overlay image below is only sampled for colour and
     * never gets a listener.
     */
    ImageView joystickView;
    ImageView joystickOverlayView;

    /**
     * Replaced with a new Timer on each ACTION_DOWN in onTouch and cancelled on release; a
     * cancelled Timer cannot be rescheduled, which is why a fresh one is made each time.
     */
    Timer repeatTimer;
    TimerTask repeatTask;

    // current key code being transmitted
    String currentCode, currentSequence;

    /**
     * Set in onCreateView and read in onResume, so onCreateView must run first or onResume
     * dereferences null.
     */
    SharedPreferences preferences;

    // access point details
    String activeIp;
    /**
     * Read in onResume with "" as the default and handed to RemoteKeySender, as is activeIp.
     */
    String activePort;
    String stbPassword;

    /**
     * Kept in a field so the positive-button listener built before create() can still reach and
     * cancel the dialog.
     */
    AlertDialog noirDialog;

    /**
     * Null until the first onResume, and replaced by a fresh instance on every resume so changed
     * settings take effect.
     */
    RemoteKeySender stbClient;

    /**
     * Created once per view in onCreateView and used both for the availability check there and for
     * every transmit in IR mode.
     */
    IrTransmitter irTransmitter;

    // toggle wifi
    private Boolean useWifi = true;

    /**
     * Only one of the two arguments is used. In wifi mode it is keys and sequence is ignored;
     * otherwise it is sequence and keys is ignored. useWifi starts as true and is only replaced
     * from preferences in onResume().
     */
    private void sendCommand(String keys, String sequence) {
        if (useWifi) {
            // The three parts are parsed and passed in order; for example "16777220,0,13" becomes
            // 16777220, 0 and 13. Fewer than three parts throws ArrayIndexOutOfBoundsException,
            // and a non-numeric part throws NumberFormatException.
            String[] keyparts = keys.split(",");
            stbClient.sendKeyPress(Integer.parseInt(keyparts[0]), Integer.parseInt(keyparts[1]), Integer.parseInt(keyparts[2]));
        }
        else {
            // The sequence string is passed through unchanged, and the keys argument is not parsed
            // at all in this branch.
            irTransmitter.transmit(sequence);
        }
    }

    /**
     * bind click and touch listeners for all buttons
     */
    private void bindClickListeners() {

        // Depends on bindViews having run, since each field is dereferenced here without a null
        // check.
        powerButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        audioButton.setOnClickListener(this);
        setupButton.setOnClickListener(this);

        redButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        yellowButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        infoButton.setOnClickListener(this);

        // Keys that can be held down get a touch listener instead of a click listener, so they
        // route through onTouch and its repeat timer rather than onClick.
        chPlusButton.setOnTouchListener(this);
        pageUpButton.setOnTouchListener(this);
        volPlusButton.setOnTouchListener(this);
        chMinusButton.setOnTouchListener(this);
        pageDownButton.setOnTouchListener(this);
        volMinusButton.setOnTouchListener(this);
        // The keyboard and resize keys are single-shot and use onClick; reload, rewind and
        // fast-forward join the held-down group.
        keyboardButton.setOnClickListener(this);
        resizeButton.setOnClickListener(this); // size key
        reloadButton.setOnTouchListener(this);
        rewButton.setOnTouchListener(this);
        ffwdButton.setOnTouchListener(this);

        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        epgButton.setOnClickListener(this);
        appButton.setOnClickListener(this);
        tvButton.setOnClickListener(this);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);
    }

    /**
     * Looks up both joystick views itself, because bindViews does not set them.
     */
    private void bindJoystick() {
        joystickView = (ImageView)rootView.findViewById(R.id.joystiq);
        joystickOverlayView = (ImageView)rootView.findViewById(R.id.joystiq_overlay);

        joystickView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The coordinates are relative to joystickView, but they are used unchanged to
                // sample the overlay. The lookup therefore lines up only where both views have the
                // same size and position.
                int eventaction = motionEvent.getAction();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                if (joystickView == null) {
                    return false;
                }

                // Only ACTION_UP sends anything; other actions fall through to return true, which
                // consumes ACTION_DOWN so that the later ACTION_UP is delivered to this listener.
                switch (eventaction) {
                    case MotionEvent.ACTION_UP:
                        // the overlay colour under the touch point tells which direction was hit
                        int pixel = getPixelColor(R.id.joystiq_overlay, x, y);
                        // The colours are tried in the fixed order red, blue, yellow, white, green
                        // with the same tolerance of 25. The first match sets both fields, so the
                        // order decides only when a pixel counts as similar to more than one.
                        ColorMatcher c = new ColorMatcher();
                        if (c.isSimilarColor(Color.RED, pixel, 25)) {
                            currentCode = "16777220,0,13";
                            currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0044 0021 0022 0d74";
                        } else if (c.isSimilarColor(Color.BLUE, pixel, 25)) {
                            currentCode = "16777236,0,39";
                            currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0044 0043 0022 0021 0022 0d53";
                        } else if (c.isSimilarColor(Color.YELLOW, pixel, 25)) {
                            currentCode = "16777237,0,40";
                            currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0022 0021 0044 0d74";
                        } else if (c.isSimilarColor(Color.WHITE, pixel, 25)) {
                            currentCode = "16777234,0,37";
                            currentSequence = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0d53";
                        } else if (c.isSimilarColor(Color.GREEN, pixel, 25)) {
                            currentCode = "16777235,0,38";
                            currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0044 0043 0022 0d53";
                        } else {
                            // No colour matches, e.g. when getPixelColor returns 0 after a failure,
                            // so no key is sent.
                            break;
                        }

                        // Reached only after a colour matched, so currentCode/currentSequence
                        // always hold a joystick key here.
                        sendCommand(currentCode, currentSequence);

                        break;
                }
                // Returns true for every action, so the joystick consumes the whole gesture
                // whether or not a key was sent.
                return true;
            }
        });
    }

    /**
     * Forwards text typed into the dialog to the box as it changes, one key press per edit,
     * instead of sending the finished text.
     */
    private void showKeyboardDialog() {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_keyboard, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        EditText editText = (EditText)dialogView.findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before is the number of characters replaced and count the number inserted, so
                // the difference is the net change in length.
                int characterDiff = count - before;

                // A net change of zero sends nothing, for example when one character replaces
                // another (before 1, count 1).
                if (characterDiff > 0) {
                    // Sends the character at start+before as its UTF-16 code value. Typing 'A'
                    // gives "0,0,65". Only one key is sent per change, so pasting "xyz" (before 0,
                    // count 3) sends just 'x' as "0,0,120".
                    String code = "0,0," + (int)s.charAt(start + before);
                    // Only the keys argument matters here; onClick opens this dialog only when
                    // useWifi is true.
                    sendCommand(code, "");
                }
                else if (characterDiff < 0) {
                    sendCommand("16777219,0,8", ""); // send backspace key
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        builder.setTitle(getResources().getString(R.string.text));
        // The listener is empty because an AlertDialog button dismisses the dialog on its own.
        builder.setPositiveButton(getResources().getString(R.string.hide), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Dialog dialog = builder.create();
        // getWindow() is usable after create(), and the mode is set before show() so the soft
        // keyboard is requested when the window first takes focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Offers a jump to SettingsActivity when neither IR hardware nor the wifi preference is
     * available.
     */
    private void showConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.noir_title));
        builder.setMessage(getResources().getString(R.string.noir_message));

        builder.setPositiveButton(getResources().getString(R.string.goto_discovery), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancels through the field, which is assigned at the create() call below before
                // the button can be pressed.
                noirDialog.cancel();
                // The intent uses the activity's base context; startActivity is the fragment's own
                // method, so the new screen opens on top of this one.
                Intent i = new Intent(OldStbFragment.this.getActivity().getBaseContext(), SettingsActivity.class);
                startActivity(i);
            }
        });
        // Assigned before show() so that the button listener above never sees a null field.
        noirDialog = builder.create();
        noirDialog.show();
    }

    public static OldStbFragment newInstance()
    {
        // The argument Bundle is empty, and nothing in this class reads it back.
        OldStbFragment fragment = new OldStbFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each cast must match the widget class in fragment_old_stb, or a ClassCastException is
     * thrown. An id missing from the layout yields null, which bindClickListeners then
     * dereferences.
     */
    private void bindViews() {
        powerButton = (ImageButton)rootView.findViewById(R.id.btnPower);
        muteButton = (ImageButton)rootView.findViewById(R.id.btnMute);
        audioButton = (ImageButton)rootView.findViewById(R.id.btnAudio);
        setupButton = (ImageButton)rootView.findViewById(R.id.btnSetup);

        redButton = (Button)rootView.findViewById(R.id.btnRed);
        greenButton = (Button)rootView.findViewById(R.id.btnGreen);
        yellowButton = (Button)rootView.findViewById(R.id.btnYellow);
        blueButton = (Button)rootView.findViewById(R.id.btnBlue);
        menuButton = (Button)rootView.findViewById(R.id.btnMenu);

        backButton = (Button)rootView.findViewById(R.id.btnBack);
        exitButton = (Button)rootView.findViewById(R.id.btnExit);
        infoButton = (Button)rootView.findViewById(R.id.btnInfo);

        chPlusButton = (Button)rootView.findViewById(R.id.btnChplus);
        pageUpButton = (ImageButton)rootView.findViewById(R.id.btnPageup);
        volPlusButton = (Button)rootView.findViewById(R.id.btnVolplus);

        chMinusButton = (Button)rootView.findViewById(R.id.btnChminus);
        pageDownButton = (ImageButton)rootView.findViewById(R.id.btnPagedown);
        volMinusButton = (Button)rootView.findViewById(R.id.btnVolminus);

        keyboardButton = (ImageButton)rootView.findViewById(R.id.btnKeyboard);
        resizeButton = (ImageButton)rootView.findViewById(R.id.btnResize);
        reloadButton = (ImageButton)rootView.findViewById(R.id.btnReload);
        rewButton = (ImageButton)rootView.findViewById(R.id.btnRew);
        ffwdButton = (ImageButton)rootView.findViewById(R.id.btnFfwd);
        playButton = (ImageButton)rootView.findViewById(R.id.btnPlay);
        stopButton = (ImageButton)rootView.findViewById(R.id.btnStop);
        epgButton = (ImageButton)rootView.findViewById(R.id.btnEpg);
        appButton = (Button)rootView.findViewById(R.id.btnApp);
        tvButton = (Button)rootView.findViewById(R.id.btnTv);

        button1 = (Button)rootView.findViewById(R.id.btn1);
        button2 = (Button)rootView.findViewById(R.id.btn2);
        button3 = (Button)rootView.findViewById(R.id.btn3);
        button4 = (Button)rootView.findViewById(R.id.btn4);
        button5 = (Button)rootView.findViewById(R.id.btn5);
        button6 = (Button)rootView.findViewById(R.id.btn6);
        button7 = (Button)rootView.findViewById(R.id.btn7);
        button8 = (Button)rootView.findViewById(R.id.btn8);
        button9 = (Button)rootView.findViewById(R.id.btn9);
        button0 = (Button)rootView.findViewById(R.id.btn0);
    }

    /**
     * Renders the view into its drawing cache, copies that cache into a new Bitmap and reads one
     * ARGB pixel. Any exception returns 0 instead.
     */
    public int getPixelColor(int id, int x, int y) {
        try {
            ImageView img = (ImageView) rootView.findViewById(id);
            // Enabling the cache makes getDrawingCache() build a bitmap of the view as currently
            // drawn.
            img.setDrawingCacheEnabled(true);

            // The copy is taken before the cache is switched off, because switching it off lets
            // the view drop its cached bitmap.
            Bitmap drawCache = Bitmap.createBitmap(img.getDrawingCache());
            img.setDrawingCacheEnabled(false);

            // x or y outside the bitmap makes getPixel throw IllegalArgumentException, and a null
            // cache makes createBitmap throw; both are caught below.
            return drawCache.getPixel(x, y);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returns 0, which is fully transparent black, for every failure, so the caller cannot
        // tell a failure apart from a pixel of that colour.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_old_stb, container, false);

        // bindViews must come before bindClickListeners, which uses the fields it fills;
        // bindJoystick finds its own views and can run in either place.
        bindViews();
        bindClickListeners();
        bindJoystick();

        // Has to be assigned here, because onResume reads it right after the view is created.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        irTransmitter = new IrTransmitter(getActivity());

        // The "usewifi" preference defaults to false, so on a device without IR the dialog shows
        // until wifi is switched on in settings.
        if (!irTransmitter.isIrAvailable() && !preferences.getBoolean("usewifi", false)) {
            showConnectionDialog();
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Every view registered with setOnClickListener has a case here, so each click overwrites
        // both fields before the shared sendCommand call. The keyboard case returns early instead.
        switch (view.getId()) {
            case R.id.btnPower:
                currentCode = "85,134217728,117";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0044 0021 0022 0d74";
                break;

            case R.id.btnSetup:
                currentCode = "16777272,67108864,120";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0043 0022 0021 0022 0d53";
                break;

            case R.id.btnAudio:
                currentCode = "71,134217728,0";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0021 0022 0021 0022 0043 0022 0021 0022 0d53";
                break;

            case R.id.btnMute:
                currentCode = "96,134217728,96";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0021 0022 0021 0022 0d74";
                break;

            case R.id.btnRed:
                currentCode = "16777264,67108864,112";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0043 0044 0d74";
                break;

            case R.id.btnGreen:
                currentCode = "16777265,67108864,113";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0021 0022 0021 0022 0043 0022 0d53";
                break;

            case R.id.btnYellow:
                currentCode = "16777266,67108864,114";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0d53";
                break;

            case R.id.btnBlue:
                currentCode = "16777267,67108864,115";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0043 0044 0d74";
                break;

            case R.id.btnMenu:
                currentCode = "16777274,67108864,122";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0043 0044 0d74";
                break;

            case R.id.btnBack:
                currentCode = "16777219,0,8";
                currentSequence = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0022 0021 0022 0021 0022 0d53";
                break;

            case R.id.btnExit:
                currentCode = "16777216,0,27";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0022 0021 0044 0043 0022 0d53";
                break;

            case R.id.btnInfo:
                currentCode = "89,134217728,121";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0d53";
                break;

            case R.id.btnPageup:
                currentCode = "16777238,67108864,33";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0044 0021 0022 0d74";
                break;

            case R.id.btnChminus:
                currentCode = "16777217,33554432,9";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0021 0022 0043 0022 0d53";
                break;

            case R.id.btnChplus:
                currentCode = "16777217,0,9";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0044 0021 0022 0d74";
                break;

            case R.id.btnVolplus:
                currentCode = "43,0,43";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0043 0044 0d74";
                break;

            case R.id.btnVolminus:
                currentCode = "45,0,45";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0043 0022 0021 0022 0d53";
                break;

            case R.id.btnPagedown:
                currentCode = "16777239,67108864,34";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0044 0043 0022 0d53";
                break;

            case R.id.btnKeyboard:
                // In wifi mode the key opens the text dialog and sends nothing itself. In IR mode
                // a fixed sequence is transmitted directly, and currentCode/currentSequence stay
                // untouched.
                if (useWifi) {
                    showKeyboardDialog();
                    return;
                }
                else {
                    irTransmitter.transmit("0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0021 0044 0021 0022 0021 0022 0d74");
                    return;
                }

            case R.id.btnResize:
                currentCode = "16777269,67108864,117";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0022 0021 0022 0021 0022 0d53";
                break;

            case R.id.btnReload:
                currentCode = "16777268,0,116";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0022 0021 0044 0d74";
                break;

            case R.id.btnRew:
                currentCode = "66,134217728,98";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0022 0021 0044 0d74";
                break;

            case R.id.btnFfwd:
                currentCode = "70,134217728,102";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0021 0022 0021 0022 0d74";
                break;

            case R.id.btnPlay:
                currentCode = "82,134217728,114";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0043 0022 0021 0022 0d53";
                break;

            case R.id.btnStop:
                currentCode = "83,134217728,115";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0021 0044 0021 0022 0043 0022 0d53";
                break;

            case R.id.btnEpg:
                currentCode = "16777271,67108864,119";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0043 0022 0021 0044 0d74";
                break;

            case R.id.btnApp:
                currentCode = "16777275,67108864,123";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0d74";
                break;

            case R.id.btnTv:
                currentCode = "16777273,67108864,121";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0043 0044 0043 0022 0d53";
                break;

            case R.id.btn1:
                currentCode = "49,0,49";
                currentSequence = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0043 0022 0d53";
                break;

            case R.id.btn2:
                currentCode = "50,0,50";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0043 0044 0d74";
                break;

            case R.id.btn3:
                currentCode = "51,0,51";
                currentSequence = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0043 0022 0021 0022 0d53";
                break;

            case R.id.btn4:
                currentCode = "52,0,52";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0044 0021 0022 0d74";
                break;

            case R.id.btn5:
                currentCode = "53,0,53";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0044 0043 0022 0d53";
                break;

            case R.id.btn6:
                currentCode = "54,0,54";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0022 0021 0044 0d74";
                break;

            case R.id.btn7:
                currentCode = "55,0,55";
                currentSequence = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0022 0021 0022 0021 0022 0d53";
                break;

            case R.id.btn8:
                currentCode = "56,0,56";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0021 0022 0021 0022 0d74";
                break;

            case R.id.btn9:
                currentCode = "57,0,57";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0021 0022 0043 0022 0d53";
                break;

            case R.id.btn0:
                currentCode = "48,0,48";
                currentSequence = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0d74";
                break;
        }

        // Uses whichever mode useWifi currently holds, so a click sends only one of the two values
        // just set.
        sendCommand(currentCode, currentSequence);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The view id picks the key for every action, including ACTION_UP, so the fields always
        // match the button being touched.
        int eventaction = motionEvent.getAction();

        // pick the code of the held key
        switch (view.getId()) {
            case R.id.btnPageup:
                currentCode = "16777238,67108864,33";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0044 0021 0022 0d74";
                break;

            case R.id.btnChplus:
                currentCode = "16777217,0,9";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0022 0021 0044 0021 0022 0d74";
                break;

            case R.id.btnVolplus:
                currentCode = "43,0,43";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0043 0044 0d74";
                break;

            case R.id.btnPagedown:
                currentCode = "16777239,67108864,34";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0044 0043 0022 0d53";
                break;

            case R.id.btnChminus:
                currentCode = "16777217,33554432,9";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0021 0022 0043 0022 0d53";
                break;

            case R.id.btnVolminus:
                currentCode = "45,0,45";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0043 0022 0021 0022 0d53";
                break;

            case R.id.btnRew:
                currentCode = "66,134217728,98";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0022 0021 0044 0d74";
                break;

            case R.id.btnFfwd:
                currentCode = "70,134217728,102";
                currentSequence = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0021 0022 0021 0022 0d74";
                break;

            case R.id.btnReload:
                currentCode = "16777268,0,116";
                currentSequence = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0022 0021 0044 0d74";
                break;
        }

        // A hold sends nothing on ACTION_DOWN, then repeats from the timer, and ends with one send
        // on ACTION_UP.
        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
                if (repeatTimer != null) repeatTimer.cancel(); // a key still held stops repeating
                repeatTimer = new Timer();
                // run() executes on the Timer's own thread and reads the fields when it fires, so
                // a touch on another key, which rewrites them in the switch above, changes what
                // this task sends next.
                repeatTask = new TimerTask() {
                    @Override
                    public void run() {
                        sendCommand(currentCode, currentSequence);
                    }
                };
                // schedule timer for repeating key commands
                repeatTimer.schedule(repeatTask, 500, 300);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_BUTTON_RELEASE:
                // A cancel or button release only stops the repeats; unlike ACTION_UP, it sends no
                // final key.
                repeatTimer.cancel();
                break;

            case MotionEvent.ACTION_UP:
                repeatTimer.cancel();
                // The final send means a tap shorter than 500 ms still delivers the key exactly
                // once.
                sendCommand(currentCode, currentSequence);
                break;
        }
        // Returning false lets the button's own onTouchEvent handle the event as well, so it still
        // shows its pressed state.
        return false;
    }

    @Override
    public void onResume() {
        // Runs after onCreateView and again whenever the fragment comes back, for example on
        // return from SettingsActivity, so changed settings apply without recreating the view.
        super.onResume();
        // update access point information
        activeIp = preferences.getString("active_ip", "");
        // A missing preference becomes "", so stbClient can be built with empty values before any
        // settings exist.
        activePort = preferences.getString("active_port", "");
        // Two-step lookup. The value stored under "active_stb" is itself the key of a second
        // preference, whose value becomes stbPassword. If either preference is missing the result
        // is "".
        stbPassword = preferences.getString(preferences.getString("active_stb", ""), "");

        // The constructor takes the values in the order ip, password, port, which differs from the
        // order of the fields above.
        stbClient = new RemoteKeySender(activeIp, stbPassword, activePort);
        // The default is false, so IR mode is used until the "usewifi" preference is set.
        useWifi = preferences.getBoolean("usewifi", false);
    }
}
