/*
 * Shows a title-less dialog of playback and navigation keys and sends each key to a set-top box
 * either over Wi-Fi or by infrared. onCreateView binds the buttons, makes this fragment their
 * listener and reads the connection settings from the default shared preferences. Each handled
 * press ends in sendCommand, which picks the transport from the stored "usewifi" flag. Taps arrive
 * through onClick, while rewind and fast-forward go through onTouch, which keeps resending the
 * held key on a timer until the finger lifts. The square dialog size comes from the sizeUnit
 * argument given to newInstance and is applied in onStart.
 */
package org.melnotra.irremotemag250trial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link AppsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AppsFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
    private View rootView;
    private ImageButton playButton;
    private ImageButton stopButton;
    private Button tvButton;
    private ImageButton rewButton;
    private ImageButton ffwdButton;
    private ImageButton resizeButton;
    private ImageButton reloadButton;
    private ImageButton epgButton;
    private Button appButton;
    /**
     * Side length unit for the dialog in pixels; read from the arguments in onCreate and
     * multiplied by three in onStart.
     */
    private Integer sizeUnit;

    /**
     * A new Timer is created on every ACTION_DOWN because a cancelled Timer cannot schedule tasks
     * again.
     */
    Timer repeatTimer;
    TimerTask repeatTask;
    /**
     * Codes of the key last touched; onTouch writes them on the UI thread and the repeat task
     * reads them on the timer thread, so the task always sends whatever the latest touch event
     * stored.
     */
    String pressedWifiCode;
    String pressedIrCode;

    /**
     * Both senders are built in onCreateView, but sendCommand uses only one of them per call,
     * chosen by useWifi.
     */
    RemoteKeySender wifiSender;
    IrTransmitter irSender;
    SharedPreferences prefs;
    String activeIp;
    String activePort;
    String stbPassword;
    /**
     * The initial true is replaced in onCreateView by the stored "usewifi" value, which defaults
     * to false, so IR is the transport when that preference was never saved.
     */
    private Boolean useWifi = true;

    public AppsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AppsFragment.
     */
    public static AppsFragment newInstance(Integer sizeUnit) {
        // Stores sizeUnit under "param1" in the arguments bundle, which the framework keeps when
        // it recreates the fragment; onCreate reads it back under the same key.
        AppsFragment fragment = new AppsFragment();
        Bundle args = new Bundle();
        args.putInt("param1", sizeUnit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A Wi-Fi code is three comma-separated integers passed in order to sendKeyPress, e.g.
     * "82,134217728,114" becomes sendKeyPress(82, 134217728, 114); a code with fewer than three
     * parts or a non-numeric part throws. The IR code goes to the transmitter unchanged. This runs
     * on the UI thread for taps and on the timer thread for repeats.
     */
    private void sendCommand(String wifiCode, String irCode) {
        if (useWifi) {
            String[] wifiParts = wifiCode.split(",");
            wifiSender.sendKeyPress(Integer.parseInt(wifiParts[0]), Integer.parseInt(wifiParts[1]), Integer.parseInt(wifiParts[2]));
        } else {
            irSender.transmit(irCode);
        }
    }

    /**
     * Must run after the layout is inflated, since every lookup goes through rootView; an id
     * missing from the layout leaves its field null and setListeners would then throw.
     */
    private void bindViews() {
        playButton = (ImageButton) rootView.findViewById(R.id.btnPlay);
        stopButton = (ImageButton) rootView.findViewById(R.id.btnStop);
        tvButton = (Button) rootView.findViewById(R.id.btnTv);
        rewButton = (ImageButton) rootView.findViewById(R.id.btnRew);
        ffwdButton = (ImageButton) rootView.findViewById(R.id.btnFfwd);
        resizeButton = (ImageButton) rootView.findViewById(R.id.btnResize);
        reloadButton = (ImageButton) rootView.findViewById(R.id.btnReload);
        epgButton = (ImageButton) rootView.findViewById(R.id.btnEpg);
        appButton = (Button) rootView.findViewById(R.id.btnApp);
    }

    /**
     * Rewind and fast-forward get a touch listener instead of a click listener so onTouch can
     * repeat them while held; every other button sends once per click.
     */
    private void setListeners() {
        playButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        tvButton.setOnClickListener(this);
        rewButton.setOnTouchListener(this);
        ffwdButton.setOnTouchListener(this);
        resizeButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        epgButton.setOnClickListener(this);
        appButton.setOnClickListener(this);
    }

    /**
     * The no-title request has to come before the dialog gets its content, then the views are
     * bound and wired. Preferences are read each time the view is created, so changed connection
     * settings take effect the next time the dialog opens.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_apps, container, false);

        bindViews();
        setListeners();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        irSender = new IrTransmitter(getActivity());
        activeIp = prefs.getString("active_ip", "");
        activePort = prefs.getString("active_port", "");
        // This is a two-step lookup: "active_stb" holds the name of another preference, and that
        // preference's value becomes stbPassword.
        stbPassword = prefs.getString(prefs.getString("active_stb", ""), "");
        // Address, port and password are captured once here; the sender is not rebuilt if the
        // preferences change while the dialog is open.
        wifiSender = new RemoteKeySender(activeIp, stbPassword, activePort);

        useWifi = prefs.getBoolean("usewifi", false);

        return rootView;
    }

    /**
     * sizeUnit stays null when the fragment is built without arguments, and onStart would then
     * fail on unboxing, so instances should come from newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sizeUnit = getArguments().getInt("param1");
        }
    }

    /**
     * Maps the tapped button's id to its pair of Wi-Fi and IR codes and sends once; an id outside
     * the switch returns without sending anything.
     */
    @Override
    public void onClick(View v) {
        String wifiCode = "";
        String irCode = "";

        // Each case must keep its two strings in step with the matching case in onTouch, since a
        // key sends through whichever handler it is attached to.
        switch (v.getId()) {
            case R.id.btnPlay:
                wifiCode = "82,134217728,114";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0043 0022 0021 0022 0d53";
                break;
            case R.id.btnStop:
                wifiCode = "83,134217728,115";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0021 0044 0021 0022 0043 0022 0d53";
                break;
            case R.id.btnTv:
                wifiCode = "16777273,67108864,121";
                irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0043 0044 0043 0022 0d53";
                break;
            case R.id.btnResize:
                wifiCode = "16777269,67108864,117";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0022 0021 0022 0021 0022 0d53";
                break;
            case R.id.btnEpg:
                wifiCode = "16777271,67108864,119";
                irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0043 0022 0021 0044 0d74";
                break;
            case R.id.btnApp:
                wifiCode = "16777275,67108864,123";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0d74";
                break;
            case R.id.btnReload:
                wifiCode = "16777268,0,116";
                irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0022 0021 0044 0d74";
                break;
            case R.id.btnRew:
                wifiCode = "66,134217728,98";
                irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0022 0021 0044 0d74";
                break;
            case R.id.btnFfwd:
                wifiCode = "70,134217728,102";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0021 0022 0021 0022 0d74";
                break;
            default:
                return;
        }

        sendCommand(wifiCode, irCode);
    }

    /**
     * Records the touched key's codes, then drives the repeat timer from the action: press
     * schedules repeats, lift cancels and sends once, cancel stops silently. Holding for 1.2 s
     * sends at 500, 800 and 1100 ms and once more on lift, four sends in all; a tap shorter than
     * 500 ms sends only the lift command.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The codes are stored on every touch event, not only on ACTION_DOWN; an id not listed
        // keeps the previous key's codes.
        switch(v.getId()) {
            case R.id.btnPlay:
                pressedWifiCode = "82,134217728,114";
                pressedIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0043 0022 0021 0022 0d53";
                break;
            case R.id.btnStop:
                pressedWifiCode = "83,134217728,115";
                pressedIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0022 0021 0044 0021 0022 0043 0022 0d53";
                break;
            case R.id.btnTv:
                pressedWifiCode = "16777273,67108864,121";
                pressedIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0043 0044 0043 0022 0d53";
                break;
            case R.id.btnResize:
                pressedWifiCode = "16777269,67108864,117";
                pressedIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0022 0021 0022 0021 0022 0d53";
                break;
            case R.id.btnEpg:
                pressedWifiCode = "16777271,67108864,119";
                pressedIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0044 0043 0022 0021 0044 0d74";
                break;
            case R.id.btnApp:
                pressedWifiCode = "16777275,67108864,123";
                pressedIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0d74";
                break;
            case R.id.btnReload:
                pressedWifiCode = "16777268,0,116";
                pressedIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0022 0021 0044 0d74";
                break;
            case R.id.btnRew:
                pressedWifiCode = "66,134217728,98";
                pressedIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0043 0022 0021 0044 0d74";
                break;
            case R.id.btnFfwd:
                pressedWifiCode = "70,134217728,102";
                pressedIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0043 0044 0021 0022 0021 0022 0021 0022 0d74";
                break;
        }
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (repeatTimer != null) repeatTimer.cancel(); // a key still held stops repeating
                repeatTimer = new Timer();
                repeatTask = new TimerTask() {
                    public void run() {
                        sendCommand(pressedWifiCode, pressedIrCode);
                    }
                };
                // First repeat after 500 ms, then every 300 ms, run on the Timer's own background
                // thread rather than the UI thread.
                repeatTimer.schedule(repeatTask, 500, 300);
                break;
            case MotionEvent.ACTION_UP:
                // Relies on ACTION_DOWN having created repeatTimer earlier in the same gesture.
                repeatTimer.cancel();
                sendCommand(pressedWifiCode, pressedIrCode);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_BUTTON_RELEASE:
                // Stop repeating without sending a final command
                repeatTimer.cancel();
                break;
        }
        // Returning false leaves the event unconsumed, so the button still runs its own touch
        // handling, such as its pressed state.
        return false;
    }

    /**
     * Makes the dialog window a square three size units per side, e.g. sizeUnit 120 gives 360 by
     * 360 pixels; it comes after super.onStart, which shows the dialog, so this layout overrides
     * the default one.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(sizeUnit * 3, sizeUnit * 3);
    }
}
