/*
 * Inflates the TV page and registers itself as the click listener of the six keys. On each click
 * it turns the pressed view's id into its index in KEYS, finds the chosen vendor's code array by
 * resource name, and hands the code at that index to IrTransmitter. The vendor is read on every
 * click, so a change in the settings applies to the next press without rebuilding the page.
 */
package org.melnotra.irremotemag250trial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * TV page, shown only with an IR emitter. Each key sends by IR the code of that key for the TV
 * vendor chosen in "tvvendors", read when the key is pressed. The codes are one string array per
 * vendor in res/values/tv_codes.xml: power, mute, volume up, volume down, channel up, channel down.
 */
public class TvRemoteFragment extends Fragment implements View.OnClickListener {

    /** The keys in the order of each vendor's codes. */
    private static final int[] KEYS = {R.id.btnPower, R.id.btnMute, R.id.btnVolplus, R.id.btnVolminus, R.id.btnChplus, R.id.btnChminus};

    /**
     * These fields are set in onCreateView, and clicks can only arrive after it returns, so
     * onClick always finds prefs and irRemote set.
     */
    View rootView;
    SharedPreferences prefs;
    IrTransmitter irRemote;

    /**
     * Passes an empty argument Bundle; nothing in the fragment reads arguments.
     */
    public static TvRemoteFragment newInstance() {
        TvRemoteFragment fragment = new TvRemoteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tv, container, false);

        for (int key : KEYS) {
            rootView.findViewById(key).setOnClickListener(this);
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        irRemote = new IrTransmitter(getActivity());

        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Linear search for the clicked id. The listener is set only on the KEYS views, so a match
        // is always found: for example, btnVolplus stops at 2 and sends the vendor's third code,
        // volume up.
        int key = 0;
        while (KEYS[key] != v.getId()) {
            key++;
        }
        // The vendor's array is named after the value SettingsActivity saves, e.g. tv_SAMSUNG.
        String vendor = prefs.getString("tvvendors", "SAMSUNG");
        // The array id is looked up by name at run time, so every value "tvvendors" can hold needs
        // an array named tv_ followed by that value.
        int codes = getResources().getIdentifier("tv_" + vendor, "array", getActivity().getPackageName());
        irRemote.transmit(getResources().getStringArray(codes)[key]);
    }
}
