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

    View rootView;
    SharedPreferences prefs;
    IrTransmitter irRemote;

    public static TvRemoteFragment newInstance() {
        TvRemoteFragment fragment = new TvRemoteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tv, container, false);

        rootView.findViewById(R.id.btnPower).setOnClickListener(this);
        rootView.findViewById(R.id.btnMute).setOnClickListener(this);
        rootView.findViewById(R.id.btnVolplus).setOnClickListener(this);
        rootView.findViewById(R.id.btnVolminus).setOnClickListener(this);
        rootView.findViewById(R.id.btnChplus).setOnClickListener(this);
        rootView.findViewById(R.id.btnChminus).setOnClickListener(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        irRemote = new IrTransmitter(getActivity());

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int key;
        switch (v.getId()) {
            case R.id.btnPower:
                key = 0;
                break;
            case R.id.btnMute:
                key = 1;
                break;
            case R.id.btnVolplus:
                key = 2;
                break;
            case R.id.btnVolminus:
                key = 3;
                break;
            case R.id.btnChplus:
                key = 4;
                break;
            case R.id.btnChminus:
                key = 5;
                break;
            default:
                return;
        }
        // The vendor's array is named after the value SettingsActivity saves, e.g. tv_SAMSUNG.
        String vendor = prefs.getString("tvvendors", "SAMSUNG");
        int codes = getResources().getIdentifier("tv_" + vendor, "array", getActivity().getPackageName());
        irRemote.transmit(getResources().getStringArray(codes)[key]);
    }
}
