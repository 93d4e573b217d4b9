/*
 * Opens a loopback UDP socket on a free port and writes the settings that make the app send its
 * keys there over Wi-Fi with a known password. It then reads and decrypts what arrives, one key
 * press per datagram. next waits for one packet, nextKey formats it for comparison, and count
 * totals the packets within a time window. close frees the port at the end of a try-with-resources
 * block.
 */
package org.melnotra.irremotemag250trial;

import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import stubs.SetTopBox;

/** Plays the box for the Wi-Fi tests: a UDP socket on loopback that the app's settings point at. */
class BoxSocket implements AutoCloseable {
    static final String PASSWORD = "box-password";
    private final DatagramSocket socket;

    BoxSocket() throws Exception {
        // Port 0 lets the system pick a free port, which the settings below copy into active_port.
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        // The password is stored under the box's serial, which is the key active_stb names. commit
        // writes at once, so the settings are in place before an activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("usewifi", true)
                .putString("active_ip", "127.0.0.1")
                .putString("active_port", String.valueOf(socket.getLocalPort()))
                .putString("active_stb", "SN-TEST")
                .putString("SN-TEST", PASSWORD)
                .commit();
    }

    /** The next key press, decrypted with the password, or null when none comes within the time. */
    JSONObject next(int timeoutMillis) throws Exception {
        byte[] buf = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        // The timeout applies to this receive only; when it runs out, the method returns null
        // instead of throwing.
        socket.setSoTimeout(timeoutMillis);
        try {
            socket.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        // Only the received length is decrypted, not the whole 2048-byte buffer.
        return new JSONObject(SetTopBox.decrypt(buf, packet.getLength(), PASSWORD));
    }

    /** keycode, metaState and unicode of the next key press, as the app writes them: "43,0,43". */
    String nextKey() throws Exception {
        JSONObject key = next(3000);
        return key == null ? null : key.getInt("keycode") + "," + key.getInt("metaState") + "," + key.getInt("unicode");
    }

    int count(int windowMillis) throws Exception {
        int n = 0;
        long end = System.currentTimeMillis() + windowMillis;
        // Each receive waits only for the time still left, so the total stays within the window.
        // left is at least 1 here, so the timeout never becomes 0, which would mean waiting
        // without end.
        for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
            if (next((int) left) != null) n++;
        }
        return n;
    }

    @Override
    public void close() {
        socket.close();
    }
}
