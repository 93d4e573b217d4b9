/*
 * Finds set-top boxes on the local Wi-Fi network and records which one the remote should control.
 * Each onResume starts a DiscoverTask, which lists a fixed manual-connection entry first,
 * broadcasts a JSON request, and adds one list entry per JSON reply until the socket ends the
 * search; the floating button then runs it again. Picking an entry writes active_stb, active_ip
 * and active_port to the default shared preferences. Before that it asks for a password, kept
 * under the device's serial number, or, for the manual entry, an IP address. The devices list and
 * the adapter's titles share one order, so a list position indexes devices directly.
 */
package org.melnotra.irremotemag250trial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click and long-click listener for the list; the fields below are shared by
 * those handlers, the dialogs and the task's UI-thread callbacks.
 */
public class DiscoveryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    SharedPreferences prefs;
    ListView listView;
    /**
     * Stays null until the first addDevice; the fab handler calls it, but the fab is only enabled
     * after onSearchDone, by which time the manual entry has built an adapter.
     */
    ArrayAdapter<String> adapter = null;
    ProgressBar progressBar;
    Boolean searching = false;
    /**
     * Recreated empty in each onResume; entry 0 is the manual entry because the task publishes it
     * before listening for replies.
     */
    List<RemoteSettings> devices;
    String password;
    String serialNumber;
    /**
     * Set by both click handlers before a dialog opens; the password dialog's OK button reads its
     * IP and port from here.
     */
    RemoteSettings selected;
    DiscoverTask scanTask;
    FloatingActionButton fab;


    /**
     * An AsyncTask instance can execute only once, so every search builds a new one; scanTask
     * keeps the latest so onPause can cancel it.
     */
    private void startSearch() {
        scanTask = new DiscoverTask();
        scanTask.execute();
    }

    public void showPasswordDialog(final String serialNumber, final String password) {
        this.serialNumber = serialNumber;
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_stb, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final EditText newPass = (EditText) view.findViewById(R.id.newPass);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkboxPass);

        newPass.setText(password);
        // Puts the cursor after the stored password so typing appends to it.
        newPass.setSelection(password.length());

        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text, unchecked masks it again.
                newPass.setTransformationMethod(isChecked ? null : new PasswordTransformationMethod());
                // Changing the transformation resets the text layout, so the cursor is moved back
                // to the end.
                newPass.setSelection(newPass.getText().length());
            }
        });
        builder.setTitle(getResources().getString(R.string.password));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            // Click listener
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Update configuration
                DiscoveryActivity.this.password = newPass.getText().toString();
                // The password is stored under the device's serial number, and that device
                // becomes active with the selected entry's IP and port. Cancelling the dialog saves
                // nothing.
                savePref(DiscoveryActivity.this.serialNumber, DiscoveryActivity.this.password);
                savePref("active_stb", DiscoveryActivity.this.serialNumber);
                savePref("active_ip", selected.getIp());
                savePref("active_port", selected.getPort());
            }
        });
        Dialog newDialog = builder.create();
        // Opens the soft keyboard together with the dialog so the field can be typed into at once.
        newDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        newDialog.show();
    }

    public void showManualDialog(final String address, final String serialNumber, final String password) {
        // Callers pass "1111111111111", the manual entry's key, as its serial number.
        this.serialNumber = serialNumber;
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_manual, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final EditText newIP = (EditText) view.findViewById(R.id.txtIp);
        final EditText newPass = (EditText) view.findViewById(R.id.newPass);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkboxPass);

        newIP.setText(address);
        newIP.setSelection(address.length());
        newPass.setText(password);
        newPass.setSelection(password.length());

        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                newPass.setTransformationMethod(isChecked ? null : new PasswordTransformationMethod());
                newPass.setSelection(newPass.getText().length());
            }
        });
        builder.setTitle(getResources().getString(R.string.ip_password));
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            // Click listener
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Update configuration
                String ip = newIP.getText().toString();
                DiscoveryActivity.this.password = newPass.getText().toString();
                // The manual connection always uses port 7666, matching the manual list entry's
                // port, and the IP is kept as manual_ip so later clicks on entry 0 skip this
                // dialog.
                savePref("active_port", "7666");
                savePref("manual_ip", ip);
                savePref("active_ip", ip);
                savePref("1111111111111", DiscoveryActivity.this.password);
                savePref("active_stb", "1111111111111");

            }
        });
        Dialog newDialog = builder.create();
        newDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        newDialog.show();
    }

    /**
     * apply() writes to disk in the background, but later prefs.getString calls already see the
     * new value.
     */
    public void savePref(String id, String s) {
        SharedPreferences.Editor p = prefs.edit();
        p.putString(id, s);
        p.apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);
        // Edit layout
        listView = (ListView) findViewById(R.id.lstDiscovery);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Get preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the old results and disables the button until onSearchDone enables it
                // again, so the button cannot start a second search while one is running.
                devices.clear();
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);
                startSearch();
                fab.setEnabled(false);
            }
        });
        // Disabled until the first search, started by onResume, finishes.
        fab.setEnabled(false);
    }

    // Click listener for remote list
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selected = devices.get(position);
        listView.setSelection(position);
        String address;
        if(position == 0) {
            //If manual connection
            String ip = prefs.getString("manual_ip", "");
            if(ip.equalsIgnoreCase("")){
                // First time
                showManualDialog(prefs.getString("manual_ip", ""), "1111111111111", prefs.getString("1111111111111", ""));
                return;
            } else {
                savePref("active_stb", "1111111111111");
                // Address = IP
                address = prefs.getString("manual_ip", "");
            }
        } else {
            // Get password (or "" if unset)
            String password = prefs.getString(selected.getSerialNumber(), "");
            // Without a password the dialog's OK makes the device active, so nothing is saved here.
            if (password.equals("")) {
                // Passes the stored value, which is empty here, so the dialog opens with a blank
                // field.
                showPasswordDialog(selected.getSerialNumber(), prefs.getString(selected.getSerialNumber(), ""));
                return;
            } else
                savePref("active_stb", selected.getSerialNumber());
            address = selected.getIp();
        }
        // Save
        savePref("active_ip", address);
        // For the manual entry this is always "7666"; for a discovered box it is the port string
        // from its reply.
        savePref("active_port", selected.getPort());
    }

    // Long click listener for remote list
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long click always opens the dialog, even when a password or IP is already stored, so
        // it can be changed.
        listView.setSelection(position);
        selected = devices.get(position);
        if (position == 0)
            showManualDialog(prefs.getString("manual_ip", ""), "1111111111111", prefs.getString("1111111111111", ""));
        else
            showPasswordDialog(selected.getSerialNumber(), prefs.getString(selected.getSerialNumber(), ""));
        // Returning true consumes the long press, so onItemClick does not also run for it.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled AsyncTask does not run onPostExecute, so the fab stays disabled until the
        // search that onResume starts has finished.
        if (scanTask != null) {
            scanTask.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh list for each resume, so entries from an earlier search are dropped before the
        // new manual entry is added.
        devices = new ArrayList<>();
        startSearch();
    }

    private class DiscoverTask extends AsyncTask<Void, RemoteSettings, Void> {

        /**
         * Looks up the network interface that owns addr and returns its IPv4 broadcast address;
         * any exception, such as a failed lookup, yields null.
         */
        private InetAddress findBroadcastAddress(InetAddress addr) {
            try {
                NetworkInterface i = NetworkInterface.getByInetAddress(addr);
                Iterator<InterfaceAddress> l = i.getInterfaceAddresses().iterator();
                InetAddress result = null;
                while (l.hasNext()) {
                    InterfaceAddress next = l.next();
                    // getBroadcast is null for IPv6 addresses and instanceof is false for null, so
                    // only IPv4 broadcasts are kept; if there are several, the last one wins.
                    if (next.getBroadcast() instanceof Inet4Address) {
                        result = next.getBroadcast();
                    }
                }
                return result;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        /**
         * The "port" field tells each box to reply to 8777, the port listenForDevices has bound;
         * the request itself goes to port 6000.
         */
        private void sendDiscoveryRequest() {
            JSONObject data = new JSONObject();
            try {
                data.put("protocol", "remote_stb_1.0");
                data.put("port", 8777);
                byte[] sendData = data.toString().getBytes("UTF-8");
                // Without Wi-Fi both lookups return null, nothing is sent, and the search ends at
                // the receive timeout with only the manual entry.
                sendPacket(sendData, findBroadcastAddress(getWifiAddress()), 6000, false);
            } catch (JSONException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void sendPacket(byte[] message, InetAddress destination, int port, boolean ssl) throws IOException {
            // A null destination is skipped silently instead of throwing.
            if (destination != null) {
                // A separate unbound socket sends the request and is closed by try-with-resources
                // once sent.
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.send(new DatagramPacket(message, message.length, destination, port));
                }
            }
        }


        /**
         * Returns the device's IPv4 address only while Wi-Fi is connected; otherwise, or on any
         * error, it returns null.
         */
        private InetAddress getWifiAddress() {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                try {
                    int ip = wm.getConnectionInfo().getIpAddress();
                    // For example, if the reversed int is 0xC0A80105, it is negative as an int, so
                    // toByteArray gives exactly the four bytes C0 A8 01 05, which is 192.168.1.5.
                    if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN))
                        ip = Integer.reverseBytes(ip);
                    return InetAddress.getByAddress(BigInteger.valueOf(ip).toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Runs on the background thread and reports each entry through publishProgress, so the
         * list is only touched on the UI thread.
         */
        protected Void listenForDevices(Void... params) {
            // First list entry is the manual connection
            RemoteSettings manual = new RemoteSettings();
            manual.setTitle(getResources().getString(R.string.manual));
            manual.setIp("");
            manual.setPort("7666");
            manual.setSerialNumber("1111111111111");
            manual.setType("");
            publishProgress(manual);
            // Created unbound (null) so that address reuse can be set before bind; options set
            // after binding would not affect it.
            try (DatagramSocket udpSocket = new DatagramSocket(null)) {
                udpSocket.setReuseAddress(true);
                udpSocket.setBroadcast(true);
                udpSocket.bind(new InetSocketAddress(8777));
                // If no datagram arrives for 5000 ms, receive throws, which ends the loop below.
                udpSocket.setSoTimeout(5000);
                // Sent once 8777 is bound, so a box that answers at once is not missed.
                sendDiscoveryRequest();
                // Runs until the receive timeout ends the search
                while (true) {
                    // A new buffer for each reply, so bytes left over from a longer earlier reply
                    // never mix into a shorter one.
                    byte[] buf = new byte[1024];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    udpSocket.receive(packet);
                    // The whole 1024-byte buffer is decoded, and trim() strips the trailing zero
                    // characters after the JSON text. A reply longer than the buffer is cut off.
                    String string = new String(buf, "UTF-8");
                    String mes = string.trim();
                    // A reply that is not valid JSON, or lacks name, port, serialNumber or type,
                    // throws and ends the search just as the timeout does.
                    JSONObject data = new JSONObject(mes);
                    // Create the object
                    RemoteSettings result = new RemoteSettings();
                    result.setTitle(data.getString("name"));
                    // For discovered devices, the IP is the sender's and the port the reply's. The
                    // serial number is also the preferences key for that device's password.
                    result.setIp(packet.getAddress().getHostAddress());
                    result.setPort(data.getString("port"));
                    result.setSerialNumber(data.getString("serialNumber"));
                    result.setType(data.getString("type"));
                    // Pass the new object
                    publishProgress(result);
                }
            } catch (Exception e) {
                // Every way out of the loop ends here, so the task always returns null;
                // onPostExecute then runs unless the task was cancelled.
                e.printStackTrace();
                return null;
            }
        }

        /**
         * Runs on the UI thread once listening stops, making the list final and allowing a new
         * search from the fab.
         */
        protected void onSearchDone(Void aVoid) {
            fab.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            // A size below 2 means no box replied and only the manual entry is listed.
            if(devices.size()<2)
                Toast.makeText(DiscoveryActivity.this, getResources().getString(R.string.repeat_search), Toast.LENGTH_LONG).show();
        }

        /**
         * Called on the UI thread for each published entry. Replies are not merged, so a box that
         * answers twice appears twice.
         */
        protected void addDevice(RemoteSettings... rs) {
            // Add new device
            devices.add(rs[0]);
            // Create array of titles
            String titles[] = new String[devices.size()];
            for (int i = 0; i < devices.size(); i++)
                titles[i] = devices.get(i).getTitle();
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The adapter is rebuilt from every title on each call, so title order always matches
            // devices and a clicked position maps to the same index.
            adapter = new ArrayAdapter<>(getBaseContext(), android.R.layout.simple_list_item_single_choice, titles);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        /**
         * These three overrides only forward the AsyncTask steps (background work, completion and
         * each published entry) to the methods above.
         */
        @Override
        protected Void doInBackground(Void... params) {
            return listenForDevices(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSearchDone(aVoid);
        }

        @Override
        protected void onProgressUpdate(RemoteSettings... values) {
            addDevice(values);
        }
    }
}
