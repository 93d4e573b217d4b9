/*
 * Shows a title-less dialog with digit keys 0 to 9 and OK, and sends each tapped key to a set-top
 * box over Wi-Fi or by infrared. onCreateView binds the eleven buttons, registers this fragment as
 * their click listener and loads the connection settings and transport flag from the default
 * shared preferences. onClick looks up the key's code pair and hands it to sendCommand, which uses
 * one transport per call. onTouch holds the same code table plus a press-and-hold timer that
 * resends a key while it stays down. The square dialog size comes from the newInstance argument
 * and is applied in onStart.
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

import java.util.Timer;
import java.util.TimerTask;

/**
 * A simple {@link DialogFragment} subclass.
 * Use the {@link DialpadFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DialpadFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
    private View rootView;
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
    private Button okButton;
    /**
     * Pixel unit for the dialog's side; set from the "param1" argument in onCreate and tripled in
     * onStart.
     */
    private Integer sizeUnit;

    /**
     * One Timer per press: a cancelled Timer cannot be scheduled again, so ACTION_DOWN always
     * makes a fresh one.
     */
    Timer repeatTimer;
    TimerTask repeatTask;
    /**
     * Set by onTouch on the UI thread and read by the repeat task on the timer thread; the task
     * sends whatever values are here when it fires, not the ones present when it was scheduled.
     */
    String pressedWifiCode;
    String pressedIrCode;

    /**
     * Built together in onCreateView; which one a send uses depends only on useWifi at the moment
     * sendCommand runs.
     */
    RemoteKeySender wifiSender;
    IrTransmitter irSender;
    SharedPreferences prefs;
    String activeIp;
    String activePort;
    String stbPassword;
    /**
     * Overwritten in onCreateView by the "usewifi" preference with a default of false, so without
     * a saved value the keys go out by IR.
     */
    private Boolean useWifi = true;

    public DialpadFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment DialpadFragment.
     */
    public static DialpadFragment newInstance(Integer sizeUnit) {
        // The size travels in the arguments bundle under "param1" so it is still there when the
        // framework recreates the fragment; onCreate reads the same key.
        DialpadFragment fragment = new DialpadFragment();
        Bundle args = new Bundle();
        args.putInt("param1", sizeUnit);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Splits the Wi-Fi code at commas and parses each of the three parts as an int, e.g.
     * "16777220,0,13" gives sendKeyPress(16777220, 0, 13); fewer than three parts or a non-numeric
     * part throws. On the IR path the string is passed to transmit untouched.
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
     * Depends on rootView already holding the inflated layout; any id not found there leaves a
     * null field that setListeners would then dereference.
     */
    private void bindViews() {
        digit1Button = (Button) rootView.findViewById(R.id.btn1);
        digit2Button = (Button) rootView.findViewById(R.id.btn2);
        digit3Button = (Button) rootView.findViewById(R.id.btn3);
        digit4Button = (Button) rootView.findViewById(R.id.btn4);
        digit5Button = (Button) rootView.findViewById(R.id.btn5);
        digit6Button = (Button) rootView.findViewById(R.id.btn6);
        digit7Button = (Button) rootView.findViewById(R.id.btn7);
        digit8Button = (Button) rootView.findViewById(R.id.btn8);
        digit9Button = (Button) rootView.findViewById(R.id.btn9);
        digit0Button = (Button) rootView.findViewById(R.id.btn0);
        okButton = (Button) rootView.findViewById(R.id.btnOk);
    }

    /**
     * Only click listeners are set here, so each of these buttons sends exactly once per completed
     * tap.
     */
    private void setListeners() {
        digit1Button.setOnClickListener(this);
        digit2Button.setOnClickListener(this);
        digit3Button.setOnClickListener(this);
        digit4Button.setOnClickListener(this);
        digit5Button.setOnClickListener(this);
        digit6Button.setOnClickListener(this);
        digit7Button.setOnClickListener(this);
        digit8Button.setOnClickListener(this);
        digit9Button.setOnClickListener(this);
        digit0Button.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * The no-title request must precede the dialog's content, so it is made first; binding and
     * wiring follow, then the preferences are loaded. Because this runs each time the view is
     * created, connection changes are picked up when the dialog is opened again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_dialpad, container, false);

        bindViews();
        setListeners();

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        irSender = new IrTransmitter(getActivity());
        activeIp = prefs.getString("active_ip", "");
        activePort = prefs.getString("active_port", "");
        // This is a two-step lookup: "active_stb" holds the name of another preference, and that
        // preference's value becomes stbPassword.
        stbPassword = prefs.getString(prefs.getString("active_stb", ""), "");
        // The sender keeps the address, port and password read just above; edits to those
        // preferences while the dialog is open do not reach it.
        wifiSender = new RemoteKeySender(activeIp, stbPassword, activePort);

        useWifi = prefs.getBoolean("usewifi", false);

        return rootView;
    }

    /**
     * When no arguments are present sizeUnit remains null and the unboxing in onStart fails, so
     * the fragment needs to be created through newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            sizeUnit = getArguments().getInt("param1");
        }
    }

    /**
     * Resolves the button id to its Wi-Fi and IR code pair and calls sendCommand once; ids outside
     * the switch return before any send.
     */
    @Override
    public void onClick(View v) {
        String wifiCode = "";
        String irCode = "";

        // The strings in each case must match the corresponding case in onTouch, since the same
        // key may be sent through either handler.
        switch (v.getId()) {
            case R.id.btn1:
                wifiCode = "49,0,49";
                irCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0043 0022 0d53";
                break;
            case R.id.btn2:
                wifiCode = "50,0,50";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0043 0044 0d74";
                break;
            case R.id.btn3:
                wifiCode = "51,0,51";
                irCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0043 0022 0021 0022 0d53";
                break;
            case R.id.btn4:
                wifiCode = "52,0,52";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0044 0021 0022 0d74";
                break;
            case R.id.btn5:
                wifiCode = "53,0,53";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0044 0043 0022 0d53";
                break;
            case R.id.btn6:
                wifiCode = "54,0,54";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0022 0021 0044 0d74";
                break;
            case R.id.btn7:
                wifiCode = "55,0,55";
                irCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0022 0021 0022 0021 0022 0d53";
                break;
            case R.id.btn8:
                wifiCode = "56,0,56";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0021 0022 0021 0022 0d74";
                break;
            case R.id.btn9:
                wifiCode = "57,0,57";
                irCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0021 0022 0043 0022 0d53";
                break;
            case R.id.btn0:
                wifiCode = "48,0,48";
                irCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0d74";
                break;
            case R.id.btnOk:
                wifiCode = "16777220,0,13";
                irCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0044 0021 0022 0d74";
                break;
            default:
                return;
        }

        sendCommand(wifiCode, irCode);
    }

    /**
     * Stores the codes of the touched key, then acts on the action: ACTION_DOWN starts repeating,
     * ACTION_UP cancels and sends one final time, cancel or button release stops without sending.
     * A 700 ms hold sends at 500 ms and again on lift, two sends; a 400 ms hold sends only on
     * lift.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This switch runs for every touch event of the gesture, not just the first; an unlisted
        // id leaves the previous key's codes in place.
        switch(v.getId()) {
            case R.id.btn1:
                pressedWifiCode = "49,0,49";
                pressedIrCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0043 0022 0d53";
                break;
            case R.id.btn2:
                pressedWifiCode = "50,0,50";
                pressedIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0043 0044 0d74";
                break;
            case R.id.btn3:
                pressedWifiCode = "51,0,51";
                pressedIrCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0043 0022 0021 0022 0d53";
                break;
            case R.id.btn4:
                pressedWifiCode = "52,0,52";
                pressedIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0044 0021 0022 0d74";
                break;
            case R.id.btn5:
                pressedWifiCode = "53,0,53";
                pressedIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0044 0043 0022 0d53";
                break;
            case R.id.btn6:
                pressedWifiCode = "54,0,54";
                pressedIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0022 0021 0044 0d74";
                break;
            case R.id.btn7:
                pressedWifiCode = "55,0,55";
                pressedIrCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0043 0022 0021 0022 0021 0022 0d53";
                break;
            case R.id.btn8:
                pressedWifiCode = "56,0,56";
                pressedIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0021 0022 0021 0022 0d74";
                break;
            case R.id.btn9:
                pressedWifiCode = "57,0,57";
                pressedIrCode = "0000 006d 000b 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0043 0044 0021 0022 0043 0022 0d53";
                break;
            case R.id.btn0:
                pressedWifiCode = "48,0,48";
                pressedIrCode = "0000 006d 000c 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0021 0022 0d74";
                break;
            case R.id.btnOk:
                pressedWifiCode = "16777220,0,13";
                pressedIrCode = "0000 006d 000a 0000 0022 0021 0044 0021 0022 0043 0022 0021 0022 0021 0044 0043 0044 0043 0022 0021 0044 0021 0022 0d74";
                break;
        }
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Unlike ACTION_DOWN in the apps dialog, this branch does not cancel a timer that
                // is still running before replacing it.
                repeatTimer = new Timer();
                repeatTask = new TimerTask() {
                    public void run() {
                        sendCommand(pressedWifiCode, pressedIrCode);
                    }
                };
                // The first resend comes 500 ms after the press and then one every 300 ms, all on
                // the Timer's background thread.
                repeatTimer.schedule(repeatTask, 500, 300);
                break;
            case MotionEvent.ACTION_UP:
                // Assumes ACTION_DOWN already created repeatTimer in this gesture.
                repeatTimer.cancel();
                sendCommand(pressedWifiCode, pressedIrCode);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_BUTTON_RELEASE:
                // Stop repeating without sending a final command
                repeatTimer.cancel();
                break;
        }
        // Returning false does not consume the event, so the button's own touch handling, such as
        // its pressed state, still runs.
        return false;
    }

    /**
     * Sets the window to a square of sizeUnit times three pixels per side, e.g. 100 gives 300 by
     * 300; it runs after super.onStart has shown the dialog so it replaces the window's default
     * size.
     */
    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setLayout(sizeUnit * 3, sizeUnit * 3);
    }
}
